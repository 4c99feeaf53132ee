/*
 * Wraps an AlertDialog around a wheel-based date and time picker, a title and a live readout of
 * the chosen time. The constructor builds and shows the dialog at once, sets the title from the
 * type, wires both buttons to this object and starts the wheels at the current time. Each scroll
 * parses the wheel's time string and rewrites the readout; OK parses the same string into a Date
 * for the listener, then dismisses. showDialog reuses the same dialog and can change the title.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.custom.widget.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class TimePickerDialog implements View.OnClickListener, WheelTime.WheelScrollListener {

    private WheelTime wheelTime;
    private TextView tvTitle;
    private TextView tvTime;

    private Dialog dialog;
    private Context context;
    /**
     * 1 selects the start-time title and 2 the end-time title; any other value leaves the layout's
     * own title text.
     */
    private int type;

    private OnTimeSelectListener listener;

    public TimePickerDialog(Context context,int type) {
        super();
        this.context=context;
        this.type=type;
        initView();
    }
    public void setListener(OnTimeSelectListener timeSelectListener){
        this.listener=timeSelectListener;
    }
    private void initView(){

        dialog=new AlertDialog.Builder(context).create();

        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_time,null);
        tvTitle= (TextView) view.findViewById(R.id.title);
        tvTime= (TextView) view.findViewById(R.id.time);
        // The dialog is shown before setContentView so the custom view replaces the alert's
        // default content rather than being overwritten when the dialog is first created.
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);



        initTitleContent(type);

        //取消按钮
        view.findViewById(R.id.bt_cancel).setOnClickListener(this);
        //确定按钮
        view.findViewById(R.id.bt_ok).setOnClickListener(this);
        //时间选择器
        View timepickerview=view.findViewById(R.id.timepicker);
        wheelTime=new WheelTime(timepickerview, WheelTime.Type.ALL);
        wheelTime.setScrollListener(this);

        initTime();
    }

    private void initTime(){
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int byear=calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (March gives 2) and is passed on unchanged, the same way
        // setPicker(String) does it.
        int bmonth=calendar.get(Calendar.MONTH);
        int bday=calendar.get(Calendar.DAY_OF_MONTH);
        int byhours=calendar.get(Calendar.HOUR_OF_DAY);
        int byminute=calendar.get(Calendar.MINUTE);
        wheelTime.setPicker(byear,bmonth,bday,byhours,byminute);
        //更新显示当前时间
        DateFormat dateFormat=new DateFormat();
        tvTime.setText(dateFormat.format("yyyy年MM月dd日 kk:mm",calendar));
    }

    @Override
    public void onScroll() {
        //滚轮变化
        try {
            // The wheel string must match WheelTime.dateFormat; if parsing fails, the error is
            // only printed and the readout keeps its previous text.
            Date date=WheelTime.dateFormat.parse(wheelTime.getTime());
            DateFormat dateFormat=new DateFormat();
            tvTime.setText(dateFormat.format("yyyy年MM月dd日 kk:mm",date));

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    //按给定时间设置选择器
    public void setPicker(String time){

        try {
            // time must follow WheelTime.dateFormat's pattern; on a ParseException neither the
            // wheels nor the readout change.
            final Date date=WheelTime.dateFormat.parse(time);
            final Calendar calendar=Calendar.getInstance();
            calendar.setTime(date);
            int byear=calendar.get(Calendar.YEAR);
            int bmonth=calendar.get(Calendar.MONTH);
            int bday=calendar.get(Calendar.DAY_OF_MONTH);
            int byhours=calendar.get(Calendar.HOUR_OF_DAY);
            int byminute=calendar.get(Calendar.MINUTE);
            wheelTime.setPicker(byear,bmonth,bday,byhours,byminute);

            //设置时间
            DateFormat dateFormat=new DateFormat();
            tvTime.setText(dateFormat.format("yyyy年MM月dd日 kk:mm",date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    private void initTitleContent(int type){
        switch (type){
            case 1:
                tvTitle.setText("活动开始时间");
                break;
            case 2:
                tvTitle.setText("活动结束时间");
                break;
        }
    }

    /**
     * The title is set again on every show, so one instance can serve both start and end
     * selection.
     */
    public void showDialog(int type){
        if(dialog!=null){
            initTitleContent(type);
            dialog.show();
        }
    }
    public void dismissDialog(){
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id== R.id.bt_cancel){
            dismissDialog();
        }else if(id== R.id.bt_ok){
            try {
                // Without a listener nothing is parsed. If parsing fails the listener is skipped,
                // but the dialog is still dismissed below in both cases.
                if(listener!=null){
                    Date date=WheelTime.dateFormat.parse(wheelTime.getTime());
                    listener.onSelect(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            dismissDialog();
        }
    }


    public interface OnTimeSelectListener{
        void onSelect(Date date);
    }

}
