/*
 * Shows a year-month picker with one wheel that lists consecutive months from a "year.month" start
 * string. The constructor creates and shows an AlertDialog, attaches a YearWheelTime to its wheel
 * and fills the header from the start value. Scrolling rewrites the header with the text
 * YearWheelTime reports. OK hands the listener the selected month in dot form.
 */
package com.bigkoo.pickerview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.custom.widget.R;

public class YearPickerDialog implements View.OnClickListener, YearWheelTime.YearWheelScrollListener {

    /**
     * Expected as "year.month" with a dot; both this class and YearWheelTime split it and parse
     * both parts as integers.
     */
    private String mStartTime;

    private TextView time;
    private Activity activity;
    private Dialog dialog;
    private YearWheelTime yearWheel;

    private OnSelectListener mOnSelectListener;

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.mOnSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        void onSelect(String time);
    }

    public YearPickerDialog(Activity activity, String startTime) {
        super();
        this.activity = activity;
        this.mStartTime = startTime;
        init();
    }

    private void init() {
        dialog = new AlertDialog.Builder(activity).create();
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_year_picker, null, false);
        time = (TextView) view.findViewById(R.id.time);
        // Shown before setContentView so the custom view replaces the alert's default content.
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);

        WheelView wv_view = (WheelView) view.findViewById(R.id.year);

        view.findViewById(R.id.bt_cancel).setOnClickListener(this);
        view.findViewById(R.id.bt_ok).setOnClickListener(this);

        yearWheel = new YearWheelTime(wv_view, mStartTime);
        yearWheel.setScrollListener(this);

        // split takes a regex, so the dot is escaped; the month is reformatted to two digits, so a
        // month part of "3" appears as "03".
        String[] times = mStartTime.split("\\.");
        time.setText(times[0] + "年" + String.format("%02d", Integer.valueOf(times[1])) + "月");
    }

    public void showDialog(){
        // Both show and dismiss are skipped once the activity is finishing, so the window is not
        // touched after the activity goes away.
        if(dialog!=null && activity != null && !activity.isFinishing()){
            dialog.show();
        }
    }
    public void dismissDialog(){
        if(dialog!=null&&dialog.isShowing() && activity != null && !activity.isFinishing()){
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id== R.id.bt_cancel){
            dismissDialog();
        }else if(id== R.id.bt_ok){
            if(mOnSelectListener!=null) {
                // getTime gives the selected "year MM" item with its space turned into a dot.
                mOnSelectListener.onSelect(yearWheel.getTime());
            }
            dismissDialog();
        }
    }

    @Override
    public void onScroll(String time) {
        this.time.setText(time);
    }
}
