/*
 * Wraps an AlertDialog whose content is inflated from a layout id and handed to subclasses through
 * one of two inflateView hooks, chosen by whether a bean was supplied. The dialog is created,
 * shown and filled during construction, so subclass views exist as soon as the base constructor
 * returns. The activity is held through a weak reference, and show and dismiss calls are skipped
 * while it is finishing.
 */
package com.talmetro.ljlife.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.app.common.util.UIUtil;
import com.talmetro.ljlife.R;

import java.lang.ref.WeakReference;

/**
 * Desc:对话框基类
 */
public abstract class BaseDialog<B> {
    private AlertDialog dialog;
    private WeakReference<Activity> ac;
    private int layoutId;
    private B bean;
    WindowManager.LayoutParams wl;

    public BaseDialog(Activity ac, int layoutId, B bean) {
        this.ac = new WeakReference<Activity>(ac);
        if (bean != null)
            this.bean = bean;
        this.layoutId = layoutId;
        initView();
    }

    private void initView() {
        // If the activity is already gone the dialog stays null, and isShowing then reports false.
        if (ac != null && ac.get() != null) {
            dialog = new AlertDialog.Builder(ac.get()).create();
            final View view = UIUtil.inflate(ac.get(), layoutId, null);
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(view);
            // A non-null bean selects the two-argument hook; subclasses constructed with null get
            // the one-argument hook.
            if (bean != null)
                inflateView(view, bean);
            else
                inflateView(view);

        }
    }

    /**
     * Restyles the already-shown dialog's window with an animation style, full width, content
     * height and a position taken from the screen height, then applies it through
     * onWindowAttributesChanged.
     */
    protected void setDialogAnimation() {
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        wl = window.getAttributes();
        wl.x = 800;
        wl.y = UIUtil.getScreenHeight(ac.get());
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
    }

    public void setCancelable(boolean able) {
        dialog.setCancelable(able);
    }

    public B getBean() {
        return bean;
    }

    public void showDialog() {
        if (dialog != null && !ac.get().isFinishing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }

    public void dismissDialog() {
        // Skips dismissal when the dialog is hidden or while the activity finishes.
        if (dialog != null && dialog.isShowing() && !ac.get().isFinishing()) {
            dialog.dismiss();
        }
    }

    public abstract void inflateView(View view);

    public abstract void inflateView(View view, B bean);
}
