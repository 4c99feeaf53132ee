/*
 * Lays out a fixed list of five rows: a header inflated from fragment_topic_address_header at
 * position 0 and four item rows from fragment_topic_address_item below it. The adapter holds no
 * data and its binding step sets nothing, so each row shows its layout exactly as inflated.
 */
package com.talmetro.ljlife.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.app.common.util.UIUtil;
import com.talmetro.ljlife.R;

public class TopicPubAddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int HEADER_TYPE=0;
    private final int LIST_TYPE=1;
    private Context mContext;

    public TopicPubAddressAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType==HEADER_TYPE){
            return new HeaderViewHolder(
                    UIUtil.inflate(parent.getContext(), R.layout.fragment_topic_address_header, parent, false));
        }else{
            return new RecyClerHolder(
                    UIUtil.inflate(parent.getContext(), R.layout.fragment_topic_address_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The only branch here has an empty body, so binding leaves every row unchanged.
        if (holder instanceof LocationAdapter.HeaderHolder) {

        }
    }
    @Override
    public int getItemViewType(int position) {

        return position==0?HEADER_TYPE:LIST_TYPE;
    }

    @Override
    public int getItemCount() {
        // A constant count: position 0 is the header and positions 1 to 4 are item rows.
        return 5;
    }
    /**
     * Neither holder keeps view references, since nothing is bound into these rows.
     */
    class RecyClerHolder extends RecyclerView.ViewHolder{

        public RecyClerHolder(View itemView) {
            super(itemView);
        }
    }
    class HeaderViewHolder extends RecyclerView.ViewHolder{
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
