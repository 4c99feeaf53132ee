/*
 * Shows one topic and its comments in a RecyclerView list. Position 0 is a header bound from the
 * topic bean, and each later position n shows commentList entry n - 1. setData stores the topic
 * and appends its embedded comments, and setCommentList appends further pages. Header binding
 * loads the avatar with Glide, fills the text fields, picks the like icon, records the like and
 * reply counters in viewMap and lays out the topic images through bindPhotos. Taps on the like
 * counter or on a comment's text go to the one OnReplyClickListener, along with the holder, the
 * bound position and the tapped view.
 */
package com.talmetro.ljlife.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.util.LeAnalytics;
import com.app.common.util.TimeUtil;
import com.app.common.util.UIUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.TopicCommentBean;
import com.talmetro.ljlife.bean.TopicCommentItemBean;
import com.talmetro.ljlife.bean.TopicCommentListBean;
import com.talmetro.ljlife.bean.TopicDetailBean;
import com.talmetro.ljlife.bean.TopicListItemBean;
import com.talmetro.ljlife.bean.TopicListItemImgBean;
import com.talmetro.ljlife.constant.ImageSize;
import com.talmetro.ljlife.ui.activity.ImagePagerActivity;
import com.talmetro.ljlife.ui.view.CircleImageView;
import com.talmetro.ljlife.ui.view.TopicPhotosLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicDetailAdapter extends LoadMoreAdapter {
    /**
     * Pixel sizes read from dimension resources. lMargin adds rMargin on top of its own dimension,
     * so wUsed counts rMargin twice plus two horizontal gaps, and bindPhotos splits the rest of
     * the screen width into three equal cells.
     */
    private final int hMargin = UIUtil.getResourceDimen(LjshApplication.get(), R.dimen.topic_img_h_space);
    private final int vMargin = UIUtil.getResourceDimen(LjshApplication.get(), R.dimen.topic_img_v_space);
    private final int rMargin = UIUtil.getResourceDimen(LjshApplication.get(), R.dimen.topic_img_right);
    private final int lMargin = UIUtil.getResourceDimen(LjshApplication.get(), R.dimen.topic_img_left) + rMargin;
    private final int wUsed = hMargin * 2 + lMargin + rMargin;
    private static final int MAX_COLUMN = 3;

    /**
     * Keys under which the header's like and reply counter views are stored in viewMap.
     */
    public static final String TAG_LIKE = "like_count";
    public static final String TAG_REPLY = "reply_count";
    private static final int TYPE_DETAIL = 1;
    private static final int TYPE_REPLY = 2;
    private OnReplyClickListener mOnReplyClickListener;

    private Context mContext;
    private TopicListItemBean mTopicListItemBean;
    /**
     * Comments in display order: index i is shown at adapter position i + 1. The shown code only
     * appends to this list and never clears it.
     */
    public List<TopicCommentItemBean> commentList = new ArrayList<>();

    private long clickTime;

    /**
     * Scratch values rewritten on each bindPhotos call, so the last header bind wins.
     */
    private int actualWidth;
    private int childWidth;
    private int childHeight;

    /**
     * Filled on each header bind, so code holding the adapter can reach the counter TextViews by
     * TAG_LIKE or TAG_REPLY and update them in place.
     */
    public HashMap<String, View> viewMap = new HashMap<>();
    /**
     * Holds the count view of the first DetailHolder built; later holders leave it unchanged.
     */
    private View desView;

    /**
     * Keeps bean.data as the header topic and appends its comment list when present; null data,
     * null comments or an empty list add nothing. A second call appends the same comments again,
     * because commentList is not cleared first.
     */
    public void setData(TopicDetailBean bean) {
        mTopicListItemBean = bean.data;
        if (mTopicListItemBean != null) {
            TopicCommentBean cmBean = mTopicListItemBean.comments;
            if (cmBean != null) {
                List<TopicCommentItemBean> list = cmBean.list;
                if (list != null && list.size() > 0) {
                    commentList.addAll(list);
                }
            }
        }
    }

    /**
     * Appends another page of comments after the ones already held.
     */
    public void setCommentList(TopicCommentListBean bean){
        commentList.addAll(bean.data.list);
    }


    public TopicDetailAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // The extra 1 is the header row, which is counted even when there are no comments.
        return commentList == null ? 1 : commentList.size() + 1;
    }

    @Override
    public int getViewType(int position) {
        return position == 0 ? TYPE_DETAIL : TYPE_REPLY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_DETAIL) {
            return new DetailHolder(UIUtil.inflate(mContext, R.layout.item_topic_detail, parent, false));
        } else {
            return new ReplyHolder(UIUtil.inflate(mContext, R.layout.item_reply, parent, false));
        }
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Nothing is bound until setData has supplied a topic, so before that the rows stay as
        // inflated.
        if (mTopicListItemBean != null) {

            if (holder instanceof DetailHolder) {
                final DetailHolder detailHolder = (DetailHolder) holder;
                boolean hasLike = mTopicListItemBean.praiseFlag;
                String avatar_url = mTopicListItemBean.userIcon;
                // The anonymous target only passes the bitmap on to the default setResource, so
                // the avatar is shown center-cropped, with the default avatar until loading
                // finishes.
                Glide.with(mContext).load(avatar_url).asBitmap().placeholder(R.drawable.avatar_default)
                        .centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new BitmapImageViewTarget(detailHolder.avatar) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                super.setResource(resource);
                            }
                        });

                detailHolder.nickname.setText(mTopicListItemBean.publisher);
                detailHolder.timeAloc.setText(mTopicListItemBean.showTime + " " + mTopicListItemBean.communityName);
                detailHolder.detail.setText(mTopicListItemBean.topicContent);
                detailHolder.replyCount.setText(mTopicListItemBean.commentNum + "");
                detailHolder.likeCount.setText(mTopicListItemBean.praiseNum + "");
                // The reply_count string resource receives commentNum through String.format, so it
                // must hold a matching format specifier.
                detailHolder.count.setText(String.format(LjshApplication.get().getString(R.string.reply_count), mTopicListItemBean.commentNum));

                // Overwritten on each header bind, so the map points at the most recently bound
                // header views.
                viewMap.put(TAG_LIKE, detailHolder.likeCount);
                viewMap.put(TAG_REPLY, detailHolder.replyCount);

                // setCompoundDrawables draws with the drawable's own bounds, which is why
                // setBounds is called first with the minimum size; without it the icon would have
                // empty bounds and not show.
                if (hasLike) {
                    Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.topic_like_count_select);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    detailHolder.likeCount.setCompoundDrawables(drawable, null, null, null);
                } else {
                    Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.topic_like_count);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    detailHolder.likeCount.setCompoundDrawables(drawable, null, null, null);
                }

                final String labelName = mTopicListItemBean.typeName;
                if (TextUtils.isEmpty(labelName)) {
                    detailHolder.label.setVisibility(View.GONE);
                } else {
                    detailHolder.label.setVisibility(View.VISIBLE);
                    detailHolder.label.setText(labelName);
                }
                detailHolder.likeCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A like tap is passed on only when TimeUtil.isClick() returns true and a
                        // listener is registered. The position passed is the one captured at bind
                        // time, 0 for the header.
                        if (TimeUtil.isClick() && mOnReplyClickListener != null) {
                            mOnReplyClickListener.onReplyClick(detailHolder, position, detailHolder.likeCount);
                        }
                    }
                });

                // Holders are reused, so the old photo views are removed before new ones are
                // added; without this a rebind would stack a second set of images.
                detailHolder.photos.removeAllViews();
                List<TopicListItemImgBean> imges = mTopicListItemBean.images;
                if (imges != null && imges.size() > 0) {
                    bindPhotos(detailHolder.photos, imges);
                }

            } else if (holder instanceof ReplyHolder) {
                // Offset by one because position 0 is the header.
                final TopicCommentItemBean commentItemBean = commentList.get(position - 1);
                final ReplyHolder replyHolder = (ReplyHolder) holder;
                replyHolder.reply.setText(commentItemBean.content);
                replyHolder.nickname.setText(commentItemBean.userName);
                replyHolder.time.setText(commentItemBean.createTime);

                // Replaces any listener left from an earlier bind of this recycled holder, so the
                // position reported is the one from this bind.
                replyHolder.reply.setOnClickListener(null);
                replyHolder.reply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnReplyClickListener != null) {
                            mOnReplyClickListener.onReplyClick(replyHolder, position, replyHolder.reply);
                        }
                    }
                });
                Glide.with(mContext).load(commentItemBean.userIcon).asBitmap()
                        .placeholder(R.drawable.avatar_default)
                        .centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new BitmapImageViewTarget(replyHolder.avatar) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                super.setResource(resource);
                            }
                        });
            }
        }
    }

    /**
     * show photos
     *
     * @param photos the image container
     * @param imgs   the images to display
     */
    public void bindPhotos(final TopicPhotosLayout photos, final List<TopicListItemImgBean> imgs) {
        // The cell size is one third of the width left after wUsed. For example, a 1080 px screen
        // with wUsed 100 gives childWidth (1080 - 100) / 3 = 326 and square cells. One image uses
        // one cell. Two or four images use two columns (2 % 3 + 2 / 3 = 2 and 4 % 3 + 4 / 3 = 2),
        // giving 2 * 326 + hMargin. Any other count keeps three columns at 3 * 326 + 2 * hMargin.
        // onBindViewHolder calls this only with a non-empty list.
        final int count = imgs.size(); // how much image to display
        int column = MAX_COLUMN; // how much image in each row
        childWidth = (UIUtil.getScreenWidth(mContext) - wUsed) / MAX_COLUMN;
        childHeight = childWidth;
        switch (count) {
            case 1:
                actualWidth = childWidth;
                break;
            case 2:
            case 4:
                if (count % MAX_COLUMN != 0) {
                    column = count % MAX_COLUMN + count / MAX_COLUMN;
                }
                actualWidth = childWidth * 2 + hMargin;
                break;
            default:
                actualWidth = childWidth * 3 + hMargin * 2;
                break;
        }

        // The container gets exactly the width of its columns and the gaps between them; its
        // height is left to its content.
        photos.getLayoutParams().width = actualWidth;
        photos.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        for (int i = 0; i < count; i++) {
            int marginRight = 0, marginBottom = 0;

            ImageView photo = (ImageView) UIUtil.inflate(mContext, R.layout.item_topic_photo, null);
            ViewGroup.MarginLayoutParams childParams = new ViewGroup.MarginLayoutParams(childWidth, childHeight);

            // Each cell except the last in its row gets a right gap of hMargin. With 2 columns,
            // index 0 gets it and index 1 does not.
            if (i % column < column - 1) {
                marginRight = hMargin;
            }

            // Bottom gaps go to indices below count - column. With 4 images in 2 columns, indices
            // 0 and 1 get vMargin and indices 2 and 3 get none.
            if (i < count - column) {
                marginBottom = vMargin;
            }

            childParams.setMargins(0, 0, marginRight, marginBottom);
            photo.setLayoutParams(childParams);
            photos.addView(photo);

            final String url = imgs.get(i).breviaryUrl;
            Glide.with(mContext).load(url).asBitmap()
                    .placeholder(R.drawable.topic_placeholder_small)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(new BitmapImageViewTarget(photo) {
                @Override
                protected void setResource(Bitmap resource) {
                    if (count == 1) { // if only one picture, set the photo container width and height
                        // The height is fixed at the dp height of TOPIC_SINGLE_MIN, whatever the
                        // bitmap's size; only the width below depends on the bitmap.
                        int msh = UIUtil.dipToPx(mContext, ImageSize.TOPIC_SINGLE_MIN[1]); // fixed height
                        float minR = ImageSize.TOPIC_SINGLE_MIN[0] * 1.0f / ImageSize.TOPIC_SINGLE_MIN[1]; // min ratio
                        float maxR = ImageSize.TOPIC_SINGLE_MAX[0] * 1.0f / ImageSize.TOPIC_SINGLE_MAX[1]; // max ratio
                        float curR = resource.getWidth() * 1.0f / resource.getHeight(); // current ratio
                        int msw;
                        // Ratios at or below minR take the minimum width and ratios at or above
                        // maxR take the maximum width. CENTER_CROP then fits very tall or very
                        // wide bitmaps into that bounded box.
                        if (curR <= minR) {
                            msw = UIUtil.dipToPx(mContext, ImageSize.TOPIC_SINGLE_MIN[0]);
                        } else if (curR >= maxR) {
                            msw = UIUtil.dipToPx(mContext, ImageSize.TOPIC_SINGLE_MAX[0]);
                        } else {
                            // Keeps the bitmap's aspect at the fixed height. For example, msh 300
                            // px and a 400 x 200 bitmap give 300 / 200 * 400 = 600 px, provided
                            // that ratio lies between minR and maxR.
                            msw = (int) (msh * 1.0f / resource.getHeight() * resource.getWidth());
                        }
                        // Both the container and the single cell are resized, so the box matches
                        // the computed size rather than the square cell set before loading.
                        photos.getLayoutParams().width = msw;
                        photos.getLayoutParams().height = msh;
                        photo.getLayoutParams().width = msw;
                        photo.getLayoutParams().height = msh;
                    }

                    photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    photo.setImageBitmap(resource);
                }
            });

            // Each pass installs an equivalent listener on the container, and the last one stays.
            // It opens ImagePagerActivity with the whole image list and the tapped index; the cast
            // requires the list passed in to be Serializable at runtime.
            photos.setChildClickListener(new TopicPhotosLayout.OnChildClickListener() {
                @Override
                public void onChildClick(int childIndex) {
                    LeAnalytics.onEvent(mContext, "event_click_picture_from_market_detail");
                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                    intent.putExtra("images", (Serializable) imgs);
                    intent.putExtra("index", childIndex);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Only one listener is kept, and it handles both like taps on the header and taps on comment
     * text.
     */
    public void setOnReplyClickListener(OnReplyClickListener onReplyClickListener) {
        this.mOnReplyClickListener = onReplyClickListener;
    }

    /**
     * An inner (non-static) class, so its constructor can record the first count view in the
     * adapter's desView.
     */
    public class DetailHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatar;
        public TextView detail;
        public TopicPhotosLayout photos;
        public TextView count;
        public TextView nickname;
        public TextView timeAloc;
        public TextView replyCount;
        public TextView likeCount;
        public TextView label;

        public DetailHolder(View view) {
            super(view);
            avatar = ((CircleImageView) view.findViewById(R.id.civ_avatar));
            detail = ((TextView) view.findViewById(R.id.tv_detail));
            photos = ((TopicPhotosLayout) view.findViewById(R.id.tpl_photos));
            count = ((TextView) view.findViewById(R.id.tv_count));
            nickname = ((TextView) view.findViewById(R.id.tv_nickname));
            timeAloc = ((TextView) view.findViewById(R.id.tv_time_loc));
            replyCount = ((TextView) view.findViewById(R.id.tv_reply_count));
            likeCount = ((TextView) view.findViewById(R.id.tv_like_count));
            label = (TextView) view.findViewById(R.id.tv_label);

            if (desView == null) {
                desView = count;
            }
        }
    }

    public class ReplyHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatar;
        public TextView nickname, time, reply;

        public ReplyHolder(View view) {
            super(view);

            avatar = ((CircleImageView) view.findViewById(R.id.civ_avatar));
            nickname = (TextView) view.findViewById(R.id.tv_nickname);
            time = (TextView) view.findViewById(R.id.tv_time);
            reply = (TextView) view.findViewById(R.id.tv_reply);

        }
    }

    /**
     * Receives the holder, its bind-time position and the tapped view: the like counter for the
     * header, or the comment text for a reply row.
     */
    public interface OnReplyClickListener {
        void onReplyClick(RecyclerView.ViewHolder holder, int position, View view);
    }
}
