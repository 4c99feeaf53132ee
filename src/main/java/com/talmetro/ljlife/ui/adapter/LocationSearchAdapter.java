/*
 * Backs a RecyclerView list of nearby communities, with a header row at position 0 that shows the
 * state of the location lookup. The caller sets the data bean with setData and the header state
 * with setHeaderType, and binding reads both. While showHeader is true the header takes position
 * 0, so content positions are shifted down by one to index the bean's data list. Binding the
 * failure header schedules the header's removal, after which getItemViewType and getItemCount
 * treat every row as content. A tap on a row's attention icon reports the holder and the community
 * id to the registered listener.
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
import com.app.common.util.UIUtil;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.CommunityItemBean;
import com.talmetro.ljlife.bean.CommunityListBean;

/**
 * 附近小区
 * <p>
 * 当前获取位置的状态
 */
public class LocationSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Position 0 uses the header type only while showHeader is true; every other position always uses
     * the content type.
     */
    private int ITEM_TYPE_HEADER = 0;
    private int ITEM_TYPE_CONTENT = 1;

    //获取定位中
    public int HEADERTYPE_ING = 2;
    //定位失败header
    public int HEADERTYPE_FAILE = 3;
    //定位成功后显示当前地址
    public int HEADERTYPE_SUCCESS = 4;
    private Context mContext;
        /*
        判断是否需要显示head
         */

    private int mType = HEADERTYPE_ING;
    /**
     * Cleared three seconds after the failure header is bound, together with the header's removal
     * notice, so from then on position 0 reports the content type.
     */
    public boolean showHeader = true;

    private CommunityListBean mCommunityListBean;

    /**
     * The context is used only to read the failure string when the header is bound.
     */
    public LocationSearchAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces the bean without notifying the list. A null bean makes getItemCount return 0, and a
     * non-null bean must carry a non-null data list, because getItemCount reads its size.
     */
    public void setData(CommunityListBean communityListBean) {
        this.mCommunityListBean = communityListBean;
    }

    /**
     * Only stored here; the header shows the new state when it is next bound.
     */
    public void setHeaderType(int type) {
        this.mType = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type alone picks the layout: the header layout for type 0 and the community row
        // layout for anything else.
        return viewType == ITEM_TYPE_HEADER ? new HeaderHolder(UIUtil.inflate(parent.getContext(), R.layout.item_location_header, parent, false)) :
                new LocationHolder(UIUtil.inflate(parent.getContext(), R.layout.item_location, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        AppLog.e("position===" + position);
        if (holder instanceof HeaderHolder) {
            if (mType == HEADERTYPE_ING) {
                ((HeaderHolder) holder).mNowAddressView.setVisibility(View.GONE);
                ((HeaderHolder) holder).mLocationing.setVisibility(View.VISIBLE);
            } else if (mType == HEADERTYPE_FAILE) {
                // In the failure state the status text is recentred in its RelativeLayout parent
                // and loses its compound drawables, so only the failure string remains.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                ((HeaderHolder) holder).mTvLocationState.setLayoutParams(layoutParams);
                ((HeaderHolder) holder).mTvLocationState.setCompoundDrawables(null, null, null, null);
                ((HeaderHolder) holder).mTvLocationState.setText(mContext.getResources().getString(R.string.location_faile));
                ((HeaderHolder) holder).mNowAddressView.setVisibility(View.GONE);
                ((HeaderHolder) holder).mLocationing.setVisibility(View.VISIBLE);
                // Three seconds after the failure text is shown, showHeader is cleared and position 0 is
                // reported removed, once however often the header was bound.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (showHeader) {
                            showHeader = false;
                            notifyItemRemoved(0);
                        }
                    }
                }, 3000);
            } else if (mType == HEADERTYPE_SUCCESS) {
                ((HeaderHolder) holder).mNowAddressView.setVisibility(View.VISIBLE);
                ((HeaderHolder) holder).mLocationing.setVisibility(View.GONE);
            }
        } else {
            // While showHeader is true the header holds position 0, so data rows are offset by one.
            if (showHeader)
                position -= 1;
            // Example: with showHeader true, adapter position 3 reads data index 2.
            final CommunityItemBean communityItemBean = mCommunityListBean.data.get(position);
            String cityName = communityItemBean.cityName;
            if (!TextUtils.isEmpty(cityName)) {
                // A city label is shown on the first row and on every row whose city differs from
                // the previous row's, so consecutive rows with the same city sit under one label;
                // cities A, A, B show the label at indexes 0 and 2.
                if (position == 0) {
                    ((LocationHolder) holder).mCityView.setVisibility(View.VISIBLE);
                    ((LocationHolder) holder).mCityTv.setText(cityName);
                } else {
                    // position is already a data index here, so position - 1 is the previous data
                    // item, not the header.
                    if (!cityName.equals(mCommunityListBean.data.get(position - 1).cityName)) {
                        ((LocationHolder) holder).mCityView.setVisibility(View.VISIBLE);
                        ((LocationHolder) holder).mCityTv.setText(cityName);
                    } else {
                        ((LocationHolder) holder).mCityView.setVisibility(View.GONE);
                    }
                }
            }
            ((LocationHolder) holder).mNeighbourAddress.setText(communityItemBean.communityAddress);
            ((LocationHolder) holder).mNeighbourName.setText(communityItemBean.communityName);
            ((LocationHolder) holder).mImgAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so a listener set after binding
                    // still receives the click.
                    mOnClickListener.OnClick((LocationHolder) holder, communityItemBean.communityId);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0 && showHeader) ? ITEM_TYPE_HEADER : ITEM_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        // A null bean gives an empty list; otherwise the header adds a row while showHeader is true.
        return mCommunityListBean == null ? 0 : (showHeader ? mCommunityListBean.data.size() + 1 : mCommunityListBean.data.size());
    }

    /**
     * Holds the current-address view, the fetching view and the status text; binding toggles the
     * first two and rewrites the third.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {

        public View mNowAddressView;
        public View mLocationing;
        public TextView mTvLocationState;

        public HeaderHolder(View itemView) {
            super(itemView);
            mNowAddressView = itemView.findViewById(R.id.lyt_now_address);
            mLocationing = itemView.findViewById(R.id.lyt_getlocationing);
            mTvLocationState = (TextView) itemView.findViewById(R.id.tv_location_state);
        }
    }

    /**
     * Row views: the city label group and its text, the community name and address, and the
     * attention icon.
     */
    public class LocationHolder extends RecyclerView.ViewHolder {

        public View mCityView;
        public TextView mCityTv;
        public TextView mNeighbourName;
        public TextView mNeighbourAddress;
        public ImageView mImgAttention;

        public LocationHolder(View itemView) {
            super(itemView);
            mNeighbourName = (TextView) itemView.findViewById(R.id.tv_neighbour_name);
            mNeighbourAddress = (TextView) itemView.findViewById(R.id.tv_neighbour_address);
            mImgAttention = (ImageView) itemView.findViewById(R.id.img_attention);
            mCityView = itemView.findViewById(R.id.lyt_city);
            mCityTv = (TextView) itemView.findViewById(R.id.tv_city);
        }
    }

    private OnClickListener mOnClickListener;

    /**
     * Receives the tapped row's holder and the community id of the item bound to that row.
     */
    public interface OnClickListener {
        void OnClick(LocationHolder holder, String communityId);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }
}
