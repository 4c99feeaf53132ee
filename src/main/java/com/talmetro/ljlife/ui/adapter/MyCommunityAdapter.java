/*
 * Lists the user's communities in a RecyclerView and colours the name of the community whose id
 * matches a stored id. setData appends items to the public mData list and sets that id, while
 * setCommunityId changes the id only for a non-empty value; neither call notifies the list. The
 * constructor flag fixes the click setup: true hides the attention icon and leaves only the whole
 * row clickable, while false shows the icon and lets both the icon and the row report through the
 * same listener method. That method receives the clicked view, so callers can tell the two sources
 * apart.
 */
package com.talmetro.ljlife.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.util.AppLog;
import com.app.common.util.CommonUtils;
import com.app.common.util.UIUtil;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.CommunityItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的社区
 */
public class MyCommunityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    public List<CommunityItemBean> mData = new ArrayList<CommunityItemBean>();
    /**
     * Id of the community drawn in the highlight colour; while it is empty, binding leaves every
     * name's colour as it was.
     */
    private String mcommunityId;

    /*
       为true时隐藏关注按钮，只响应整行点击
        */
    private boolean mFlag;

    public MyCommunityAdapter(Context context, boolean flag) {
        this.mContext = context;
        this.mFlag = flag;
    }

    /**
     * Appends rather than replaces, so a second call keeps the first list's items ahead of the new
     * ones. The id is overwritten even when it is empty.
     */
    public void setData(List<CommunityItemBean> data, String communityId) {
        mData.addAll(data);
        mcommunityId = communityId;
        AppLog.e("开的的id===" + mcommunityId);
    }

    /**
     * 设置默认的小区ID
     *
     * @param communityId
     */

    public void setCommunityId(String communityId) {
        // An empty or null id is ignored, which keeps the previous highlight.
        if (!TextUtils.isEmpty(communityId)) {
            mcommunityId = communityId;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocationHolder(UIUtil.inflate(parent.getContext(), R.layout.item_mycommunity, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        AppLog.e("position===" + position);
        final CommunityItemBean communityItemBean = mData.get(position);
        String communityId = communityItemBean.communityId;
        // The colour is set only when both ids are non-empty; otherwise a recycled row keeps the
        // colour it was last given.
        if (!TextUtils.isEmpty(mcommunityId) && !TextUtils.isEmpty(communityId)) {
            if (mcommunityId.equals(communityId)) {
                ((LocationHolder) holder).mNeighbourName.setTextColor(ContextCompat.getColor(mContext, R.color.red_city));
            } else {
                ((LocationHolder) holder).mNeighbourName.setTextColor(ContextCompat.getColor(mContext, R.color.gray_dark));
            }
        }
        ((LocationHolder) holder).mNeighbourAddress.setText(communityItemBean.communityAddress);
        ((LocationHolder) holder).mNeighbourName.setText(CommonUtils.ToInterceptTextView(communityItemBean.communityName));
        if (mFlag) {
            ((LocationHolder) holder).mImgAttention.setVisibility(View.GONE);
            ((LocationHolder) holder).mLytView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the adapter position captured when this row was bound.
                    mOnClickListener.OnClick((LocationHolder) holder, communityItemBean, position, v);
                }
            });

        } else {
            ((LocationHolder) holder).mImgAttention.setVisibility(View.VISIBLE);
            ((LocationHolder) holder).mImgAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Icon and row clicks call the same method; the view argument tells them
                    // apart.
                    mOnClickListener.OnClick((LocationHolder) holder, communityItemBean, position, v);
                }
            });
            ((LocationHolder) holder).mLytView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickListener.OnClick((LocationHolder) holder, communityItemBean, position, v);
                }
            });
        }

    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Row views: the clickable row layout, the name, the address and the attention icon.
     */
    public class LocationHolder extends RecyclerView.ViewHolder {

        public View mLytView;
        public TextView mNeighbourName;
        public TextView mNeighbourAddress;
        public ImageView mImgAttention;

        public LocationHolder(View itemView) {
            super(itemView);
            mLytView = itemView.findViewById(R.id.lyt_location);
            mNeighbourName = (TextView) itemView.findViewById(R.id.tv_neighbour_name);
            mNeighbourAddress = (TextView) itemView.findViewById(R.id.tv_neighbour_address);
            mImgAttention = (ImageView) itemView.findViewById(R.id.img_attention);
        }
    }

    private OnClickListener mOnClickListener;

    public interface OnClickListener {
        void OnClick(LocationHolder holder, CommunityItemBean communityItemBean, int position, View view);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }
}
