/*
 * Base adapter that appends one loading footer row after a subclass's rows while the loading flag
 * is set. Subclasses supply the row count, view types and holders through getCount, getViewType
 * and onCreateItemHolder. The overrides are final, so the footer row is always counted, typed and
 * created here.
 */
package com.talmetro.ljlife.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.app.common.util.UIUtil;
import com.talmetro.ljlife.R;

public abstract class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    private boolean mIsLoading;
    /**
     * Subclass view types must not use this value, or their rows would be built as footers.
     */
    private static final int TYPE_FOOTER = -1;

    /**
     * Leaves mContext unset, and mContext is the context the footer layout is inflated with.
     */
    public LoadMoreAdapter() {

    }

    public LoadMoreAdapter(Context context) {
        mContext = context;
    }

    public void setLoading(boolean loading) {
        if (mIsLoading != loading) {
            mIsLoading = loading;
            if (mIsLoading) {
                // The flag is set first, so getItemCount()-1 equals getCount(), the footer's
                // index. Once it is cleared, getItemCount() is the index the footer had.
                notifyItemInserted(getItemCount() - 1);
            } else {
                notifyItemRemoved(getItemCount());
            }
        }
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (viewType == TYPE_FOOTER) ?
                new FooterHolder(UIUtil.inflate(mContext, R.layout.load_more_layout, parent, false)) :
                onCreateItemHolder(parent, viewType);
    }

    public abstract RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType);

    /**
     * The number of subclass rows, not counting the footer.
     */
    public abstract int getCount();

    public abstract int getViewType(int position);

    @Override
    public final int getItemViewType(int position) {
        // Example: getCount() is 5 and loading is on, so there are 6 rows and position 5 is the
        // footer; every other position goes to getViewType.
        return (mIsLoading && position == getItemCount() - 1) ?
                TYPE_FOOTER : getViewType(position);
    }

    @Override
    public final int getItemCount() {
        return mIsLoading ? getCount() + 1 : getCount();
    }

    public class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View view) {
            super(view);
        }
    }

}
