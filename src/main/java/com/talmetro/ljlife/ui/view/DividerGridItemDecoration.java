package com.talmetro.ljlife.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talmetro.ljlife.R;

/**
 * Dividers of the gray_divider colour between the cells of a grid (a LinearLayoutManager counts as
 * one column). Every cell ends up the same width; with includeEdge the outer border of the grid
 * gets a divider too.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    private final int mSize;
    private final boolean mIncludeEdge;

    public DividerGridItemDecoration(Context context) {
        this(context, false);
    }

    /** Thin dividers of 0.5 dp, like divider_normal. */
    public DividerGridItemDecoration(Context context, boolean includeEdge) {
        this(context, includeEdge, 0.5f);
    }

    /**
     * @param sizeDp divider width in dp
     */
    public DividerGridItemDecoration(Context context, boolean includeEdge, int sizeDp) {
        this(context, includeEdge, (float) sizeDp);
    }

    private DividerGridItemDecoration(Context context, boolean includeEdge, float sizeDp) {
        mPaint.setColor(context.getResources().getColor(R.color.gray_divider));
        mIncludeEdge = includeEdge;
        mSize = Math.max(1, Math.round(sizeDp * context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int spanCount = 1, spanIndex = 0, spanSize = 1;
        boolean firstRow = position == 0;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            spanCount = manager.getSpanCount();
            spanIndex = params.getSpanIndex();
            spanSize = params.getSpanSize();
            firstRow = manager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) == 0;
        }
        int end = spanIndex + spanSize;
        // Each column gives up the same share of the dividers, e.g. 3 columns with a 12 px divider
        // and no edge: left/right are 0/8, 4/4 and 8/0.
        if (mIncludeEdge) {
            outRect.set(mSize - spanIndex * mSize / spanCount, firstRow ? mSize : 0,
                    end * mSize / spanCount, mSize);
        } else {
            outRect.set(spanIndex * mSize / spanCount, firstRow ? 0 : mSize,
                    mSize - end * mSize / spanCount, 0);
        }
    }

    /** Fills the space the offsets leave around each child. */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int left = child.getLeft() + (int) child.getTranslationX();
            int top = child.getTop() + (int) child.getTranslationY();
            int right = child.getRight() + (int) child.getTranslationX();
            int bottom = child.getBottom() + (int) child.getTranslationY();
            int outLeft = left - manager.getLeftDecorationWidth(child);
            int outTop = top - manager.getTopDecorationHeight(child);
            int outRight = right + manager.getRightDecorationWidth(child);
            int outBottom = bottom + manager.getBottomDecorationHeight(child);
            c.drawRect(outLeft, outTop, outRight, top, mPaint);
            c.drawRect(outLeft, bottom, outRight, outBottom, mPaint);
            c.drawRect(outLeft, top, left, bottom, mPaint);
            c.drawRect(right, top, outRight, bottom, mPaint);
        }
    }
}
