/*
 * Builds a list of 24 consecutive months starting from a "year.month" string and shows them on a
 * WheelView through an inner adapter. Each item is stored as "year MM". On selection the listener
 * gets the year and month joined with the Chinese year and month characters, while getTime returns
 * the item in dot form.
 */
package com.bigkoo.pickerview;

import com.bigkoo.pickerview.adapter.WheelAdapter;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

import java.util.ArrayList;

public class YearWheelTime {
    /**
     * Total number of entries, counting the start month itself.
     */
    private static final int LENGTH = 24;
    private WheelView wv_time;
    private ArrayList<String> yearList;
    private NumberWheelAdapter adapter;

    private YearWheelScrollListener mListener;

    private String time;

    public YearWheelTime(WheelView wv, String time) {
        this.wv_time = wv;
        this.time = time;
        setPicker();
    }

    public String getTime() {
        // For example, an item "Y 04" becomes "Y.04".
        return adapter.getItem(wv_time.getCurrentItem()).replace(" ", ".");
    }

    public void setScrollListener(YearWheelScrollListener scrollListener) {
        this.mListener = scrollListener;
    }

    private void setPicker() {
        formatTime();
        adapter = new NumberWheelAdapter();
        wv_time.setAdapter(adapter);
        // The wheel starts on index 0, which is always the start month.
        wv_time.setCurrentItem(0);

        wv_time.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Reads the wheel's current item rather than the index argument; mListener must be
                // set before any selection fires, because it is called without a null check.
                final String[] s = adapter.getItem(wv_time.getCurrentItem()).split(" ");
                mListener.onScroll(s[0] + "年" + s[1] + "月");
            }
        });
    }

    /**
     * Worked example: a start month of 11 in year Y gives Y 11, Y 12, Y+1 01 and so on through Y+2
     * 10, which is 24 items in all. After month 12 the month resets to 1 and the year rises by
     * one.
     */
    private void formatTime() {
        final String[] times = this.time.split("\\.");
        int year = Integer.valueOf(times[0]);
        int month = Integer.valueOf(times[1]);

        yearList = new ArrayList<>();
        yearList.add(year + " " + String.format("%02d", month));

        for (int num = 1; num < LENGTH; num++) {
            if (month < 12) {
                month += 1;
            } else {
                month = 1;
                year += 1;
            }
            yearList.add(year + " " + String.format("%02d", month));
        }
    }

    class NumberWheelAdapter implements WheelAdapter<String> {
        @Override
        public int getItemsCount() {
            // Reports zero items until formatTime has built the list.
            return yearList != null ? yearList.size() : 0;
        }

        @Override
        public String getItem(int index) {
            return yearList.get(index);
        }

        @Override
        public int indexOf(String o) {
            // Matches only the exact "year MM" form with a space, so a dot-form string returns -1.
            return yearList.indexOf(o);
        }
    }

    public interface YearWheelScrollListener {
        void onScroll(String time);
    }
}
