/*
 * RecyclerView item decoration. getItemOffsets reserves mSize px under each item that is not last
 * in the adapter, and onDraw paints that gap as a rectangle across the list width, minus padding
 * and the Builder's margins. Builder collects colour, size and margins before build copies them
 * into the final fields.
 */
package com.talmetro.ljlife.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A horizontal line under every item of a vertical list except the last one. Made with Builder.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    private final int mSize, mLeftMargin, mRightMargin;

    private HorizontalDividerItemDecoration(Builder builder) {
        mPaint.setColor(builder.mColor);
        mSize = builder.mSize;
        mLeftMargin = builder.mLeftMargin;
        mRightMargin = builder.mRightMargin;
    }

    /**
     * Compares against the adapter's item count, so an item loses its divider when it becomes the
     * last adapter position, whatever is on screen.
     */
    private boolean isLast(View view, RecyclerView parent) {
        return parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only a bottom gap is reserved; the last item gets none, so nothing is drawn below the
        // list.
        outRect.set(0, 0, 0, isLast(view, parent) ? 0 : mSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + mLeftMargin;
        // Every line spans the same width, inside the list padding and the Builder's margins.
        int right = parent.getWidth() - parent.getPaddingRight() - mRightMargin;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding translationY keeps the line under the item while it is animated.
            int top = child.getBottom() + params.bottomMargin + (int) child.getTranslationY();
            c.drawRect(left, top, right, top + mSize, mPaint);
        }
    }

    public static class Builder {
        private final Context mContext;
        /**
         * Size starts at 1 px; colour and margins start at 0 unless set.
         */
        private int mColor, mSize = 1, mLeftMargin, mRightMargin;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder color(int color) {
            mColor = color;
            return this;
        }

        /** Line height in px. */
        public Builder size(int size) {
            mSize = size;
            return this;
        }

        public Builder sizeResId(int sizeId) {
            // Resolves a dimension resource to whole pixels and passes it to size.
            return size(mContext.getResources().getDimensionPixelSize(sizeId));
        }

        /** Insets of the line from the left and right edges, in px. */
        public Builder margin(int leftMargin, int rightMargin) {
            mLeftMargin = leftMargin;
            mRightMargin = rightMargin;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
