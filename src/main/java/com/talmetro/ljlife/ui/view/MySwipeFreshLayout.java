/*
 * SwipeRefreshLayout subclass that records the down point of each gesture. On moves it compares
 * the horizontal and vertical travel against the system touch slop. Once a gesture is judged
 * sideways, interception stays off until the next down.
 */
package com.talmetro.ljlife.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * SwipeRefreshLayout that leaves sideways drags to its content (banners, pagers): a gesture that
 * first moves more sideways than down never starts a refresh.
 */
public class MySwipeFreshLayout extends SwipeRefreshLayout {
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private boolean mHorizontalDrag;

    public MySwipeFreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The slop is the system's smallest distance that counts as a drag on this device.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture resets the down point and the sideways flag.
                mDownX = ev.getX();
                mDownY = ev.getY();
                mHorizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mHorizontalDrag) {
                    // Interception stays off for the rest of a sideways gesture, even if it later
                    // turns downward.
                    return false;
                }
                float dx = Math.abs(ev.getX() - mDownX);
                // With a slop of 16 px, a move of dx 20 and dy 5 counts as sideways; dx 20 and dy
                // 30 is left to the refresh layout.
                if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mHorizontalDrag = true;
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
