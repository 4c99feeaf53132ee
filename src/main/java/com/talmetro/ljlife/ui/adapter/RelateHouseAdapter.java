/*
 * Backs a RecyclerView of house-id search results, with an optional footer row for loading or for
 * no more data. setLoading and setNotMore set the footer flags and issue the matching insert,
 * change or remove notice. getItemCount adds one row whenever either flag is set, and
 * getItemViewType marks that last row as loading or not-more, with loading checked first. Tapping
 * a data row hands its item to the registered listener when TimeUtil.isClick allows it.
 */
package com.talmetro.ljlife.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.common.util.TimeUtil;
import com.app.common.util.UIUtil;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.HouseIdListBean;
import com.talmetro.ljlife.listener.RecyclerViewItemListener;

import java.util.ArrayList;

/**
 * 搜索房屋编号的适配器
 */
public class RelateHouseAdapter extends RecyclerView.Adapter<RelateHouseAdapter.HouseIdHolder> implements View.OnClickListener {
    /**
     * View types. Only NORMAL rows get text and a click handler on bind; footer rows inflate the
     * same layout and stay unbound.
     */
    private static final int NORMAL = 1;
    private static final int FOOTER_LOADING = 0;
    private static final int FOOTER_NOT_MORE = -1;
    private Context mContext;
    private boolean isLoading, isNotMore;
    private RecyclerViewItemListener mListener;
    private ArrayList<HouseIdListBean.HouseIdData> mHouseIdData;

    public RelateHouseAdapter(Context context) {
        mContext = context;
        mHouseIdData = new ArrayList<>();
    }

    public void setItemListener(RecyclerViewItemListener listener) {
        mListener = listener;
    }

    /**
     * Appends without notifying the list.
     */
    public void addHouseIdData(ArrayList<HouseIdListBean.HouseIdData> houseIdDatas) {
        mHouseIdData.addAll(houseIdDatas);
    }

    /**
     * A null or empty list leaves the current items in place; searchNewData clears the list in
     * that case.
     */
    public void refreshData(ArrayList<HouseIdListBean.HouseIdData> list) {
        if (list != null && !list.isEmpty()) {
            mHouseIdData.clear();
            mHouseIdData.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike refreshData, an empty or null result clears the list, so a search with no hits shows
     * no data rows.
     */
    public void searchNewData(ArrayList<HouseIdListBean.HouseIdData> list) {
        if (list != null && !list.isEmpty()) {
            refreshData(list);
        } else {
            mHouseIdData.clear();
            notifyDataSetChanged();
        }
    }
    
    /**
     * The count is read after the flag changes. With 10 items, turning loading on gives a count of
     * 11 and inserts at position 10; turning it off gives 10 and removes position 10. While the
     * other footer flag stays set, the count does not change and only the footer row changes.
     */
    public void setLoading(boolean isLoading) {
        if (this.isLoading != isLoading) {
            this.isLoading = isLoading;
            if (isNotMore) {
                notifyItemChanged(getItemCount() - 1);
            } else if (isLoading) {
                notifyItemInserted(getItemCount() - 1);
            } else {
                notifyItemRemoved(getItemCount());
            }
        }
    }

    /**
     * Mirrors setLoading. If a loading footer is already shown, only that last row changes;
     * otherwise the not-more footer is inserted at, or removed from, the position just after the
     * data.
     */
    public void setNotMore(boolean isNotMore) {
        if (this.isNotMore != isNotMore) {
            this.isNotMore = isNotMore;
            //"没有更多" 需要作为ITEM出现在列表中，所以也需要加入getItemCount里面的个数
            if (isLoading)
                notifyItemChanged(getItemCount() - 1);
            else if (isNotMore)
                notifyItemInserted(getItemCount() - 1);
            else
                notifyItemRemoved(getItemCount());
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (null != mHouseIdData)
            count = mHouseIdData.size();

        // Example: 5 items with either flag set gives 6 rows.
        return isLoading || isNotMore ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        //“正在加载”需要作为列表的最后一项。增加一位
        if (isLoading && position == getItemCount() - 1)
            return FOOTER_LOADING;
        else
            //“没有更多”需要作为列表的最后一项。
            if (isNotMore && position == getItemCount() - 1)
                return FOOTER_NOT_MORE;
            else
                return NORMAL;
    }

    @Override
    public HouseIdHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same row layout.
        return new HouseIdHolder(UIUtil.inflate(mContext, R.layout.item_houseid, parent, false));
    }

    @Override
    public void onBindViewHolder(HouseIdHolder holder, int position) {
        if (getItemViewType(position) == NORMAL) {
            holder.mHouseIdTv.setText(mHouseIdData.get(position).houseIdName);
            // The tag is the data index that onClick reads back; footer rows never get it.
            holder.rlItem.setTag(position);
            holder.rlItem.setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        // The click goes through only when TimeUtil.isClick returns true and a listener is set.
        if (TimeUtil.isClick() && mListener != null) {
            int index = (int) v.getTag();
            mListener.onClick(mHouseIdData.get(index));
        }

    }

    public class HouseIdHolder extends RecyclerView.ViewHolder {
        public TextView mHouseIdTv;
        private RelativeLayout rlItem;

        public HouseIdHolder(View itemView) {
            super(itemView);
            rlItem = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            mHouseIdTv = (TextView) itemView.findViewById(R.id.house_name);
        }
    }
    
    /**
     * Exposes the loading footer flag to callers.
     */
    public boolean isLoading() {
        return isLoading;
    }
}
