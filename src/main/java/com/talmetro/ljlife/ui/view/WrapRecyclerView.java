/*
 * Wraps the adapter passed to setAdapter so that one footer view can follow its rows. The wrapper
 * counts the inner items plus one while a footer is set. Positions below the inner count go to the
 * inner adapter, and the last position goes to a footer holder. Inner changes reach the list
 * through an observer that re-sends them from the wrapper. add and remove set mFooterView and then
 * announce an insert or removal at the position equal to the inner item count.
 */
package com.talmetro.ljlife.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * RecyclerView that can show a footer view as the last row. The adapter given to setAdapter is
 * wrapped; its change notifications are passed on, so positions below its item count are its own.
 */
public class WrapRecyclerView extends RecyclerView {
    /**
     * View type of the footer row; inner view types must differ from it, since any type equal to
     * it is built as a footer box.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;
    private View mFooterView;
    private WrapAdapter mWrapAdapter;

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Null drops the wrapper, so later footer changes send no notice.
        mWrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
    }

    /** Shows view after the last item; adding the view already shown does nothing. */
    public void addFooterView(View view) {
        if (mFooterView == view) {
            return;
        }
        // The old footer's removal is sent before the new one's insert, so with 5 items the list
        // sees a removal at 5 and then an insert at 5.
        removeFooterView();
        mFooterView = view;
        if (mWrapAdapter != null) {
            // The footer sits right after the inner rows, so with 5 inner items it is inserted at
            // position 5.
            mWrapAdapter.notifyItemInserted(mWrapAdapter.mInner.getItemCount());
        }
    }

    public void removeFooterView() {
        if (mFooterView == null) {
            return;
        }
        // Cleared before the notice, so getItemCount already leaves the footer out when the list
        // reacts to the removal.
        mFooterView = null;
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyItemRemoved(mWrapAdapter.mInner.getItemCount());
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter mInner;
        /**
         * Inner positions are passed on unchanged; they match the wrapper's positions because the
         * footer comes after every inner row.
         */
        private final AdapterDataObserver mObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition, toPosition);
            }
        };

        WrapAdapter(Adapter inner) {
            mInner = inner;
        }

        @Override
        public int getItemCount() {
            // For example, 3 inner items plus a footer give 4 rows, and without a footer they give
            // 3.
            return mInner.getItemCount() + (mFooterView != null ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // Any position at or past the inner count is the footer.
            return position < mInner.getItemCount() ? mInner.getItemViewType(position) : TYPE_FOOTER;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != TYPE_FOOTER) {
                return mInner.onCreateViewHolder(parent, viewType);
            }
            // The footer sits in a box of its own, so it can move to a new holder while the old
            // one is still animating out.
            FrameLayout box = new FrameLayout(parent.getContext());
            box.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // ViewHolder is abstract, so an empty anonymous subclass wraps the box.
            return new ViewHolder(box) {
            };
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position < mInner.getItemCount()) {
                mInner.onBindViewHolder(holder, position);
                return;
            }
            // The footer view moves into whichever box is being bound; it is first taken out of
            // its current parent, because a view can have only one parent and addView throws on a
            // view that still has one.
            FrameLayout box = (FrameLayout) holder.itemView;
            if (mFooterView.getParent() != box) {
                if (mFooterView.getParent() != null) {
                    ((ViewGroup) mFooterView.getParent()).removeView(mFooterView);
                }
                box.addView(mFooterView);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            // The observer is registered only while the wrapper is attached, so a detached wrapper
            // stops following the inner adapter.
            mInner.registerAdapterDataObserver(mObserver);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            mInner.unregisterAdapterDataObserver(mObserver);
        }
    }
}
