/*
 * Static helpers that read display metrics and resources from a Context, inflate layouts, and size
 * a view to an aspect ratio.
 */
package com.app.common.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class UIUtil {

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3dp at density 2.75 is
        // 8.25, plus 0.5 gives 8.75, cut to 8.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getResourceColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static int getResourceDimen(Context context, int resId) {
        // getDimensionPixelSize rounds to whole pixels, giving at least 1 for a non-zero size.
        return context.getResources().getDimensionPixelSize(resId);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's own dimen by name; the result is 0 when the platform has no
        // such resource.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static View inflate(Context context, int layoutId, ViewGroup root) {
        // With a non-null root the view is attached to it and root is returned, not the inflated
        // view.
        return LayoutInflater.from(context).inflate(layoutId, root);
    }

    public static View inflate(Context context, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(context).inflate(layoutId, root, attachToRoot);
    }

    public static View inflate(LayoutInflater inflater, int layoutId, ViewGroup root, boolean attachToRoot) {
        return inflater.inflate(layoutId, root, attachToRoot);
    }

    /**
     * Sets the view's height to keep width:height, taking its laid-out width or, before layout,
     * the screen width.
     */
    public static void zoomViewByWidth(int width, int height, View view) {
        // Falls back to the screen width while getWidth is still 0 before the first layout.
        int w = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            // A view not yet added to a parent has no params, so full-width ones are created.
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        // Multiplying first keeps precision in integer math, e.g. a 1080 px width with width 16
        // and height 9 gives 1080*9/16 = 607.
        lp.height = w * height / width;
        // setLayoutParams requests a new layout so the height takes effect.
        view.setLayoutParams(lp);
    }
}
