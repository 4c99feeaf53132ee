// Stand-in for com.bigkoo:pickerview's WheelTime (not served by any registry): year, month, day, hour and minute
// wheels, added in code to the given (horizontal) layout.
package com.bigkoo.pickerview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.WheelAdapter;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WheelTime {
    /** Format of getTime(). */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private static final int START_YEAR = 1990, END_YEAR = 2100;

    public enum Type { ALL }

    public interface WheelScrollListener {
        void onScroll();
    }

    private final WheelView wvYear, wvMonth, wvDay, wvHours, wvMins;
    private WheelScrollListener scrollListener;

    /**
     * The type is not read and all five wheels are always built; the library's WheelTime shows
     * only the wheels its type lists, taking them from the given layout by id.
     */
    public WheelTime(View view, Type type) {
        ViewGroup group = (ViewGroup) view;
        wvYear = addWheel(group, 1.5f, new NumberAdapter(START_YEAR, END_YEAR, "年"));
        wvMonth = addWheel(group, 1, new NumberAdapter(1, 12, "月"));
        wvDay = addWheel(group, 1, new NumberAdapter(1, 31, "日"));
        wvHours = addWheel(group, 1, new NumberAdapter(0, 23, "时"));
        wvMins = addWheel(group, 1, new NumberAdapter(0, 59, "分"));
    }

    private WheelView addWheel(ViewGroup group, float weight, WheelAdapter<String> adapter) {
        final WheelView wheel = new WheelView(group.getContext());
        wheel.setAdapter(adapter);
        wheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateDays();
                if (scrollListener != null) scrollListener.onScroll();
            }
        });
        group.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return wheel;
    }

    public void setScrollListener(WheelScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /** month is zero-based, as in Calendar. */
    public void setPicker(int year, int month, int day, int h, int m) {
        wvYear.setCurrentItem(year - START_YEAR);
        wvMonth.setCurrentItem(month);
        updateDays();
        wvDay.setCurrentItem(day - 1);
        wvHours.setCurrentItem(h);
        wvMins.setCurrentItem(m);
    }

    /** The selected time in dateFormat. */
    public String getTime() {
        return String.format("%d-%02d-%02d %02d:%02d", START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem() + 1,
                wvDay.getCurrentItem() + 1, wvHours.getCurrentItem(), wvMins.getCurrentItem());
    }

    /** The day wheel holds the days of the selected month. */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
        wvDay.setAdapter(new NumberAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "日"));
    }

    private static class NumberAdapter implements WheelAdapter<String> {
        private final int min, max;
        private final String unit;

        NumberAdapter(int min, int max, String unit) {
            this.min = min;
            this.max = max;
            this.unit = unit;
        }

        @Override
        public int getItemsCount() {
            return max - min + 1;
        }

        @Override
        public String getItem(int index) {
            return String.format("%02d", min + index) + unit;
        }

        @Override
        public int indexOf(String o) {
            for (int i = 0; i < getItemsCount(); i++) {
                if (getItem(i).equals(o)) return i;
            }
            return -1;
        }
    }
}
