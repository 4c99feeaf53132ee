/*
 * Arranges its children in wrapping rows, left to right and top to bottom, with a fixed
 * ITEM_MARGIN gap between neighbours in a row and between rows. onMeasure and onLayout walk the
 * children with the same row-breaking test. onMeasure only sums up the widest row and the total
 * height. onLayout groups the children into mChildViewByLine and mLHeight and then places them.
 * Every child must carry MarginLayoutParams because both passes cast to it, and
 * generateLayoutParams supplies that type for children inflated from XML.
 */
package com.talmetro.ljlife.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PhotoLayout extends ViewGroup {

	/**
	 * Children grouped per row in layout order; rebuilt from scratch on every onLayout.
	 */
	private ArrayList<ArrayList<View>> mChildViewByLine;
	/**
	 * Height of each row, indexed like mChildViewByLine: the tallest child in that row, margins
	 * included.
	 */
	private ArrayList<Integer> mLHeight;
	/**
	 * Gap in raw pixels, not scaled for screen density.
	 */
	private final int ITEM_MARGIN = 23;

	public PhotoLayout(Context context) {
		this(context, null);
	}

	public PhotoLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoLayout(Context context, AttributeSet attrs,
                       int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mChildViewByLine = new ArrayList<ArrayList<View>>();
		mLHeight = new ArrayList<Integer>();
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Children are measured against this view's own specs before their sizes are read below.
		measureChildren(widthMeasureSpec, heightMeasureSpec);

		int cCount = getChildCount();
		int width = 0;
		int height = 0;

		int lWidth = 0;
		int lHeight = 0;

		for (int i = 0; i < cCount; i++) {
			View child = getChildAt(i);
			MarginLayoutParams param = (MarginLayoutParams) child
					.getLayoutParams();

			int cWidth = child.getMeasuredWidth() + param.leftMargin
					+ param.rightMargin;
			int cHeight = child.getMeasuredHeight() + param.topMargin
					+ param.bottomMargin;

			// lWidth counts the ITEM_MARGIN gap onLayout puts after each child of the row. A child
			// that no longer fits starts a new row. With widthSize 300, a row already 200 wide and
			// a 150-wide child, the child moves to the next row. width is the widest row.
			if (lWidth + cWidth > widthSize) {
				// A child wider than widthSize takes this branch even as the first child, so an
				// empty row of height 0 is counted above it, which adds ITEM_MARGIN to the height.
				width = Math.max(width, lWidth - ITEM_MARGIN);
				lWidth = cWidth + ITEM_MARGIN;
				height += lHeight + ITEM_MARGIN;
				lHeight = cHeight;
			} else {
				lWidth += cWidth + ITEM_MARGIN;
				lHeight = Math.max(lHeight, cHeight);
			}

			// The last child closes its row: the trailing gap is dropped from the width and no gap
			// is added below. Two 100-wide children in a 300-wide view give lWidth 246 and a width
			// of 223.
			if (i == cCount - 1) {
				width = Math.max(width, lWidth - ITEM_MARGIN);
				height += lHeight;
			}
		}

		// EXACTLY keeps the parent's size; AT_MOST and UNSPECIFIED use the summed rows. With no
		// children both sums stay 0.
		setMeasuredDimension(
				widthMode == MeasureSpec.EXACTLY ? widthSize : width,
				heightMode == MeasureSpec.EXACTLY ? heightSize : height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Rows are recomputed from the current width instead of being reused from onMeasure, so
		// the lists are cleared first.
		mChildViewByLine.clear();
		mLHeight.clear();

		int width = getWidth();
		int lWidth = 0;
		int lHeight = 0;

		ArrayList<View> lineViews = new ArrayList<View>();
		int cCount = getChildCount();
		for (int i = 0; i < cCount; i++) {
			View child = getChildAt(i);
			MarginLayoutParams params = (MarginLayoutParams) child
					.getLayoutParams();
			int cWidth = child.getMeasuredWidth() + params.leftMargin
					+ params.rightMargin;
			int cHeight = child.getMeasuredHeight() + params.topMargin
					+ params.bottomMargin;
			// Same break test as onMeasure; when getWidth equals the measured width, the children
			// are grouped exactly as they were in measuring.
			if (lWidth + cWidth > width) {
				mChildViewByLine.add(lineViews);
				mLHeight.add(lHeight);
				lWidth = cWidth + ITEM_MARGIN;
				lHeight = cHeight;
				lineViews = new ArrayList<View>();
			} else {
				lWidth += cWidth + ITEM_MARGIN;
				lHeight = Math.max(lHeight, cHeight);
			}
			lineViews.add(child);
		}

		// The last row is never closed inside the loop, so it is added here; with no children it
		// is an empty row of height 0.
		mChildViewByLine.add(lineViews);
		mLHeight.add(lHeight);

		int top = 0;
		int left = 0;

		int lineNum = mChildViewByLine.size();
		for (int i = 0; i < lineNum; i++) {
			lineViews = mChildViewByLine.get(i);
			int viewNum = lineViews.size();

			for (int j = 0; j < viewNum; j++) {
				View child = lineViews.get(j);
				MarginLayoutParams param = (MarginLayoutParams) child
						.getLayoutParams();
				// Margins shift the child's box, and the measured size is used unchanged.
				int cl = left + param.leftMargin;
				int ct = top + param.topMargin;
				int cr = cl + child.getMeasuredWidth();
				int cb = ct + child.getMeasuredHeight();
				child.layout(cl, ct, cr, cb);

				// Each child is followed by its right margin and a horizontal gap of ITEM_MARGIN.
				left = cr + param.rightMargin + ITEM_MARGIN;
			}
			// Each new row starts at the left edge, below the previous row's height plus
			// ITEM_MARGIN.
			left = 0;
			top += mLHeight.get(i) + ITEM_MARGIN;
		}

	}

}
