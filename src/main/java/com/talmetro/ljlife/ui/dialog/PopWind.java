/*
 * Shows a dropdown menu with two entries under an anchor view and forwards taps to a listener,
 * which tells the entries apart by the clicked view. The popup is built once in the constructor
 * and can then be shown and dismissed repeatedly.
 */
package com.talmetro.ljlife.ui.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.app.common.util.UIUtil;
import com.talmetro.ljlife.R;

/**
 * Desc: 添加菜单弹窗
 */
public class PopWind implements View.OnClickListener {

    private PopupWindow mPopupWindow;
    private Activity ac;
    private View anchor;

    public PopWind(Activity ac, View anchor) {
        this.ac = ac;
        this.anchor = anchor;
        initView();
    }

    private void initView() {
        View view = UIUtil.inflate(ac, R.layout.pop_add, null);
        view.findViewById(R.id.care_community).setOnClickListener(this);
        view.findViewById(R.id.scan).setOnClickListener(this);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable, together with the background set next, lets the popup
        // take key input and close when the user touches outside it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(ac.getResources(), (Bitmap) null));
        mPopupWindow.setOutsideTouchable(true);

    }

    private PopClickListener mListener;

    public void setPopClickListenr(PopClickListener l) {
        mListener = l;
    }

    public void showPop() {
        if (mPopupWindow != null && !ac.isFinishing()) {
            // Offsets are in pixels from the anchor's bottom-left corner: 120 to the left and 6
            // down.
            mPopupWindow.showAsDropDown(anchor, -120, 6);

        }
    }

    public void dismissPop() {
        if (mPopupWindow != null && mPopupWindow.isShowing() && !ac.isFinishing()) {
            mPopupWindow.dismiss();
        }
    }

    public interface PopClickListener {
        void clickPop(View v);
    }

    @Override
    public void onClick(View v) {
        // Taps do not close the popup here; the listener must call dismissPop if it wants the menu
        // closed.
        if (mListener != null) {
            mListener.clickPop(v);
        }
    }
}
