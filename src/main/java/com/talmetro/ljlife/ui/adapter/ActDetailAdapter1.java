/*
 * Displays an activity's detail page as one list, where row 0 is the activity itself and each
 * later row is one comment. setData stores the detail bean and seeds commentList from it, and
 * setCommentList appends further pages of comments. The bind methods read both through the base
 * adapter's count, view-type and holder-creation hooks. The detail row's buttons share this
 * adapter as their click handler, which forwards clicks to the listener set through
 * setOnClickListener. The comment-count view is also published in commentMap so code holding the
 * adapter can update it in place.
 */
package com.talmetro.ljlife.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.common.util.AppLog;
import com.app.common.util.TimeUtil;
import com.app.common.util.UIUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.ActiveDetailBean;
import com.talmetro.ljlife.bean.TopicCommentItemBean;
import com.talmetro.ljlife.bean.TopicCommentListBean;
import com.talmetro.ljlife.bean.TopicListItemImgBean;
import com.talmetro.ljlife.constant.ImageSize;
import com.talmetro.ljlife.ui.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActDetailAdapter1 extends LoadMoreAdapter implements View.OnClickListener {

    /**
     * Key under which commentMap holds the detail row's comment-count TextView.
     */
    public static final String TAG_COMMENT = "comment_count";
    private static final int TYPE_DETAIL = 1;
    private static final int TYPE_REPLY = 2;
    /**
     * Comments shown from row 1 onward: row i displays commentList.get(i - 1).
     */
    public List<TopicCommentItemBean> commentList = new ArrayList<>();
    private ActiveDetailBean detailBean;

    /**
     * Side length in pixels given to the avatar when the activity has no usable cover image.
     */
    private final int hWidth = UIUtil.getResourceDimen(LjshApplication.get(), R.dimen.dip_59);
    /**
     * Top margin for the avatar in that same no-cover case.
     */
    private final int mMarginTop = UIUtil.getResourceDimen(LjshApplication.get(), R.dimen.dip_44);
    /**
     * Refilled on every detail bind, so the entry points at whichever holder last bound row 0.
     */
    public Map<String, TextView> commentMap = new HashMap<>();
    private Context mContext;
    private OnClickListener mOnClickListener;

    public ActDetailAdapter1(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * The bean must be non-null, because its data field is read without a check. Comments are
     * appended, not replaced, so each call adds to whatever commentList already holds.
     */
    public void setData(ActiveDetailBean bean) {
        this.detailBean = bean;

        if (detailBean.data != null) {
            if (detailBean.data.comments != null && detailBean.data.comments.list != null && detailBean.data.comments.list.size() > 0) {
                commentList.addAll(detailBean.data.comments.list);
            }
        }
    }

    /**
     * Appends one more page of comments. The bean, its data and its list must all be non-null,
     * since they are dereferenced directly.
     */
    public void setCommentList(TopicCommentListBean topicCommentListBean) {
        commentList.addAll(topicCommentListBean.data.list);
    }

    @Override
    public int getCount() {
        // One detail row plus one row per comment, so 3 comments give a count of 4.
        return commentList == null ? 1 : commentList.size() + 1;
    }

    @Override
    public int getViewType(int position) {
        // Only the first row is the activity detail, and every other position is a reply.
        if (position == 0) {
            return TYPE_DETAIL;
        } else {
            return TYPE_REPLY;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        AppLog.e("viewType = " + viewType);
        return viewType == TYPE_DETAIL ? new DetailHolder(UIUtil.inflate(mContext, R.layout.item_act_detail, parent, false)) :
                new ReplyHolder(UIUtil.inflate(mContext, R.layout.item_reply, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class, which onCreateItemHolder chose from the view type.
        if (holder instanceof DetailHolder) {
            bindDetailHolder((DetailHolder) holder, position);
        } else if (holder instanceof ReplyHolder) {
            bindReplyHolder((ReplyHolder) holder, position);
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Reads detailBean.data throughout, so setData must already have been called with a bean whose
     * data is non-null.
     */
    private void bindDetailHolder(final DetailHolder detailHolder, int position) {
        // Publishes this row's comment-count view so the count can be refreshed without rebinding
        // the list.
        commentMap.put(TAG_COMMENT, detailHolder.commentCount);
        detailHolder.publisherName.setText(detailBean.data.publisher);
        // Fills the act_person_count format with the applied and browsed counts. An empty
        // browseNum is replaced by "0" so Integer.valueOf does not throw.
        detailHolder.applyCount.setText(String.format(mContext.getString(R.string.act_person_count),
                Integer.valueOf(detailBean.data.applyNum),
                Integer.valueOf(TextUtils.isEmpty(detailBean.data.browseNum) ? "0" : detailBean.data.browseNum)));
        detailHolder.actTitle.setText(detailBean.data.activityTitle);

        String typeName = detailBean.data.typeName;
        if (TextUtils.isEmpty(typeName)) {
            // The type label is hidden when there is no type name.
            detailHolder.actType.setVisibility(View.GONE);
        } else {
            detailHolder.actType.setText(detailBean.data.typeName);
        }
        detailHolder.actContent.setText(detailBean.data.activityContent);
        // Shows the activity's start and end times, each formatted by TimeUtil, joined by a dash.
        detailHolder.actTime.setText(TimeUtil.transformTime(detailBean.data.startTime) + "-" + TimeUtil.transformTime(detailBean.data.endTime));
        detailHolder.actLoc.setText(detailBean.data.activityAddress);
        // commentNum must parse as an integer for the reply count format.
        detailHolder.commentCount.setText(String.format(mContext.getString(R.string.reply_act_count),
                Integer.valueOf(detailBean.data.commentNum)));
        // The current apply state is stored as a Boolean tag on the button, so the click listener
        // can read it from the view it receives.
        if (detailBean.data.applyFlag) {
            detailHolder.tvApply.setText(R.string.already_apply);
            setTextDrawable(R.drawable.icon_act_already_apply, detailHolder.tvApply);
            detailHolder.tvApply.setTag(true);
        } else {
            detailHolder.tvApply.setText(R.string.act_apply);
            setTextDrawable(R.drawable.act_apply, detailHolder.tvApply);
            detailHolder.tvApply.setTag(false);
        }
        detailHolder.tvApply.setOnClickListener(this);

        // The call button is shown and made clickable only when the activity has a contact number.
        if (TextUtils.isEmpty(detailBean.data.activityMobile)) {
            detailHolder.tvCall.setVisibility(View.GONE);
        } else {
            detailHolder.tvCall.setVisibility(View.VISIBLE);
            detailHolder.tvCall.setOnClickListener(this);
        }
        detailHolder.tvShare.setOnClickListener(this);


        // The publisher's avatar is loaded as a bitmap, with a default picture shown until it
        // arrives.
        Glide.with(mContext)
                .load(detailBean.data.userIcon)
                .asBitmap()
                .placeholder(R.drawable.avatar_default)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(detailHolder.avatar) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                    }
                });
        // Sizes the cover view from the ACT_COVER width and height before any image is loaded into
        // it.
        UIUtil.zoomViewByWidth(ImageSize.ACT_COVER[0], ImageSize.ACT_COVER[1], detailHolder.cover);

        // The first image serves as the cover. With no images, or a blank first URL, the cover is
        // hidden and the avatar is re-laid out as an hWidth square, mMarginTop from the top and
        // centred horizontally.
        List<TopicListItemImgBean> images = detailBean.data.images;
        if (images != null && images.size() > 0) {
            String imgUrl = images.get(0).url;
            if (!TextUtils.isEmpty(imgUrl)) {
                Glide.with(mContext)
                        .load(imgUrl)
                        .placeholder(R.drawable.topic_placeholder_small)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(detailHolder.cover);
            } else {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.width = hWidth;
                lp.height = hWidth;
                lp.topMargin = mMarginTop;
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                detailHolder.avatar.setLayoutParams(lp);
                detailHolder.cover.setVisibility(View.GONE);
            }
        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.width = hWidth;
            lp.height = hWidth;
            lp.topMargin = mMarginTop;
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            detailHolder.avatar.setLayoutParams(lp);
            detailHolder.cover.setVisibility(View.GONE);
        }

        // Clears image views left by an earlier bind, so rebinding this holder does not stack
        // duplicates.
        detailHolder.images.removeAllViews();
        ArrayList<TopicListItemImgBean> imgs = (ArrayList<TopicListItemImgBean>) detailBean.data.images;
        if (imgs != null && !imgs.isEmpty()) {
            // Index 0 is the cover, so only images from index 1 onward are appended here, as
            // thumbnails from breviaryUrl.
            if (images.size() > 1) { //第一张一般是背景图
                for (int i = 1; i < imgs.size(); i++) {
                    final ImageView image = new ImageView(mContext);
                    Glide.with(mContext)
                            .load(imgs.get(i).breviaryUrl)
                            .asBitmap()
                            .placeholder(R.drawable.topic_placeholder_small)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(new BitmapImageViewTarget(image) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    // Each image fills the container's width and keeps the
                                    // bitmap's aspect ratio. With a 1080 px container and a
                                    // 720×400 bitmap, the height is 1080 / 720 × 400 = 600. The
                                    // float keeps 1.5 from being cut to 1 by integer division.
                                    int width = detailHolder.images.getWidth();
                                    AppLog.e("width = " + width + ", getWidth = " + resource.getWidth()
                                            + ", getHeight = " + resource.getHeight());
                                    int height = (int) ((width + 0.0f) / resource.getWidth() * resource.getHeight());
                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
                                    // Puts a 12 dp gap above each image.
                                    lp.setMargins(0, UIUtil.dipToPx(mContext, 12), 0, 0);
                                    image.setLayoutParams(lp);
                                    super.setResource(resource);
                                }
                            });
                    // The view is added at once and gets its final size only when its bitmap
                    // arrives in setResource.
                    detailHolder.images.addView(image);
                }
            }
        }
    }

    /**
     * setCompoundDrawables draws nothing without bounds, so bounds are set from the drawable's
     * minimum size. The icon is placed to the left of the text.
     */
    private void setTextDrawable(int id, TextView tv) {
        Drawable drawable = mContext.getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(drawable, null, null, null);
    }

    private void bindReplyHolder(final ReplyHolder replyHolder, final int position) {
        // Row 0 is the detail row, so reply row n shows commentList entry n - 1.
        TopicCommentItemBean commentItemBean = commentList.get(position - 1);
        replyHolder.reply.setText(commentItemBean.content);
        AppLog.e("position=" + position + ",,," + commentItemBean.content);
        replyHolder.nickname.setText(commentItemBean.userName);
        replyHolder.time.setText(commentItemBean.createTime);
        Glide.with(mContext)
                .load(commentItemBean.userIcon)
                .asBitmap()
                .placeholder(R.drawable.avatar_default)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(replyHolder.avatar) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Forwards the click only when TimeUtil.isClick() returns true and a listener has been
        // set.
        if (TimeUtil.isClick() && mOnClickListener != null) {
            mOnClickListener.onClickView(v);
        }
    }

    /**
     * Receives the clicked view itself, so implementers tell the apply, call and share buttons
     * apart by the view.
     */
    public interface OnClickListener {
        public void onClickView(View v);
    }

    public class DetailHolder extends RecyclerView.ViewHolder {

        public CircleImageView avatar;
        private TextView publisherName;
        private TextView applyCount;
        public ImageView cover;
        public LinearLayout images; //根据获得图片而定
        private TextView tvApply;
        private TextView tvCall;
        private TextView tvShare;
        private TextView actTitle;
        private TextView actType;
        private TextView actContent;
        private TextView actTime;
        private TextView actLoc;
        private TextView commentCount;

        public DetailHolder(View view) {
            super(view);
            avatar = (CircleImageView) view.findViewById(R.id.civ_avatar);
            cover = (ImageView) view.findViewById(R.id.iv_cover);
            images = (LinearLayout) view.findViewById(R.id.ll_images);
            publisherName = (TextView) view.findViewById(R.id.civ_name);
            applyCount = (TextView) view.findViewById(R.id.apply_count);
            tvApply = (TextView) view.findViewById(R.id.tv_act_apply);
            tvCall = (TextView) view.findViewById(R.id.tv_act_call);
            tvShare = (TextView) view.findViewById(R.id.tv_act_share);
            actTitle = (TextView) view.findViewById(R.id.act_title);
            actType = (TextView) view.findViewById(R.id.act_type);
            actContent = (TextView) view.findViewById(R.id.act_content);
            actTime = (TextView) view.findViewById(R.id.act_time);
            actLoc = (TextView) view.findViewById(R.id.tv_act_loc);
            commentCount = (TextView) view.findViewById(R.id.comment_count);
        }
    }

    public class ReplyHolder extends RecyclerView.ViewHolder {

        public CircleImageView avatar;
        public TextView nickname;
        public TextView time;
        public TextView reply;

        public ReplyHolder(View view) {
            super(view);
            avatar = (CircleImageView) view.findViewById(R.id.civ_avatar);
            nickname = (TextView) view.findViewById(R.id.tv_nickname);
            time = (TextView) view.findViewById(R.id.tv_time);
            reply = (TextView) view.findViewById(R.id.tv_reply);
        }
    }
}
