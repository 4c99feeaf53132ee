/*
 * Shows a full-screen popup that animates its three menu views out as soon as it is built and,
 * when its content is tapped anywhere, animates them back in and dismisses itself a second later.
 * The views are handed to ToolingBarAnimation in the order child 1, 0, 2 of res_lyt together with
 * the menu image, and both animations are given 800 ms.
 */
package com.talmetro.ljlife.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.app.common.util.UIUtil;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.util.ToolingBarAnimation;

import java.util.ArrayList;
import java.util.List;

public class FunctionPopupWindow extends PopupWindow {
    //动画
    private RelativeLayout res_lyt = null;
    private List<View> viewList = null;
    private ImageView menuImg;
    public FunctionPopupWindow(Context context) {
        super(context);
        viewList = new ArrayList<View>();
        View popupwindow = UIUtil.inflate(context,R.layout.popupwindow_function,null);
        setContentView(popupwindow);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#ffffff"));
        // Alpha 225 of 255 makes the white backdrop slightly see-through.
        dw.setAlpha(225);
        setBackgroundDrawable(dw);
        res_lyt = (RelativeLayout) popupwindow.findViewById(R.id.res_lyt);
        viewList.add(res_lyt.getChildAt(1));
        viewList.add(res_lyt.getChildAt(0));
        viewList.add(res_lyt.getChildAt(2));
        menuImg = (ImageView) popupwindow.findViewById(R.id.img_more);
        // A window that has just been built is not yet showing, so the out animation starts here
        // at construction.
        if (!isShowing()) {
            ToolingBarAnimation.startAnimationsOut (context , viewList, 800,menuImg);
        }
        popupwindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolingBarAnimation.startAnimationsIn (context , viewList, 800,menuImg);
                // The 1000 ms delay outlasts the 800 ms in animation before the handler dismisses
                // the window.
                popupwindow.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                    }
                }, 1000);
            }
        });
    }
    /**
     * Created on the thread that builds the popup and bound to that thread's looper; any message
     * it receives dismisses the window.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismiss();
        }
    };
}
