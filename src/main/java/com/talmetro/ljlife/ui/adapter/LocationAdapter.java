/*
 * Lists communities grouped by city, with an optional header row at position 0 that shows the
 * device location state: locating, failed, or a found community. It builds on LoadMoreAdapter, so
 * getCount covers the header and items while the base class adds the loading footer. Item
 * positions are shifted down by one while the header is present. When the failed state is bound,
 * the header is removed after a delay. Taps on rows, attention icons and the header all go to one
 * OnClickListener with the holder, bean and tapped view.
 */
package com.talmetro.ljlife.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.common.util.AppLog;
import com.app.common.util.CommonUtils;
import com.app.common.util.UIUtil;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.CommunityDataBean;
import com.talmetro.ljlife.bean.CommunityItemBean;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends LoadMoreAdapter {
    /**
     * Both types differ from LoadMoreAdapter's footer type of -1.
     */
    private int ITEM_TYPE_HEADER = 0;
    private int ITEM_TYPE_CONTENT = 1;
    private OnClickListener mOnClickListener;
    public List<CommunityItemBean> mItemBeans = new ArrayList<>();
    /**
     * Hides the base class's mContext; the constructor sets both to the same context.
     */
    private Context mContext;

    /**
     * Header states for setHeaderType; mType starts as locating.
     */
    public int HEADERTYPE_ING = 2;
    public int HEADERTYPE_FAILE = 3;
    public int HEADERTYPE_SUCCESS = 4;
    private int mType = HEADERTYPE_ING;
    /**
     * True while position 0 is the header row; set from the constructor and cleared after a failed
     * location.
     */
    private boolean mHeaderFlag = true;
    private CommunityDataBean mCommunityDataBean;

    public LocationAdapter(Context context, boolean isAdd) {
        super(context);
        mContext = context;
        mHeaderFlag = isAdd;
    }

    @Override
    public int getCount() {
        // Example: 3 items with the header give 4, and while loading the base class makes it 5.
        return mHeaderFlag ? mItemBeans.size() + 1 : mItemBeans.size();
    }

    @Override
    public int getViewType(int position) {
        return (position == 0 && mHeaderFlag) ? ITEM_TYPE_HEADER : ITEM_TYPE_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return (viewType == ITEM_TYPE_HEADER) ?
                new HeaderHolder(UIUtil.inflate(parent.getContext(), R.layout.item_location_header, parent, false)) :
                new LocationHolder(UIUtil.inflate(parent.getContext(), R.layout.item_location, parent, false));
    }

    public void setData(List<CommunityItemBean> itemBeans) {
        // Appends without a change notice, so the caller must notify the adapter.
        mItemBeans.addAll(itemBeans);
    }

    public void setHeaderData(CommunityDataBean communityDataBean) {
        mCommunityDataBean = communityDataBean;
    }

    public void setHeaderType(int type) {
        // No notice is sent; the header shows the new state the next time it is bound.
        mType = type;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            if (mType == HEADERTYPE_ING) {
                ((HeaderHolder) holder).mNowAddressView.setVisibility(View.GONE);
                ((HeaderHolder) holder).mLocationing.setVisibility(View.VISIBLE);
            } else if (mType == HEADERTYPE_FAILE) {
                // The failure text is centred on its own, with its compound drawables removed.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                ((HeaderHolder) holder).mTvLocationState.setLayoutParams(layoutParams);
                ((HeaderHolder) holder).mTvLocationState.setCompoundDrawables(null,null,null,null);
                ((HeaderHolder) holder).mTvLocationState.setText(mContext.getResources().getString(R.string.location_faile));
                ((HeaderHolder) holder).mNowAddressView.setVisibility(View.GONE);
                ((HeaderHolder) holder).mLocationing.setVisibility(View.VISIBLE);
                // On failure the message stays for 3000 ms, then the header is dropped. The flag
                // is cleared only then, together with the removal notice, so until the delay
                // position 0 stays the header.
                // Handler() uses the current thread's looper. Binding runs on the main thread, so
                // the delayed notifications do too.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHeaderFlag = false;
                        // After the removal notice, the range change covers rows whose positions
                        // moved up, and notifyDataSetChanged then rebinds every row.
                        notifyItemRemoved(0);
                        notifyItemRangeChanged(0, mItemBeans.size());
                        notifyDataSetChanged();
                    }
                }, 3000);
            } else if (mType == HEADERTYPE_SUCCESS) {
                // setHeaderData must have been called before the header is bound in the success
                // state, since its data is read here.
                final CommunityItemBean itemBean = mCommunityDataBean.data;
                ((HeaderHolder) holder).mNowAddressView.setVisibility(View.VISIBLE);
                ((HeaderHolder) holder).mLocationing.setVisibility(View.GONE);
                ((HeaderHolder) holder).mTvLocationNeighbourName.setText
                        (CommonUtils.ToInterceptTextView(itemBean.communityName));
                ((HeaderHolder) holder).mTvLocationNeighbourAddress.setText(itemBean.communityAddress);
                ((HeaderHolder) holder).mImgLocationAttention.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setOnClickListener must have been called before any tap, as the listener
                        // is used without a check.
                        mOnClickListener.OnClick(holder, itemBean, v);
                    }
                });
                ((HeaderHolder) holder).mLytHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnClickListener.OnClick(holder, itemBean, v);
                    }
                });
            }
        } else if (holder instanceof LocationHolder) {
            // Example: with the header present, adapter position 3 maps to item index 2.
            if (mHeaderFlag)
                position -= 1;
            AppLog.e("position ==== " + position);
            final CommunityItemBean communityItemBean = mItemBeans.get(position);
            String cityName = communityItemBean.cityName;
            // Example: cities A, A, B show a heading on items 0 and 2 only; item 1 matches its
            // predecessor, so its heading is hidden.
            if (!TextUtils.isEmpty(cityName)) {
                if (position == 0) {
                    ((LocationHolder) holder).mCityView.setVisibility(View.VISIBLE);
                    ((LocationHolder) holder).mCityTv.setText(cityName);
                } else {

                    if (!mItemBeans.get(position).cityName.equals(mItemBeans.get(position - 1).cityName)) {
                        ((LocationHolder) holder).mCityView.setVisibility(View.VISIBLE);
                        ((LocationHolder) holder).mCityTv.setText(cityName);
                    } else {
                        ((LocationHolder) holder).mCityView.setVisibility(View.GONE);
                    }
                }
            }
            ((LocationHolder) holder).mNeighbourAddress.setText(communityItemBean.communityAddress);
            ((LocationHolder) holder).mNeighbourName.setText
                    (CommonUtils.ToInterceptTextView(communityItemBean.communityName));

            ((LocationHolder) holder).mImgAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickListener.OnClick(holder, communityItemBean, v);
                }
            });
            ((LocationHolder) holder).mLytLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickListener.OnClick(holder, communityItemBean, v);
                }
            });
        }
    }

    /**
     * Caches one community row's views, including the city heading shown above the first item of
     * each city.
     */
    public class LocationHolder extends RecyclerView.ViewHolder {
        public TextView mNeighbourName;
        public TextView mNeighbourAddress;
        public ImageView mImgAttention;
        public View mCityView;
        public TextView mCityTv;
        public View mLytLocation;

        public LocationHolder(View itemView) {
            super(itemView);
            mNeighbourName = (TextView) itemView.findViewById(R.id.tv_neighbour_name);
            mNeighbourAddress = (TextView) itemView.findViewById(R.id.tv_neighbour_address);
            mImgAttention = (ImageView) itemView.findViewById(R.id.img_attention);
            mCityView = itemView.findViewById(R.id.lyt_city);
            mCityTv = (TextView) itemView.findViewById(R.id.tv_city);
            mLytLocation = itemView.findViewById(R.id.lyt_location);
        }
    }

    /**
     * Caches the header's views: the locating view, the state text and the found-community block.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {
        public View mLytHeader;
        public View mNowAddressView;
        public View mLocationing;
        public TextView mTvLocationState;
        public TextView mTvLocationNeighbourName;
        public TextView mTvLocationNeighbourAddress;
        public ImageView mImgLocationAttention;

        public HeaderHolder(View itemView) {
            super(itemView);
            mLytHeader = itemView.findViewById(R.id.lyt_header);
            mNowAddressView = itemView.findViewById(R.id.lyt_now_address);
            mLocationing = itemView.findViewById(R.id.lyt_getlocationing);
            mTvLocationState = (TextView) itemView.findViewById(R.id.tv_location_state);
            mTvLocationNeighbourName = (TextView) itemView.findViewById(R.id.tv_location_neighbour_name);
            mTvLocationNeighbourAddress = (TextView) itemView.findViewById(R.id.tv_location_neighbour_address);
            mImgLocationAttention = (ImageView) itemView.findViewById(R.id.img_location_attention);
        }
    }

    /**
     * One callback serves the header and the items; the view argument tells whether the row or its
     * attention icon was tapped.
     */
    public interface OnClickListener {
        void OnClick(RecyclerView.ViewHolder holder, CommunityItemBean communityItemBean, View view);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }
}
