package com.talmetro.ljlife.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The photos of a topic: children (with MarginLayoutParams) are placed left to right and wrap to a
 * new row when the next one would pass the width, so the container width sets the column count.
 * A tap on a photo is reported with its index.
 */
public class TopicPhotosLayout extends ViewGroup {
    private OnChildClickListener mChildClickListener;
    private int mContentWidth;
    private final OnClickListener mChildClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mChildClickListener != null) {
                mChildClickListener.onChildClick(indexOfChild(v));
            }
        }
    };

    public TopicPhotosLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnChildClickListener {
        void onChildClick(int childIndex);
    }

    public void setChildClickListener(OnChildClickListener listener) {
        mChildClickListener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setOnClickListener(mChildClick);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * Walks the rows for the given content width, laying the children out when layout is true.
     * Returns the content height and leaves the widest row in mContentWidth.
     */
    private int placeChildren(int width, boolean layout) {
        int x = 0, y = 0, rowHeight = 0;
        mContentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int cellWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            if (x > 0 && x + cellWidth > width) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            if (layout) {
                int left = getPaddingLeft() + x + params.leftMargin;
                int top = getPaddingTop() + y + params.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            x += cellWidth;
            mContentWidth = Math.max(mContentWidth, x);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + params.topMargin + params.bottomMargin);
        }
        return y + rowHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        int padding = getPaddingLeft() + getPaddingRight();
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - padding;
        int height = placeChildren(width, false);
        setMeasuredDimension(resolveSize(mContentWidth + padding, widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        placeChildren(getWidth() - getPaddingLeft() - getPaddingRight(), true);
    }
}
