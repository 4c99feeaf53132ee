/*
 * Custom ViewGroup that measures every child and then derives the column count from the first
 * child's measured width plus its margins. It sums the tallest child of each row into its own
 * height. In layout it splits the padded width into equal columns and centres each child in its
 * cell. Every child added gets a shared click listener that reports the child's current index.
 */
package com.talmetro.ljlife.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays children out in rows of equal columns. The column count is how many times the first child
 * (with its margins) fits in the width; each child is centred in its column. Children need
 * MarginLayoutParams. A tap on a child is reported with its index.
 */
public class GridsLayout extends ViewGroup {
    private OnItemClickListener mOnItemClickListener;
    /**
     * indexOfChild is looked up at tap time, so the reported index follows later adds and
     * removals.
     */
    private final OnClickListener mChildClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(indexOfChild(v));
            }
        }
    };

    public GridsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** Every added child reports its taps; a caller may still set its own click listener after. */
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
     * Needs the children measured first. For example, a first child 100 px wide with 10 px margins
     * each side makes a 120 px cell, and a 500 px width gives 4 columns.
     */
    private int columns(int width) {
        if (getChildCount() == 0) {
            return 1;
        }
        View first = getChildAt(0);
        MarginLayoutParams params = (MarginLayoutParams) first.getLayoutParams();
        int cell = first.getMeasuredWidth() + params.leftMargin + params.rightMargin;
        // A zero-width cell or a width too narrow for one cell still gives one column, which
        // avoids a division by zero below.
        return cell > 0 ? Math.max(1, width / cell) : 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Children are measured before columns is called, because it reads the first child's
            // measured width.
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        int columns = columns(width - getPaddingLeft() - getPaddingRight());
        int height = 0, rowHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + params.topMargin + params.bottomMargin);
            // A row ends at its last column or at the last child. With 5 children in 2 columns,
            // rows close at indices 1, 3 and 4.
            if (i % columns == columns - 1 || i == count - 1) {
                height += rowHeight;
                rowHeight = 0;
            }
        }
        // The width is taken straight from the spec size; only the height is worked out from the
        // rows.
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int columns = columns(width);
        // Any width left over after integer division stays unused at the right edge.
        int columnWidth = width / columns;
        int top = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int column = i % columns;
            if (column == 0 && i > 0) {
                top += rowHeight;
                rowHeight = 0;
            }
            int cellWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            // A 125 px column holding a 120 px cell gets a (125-120)/2 = 2 px offset, then the
            // child's left margin.
            int left = getPaddingLeft() + column * columnWidth + (columnWidth - cellWidth) / 2 + params.leftMargin;
            int childTop = top + params.topMargin;
            child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + params.topMargin + params.bottomMargin);
        }
    }
}
