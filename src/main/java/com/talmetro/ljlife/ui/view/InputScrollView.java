package com.talmetro.ljlife.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView of an input form that reports its height changes, e.g. the soft keyboard opening
 * (shorter) or closing (taller). ScrollView itself keeps the focused field in sight.
 */
public class InputScrollView extends ScrollView {
    private OnSizeChangedListener mListener;

    public InputScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnSizeChangedListener {
        void onSizeChangedListener(int newH, int oldH);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null) {
            mListener.onSizeChangedListener(h, oldh);
        }
    }
}
