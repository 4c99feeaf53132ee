/*
 * Shows a list of activities in a RecyclerView, one card per ActiveBean with a title, a time
 * range, an address and an optional cover image. Callers feed rows through addData, which either
 * replaces or appends to mDatas, and getCount and onBindViewHolder both read that same list. Every
 * row uses the single item_act holder type. Taps on a row go to the listener set through
 * setOnItemClickListener, if one is set.
 */
package com.talmetro.ljlife.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.util.TimeUtil;
import com.app.common.util.UIUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.ActiveDataBean;
import com.talmetro.ljlife.bean.TopicListItemImgBean;
import com.talmetro.ljlife.constant.ImageSize;

import java.util.ArrayList;
import java.util.List;

public class ActAdapter extends LoadMoreAdapter {

    /**
     * Backing rows for the adapter; the field is public and can be reassigned from outside, which
     * is why getCount also handles it being null.
     */
    public ArrayList<ActiveDataBean.ActiveBean> mDatas = new ArrayList<ActiveDataBean.ActiveBean>();

    public ActAdapter(Context context) {
        super(context);
    }

    /**
     * With isRefresh true the list is cleared first, so the new page replaces the old rows;
     * otherwise it is appended, so 10 rows plus a page of 10 give 20. A null data list makes
     * addAll throw NullPointerException. No notify method is called here.
     */
    public void addData(ArrayList<ActiveDataBean.ActiveBean> data, boolean isRefresh) {
        if (isRefresh) {
            if (!mDatas.isEmpty()) {
                mDatas.clear();
            }
        }
        mDatas.addAll(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return new ActHolder(UIUtil.inflate(mContext, R.layout.item_act, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ActHolder) {
            final ActiveDataBean.ActiveBean bean = mDatas.get(position);
            final ActHolder actHolder = (ActHolder) holder;
            actHolder.title.setText(bean.activityTitle);
            // The time line is the two transformed times joined by a hyphen, start first.
            actHolder.time.setText(TimeUtil.transformTime(bean.startTime) + "-"
                    + TimeUtil.transformTime(bean.endTime));
            actHolder.loc.setText(bean.activityAddress);

            // The cover is sized on every bind, before the checks that decide whether it is shown
            // at all.
            UIUtil.zoomViewByWidth(ImageSize.ACT_COVER[0],
                    ImageSize.ACT_COVER[1], actHolder.cover);
            List<TopicListItemImgBean> images = bean.images;
            // The cover shows only when the first image has a non-empty URL. Each branch sets the
            // visibility itself because a recycled holder may still carry the state of another
            // row.
            if (images != null && images.size() > 0) {
                String imgStr = images.get(0).url;
                if (!TextUtils.isEmpty(imgStr)) {
                    actHolder.cover.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(imgStr).placeholder(R.drawable.topic_placeholder_small).
                            centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(actHolder.cover);
                } else {
                    actHolder.cover.setVisibility(View.GONE);
                }
            } else {
                actHolder.cover.setVisibility(View.GONE);
            }

            // Each bind replaces the listener and reports the bean and the position this row had
            // when it was bound.
            actHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(bean, position);
                    }
                }
            });
        }
    }

    @Override
    public int getViewType(int position) {
        // Every row has the same type, so onCreateItemHolder needs no type check.
        return 0;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Finds the four views once per inflated item_act layout, so each bind only sets their
     * content.
     */
    public class ActHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView title;
        public TextView time;
        public TextView loc;

        public ActHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.iv_cover);
            title = (TextView) view.findViewById(R.id.tv_act_title);
            time = (TextView) view.findViewById(R.id.tv_act_time);
            loc = (TextView) view.findViewById(R.id.tv_act_loc);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ActiveDataBean.ActiveBean bean, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * Clicks read this field when they happen, so a listener set later also reaches rows that are
     * already bound.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
