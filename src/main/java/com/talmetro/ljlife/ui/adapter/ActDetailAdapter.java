/*
 * Shows a detail card followed by reply rows in a RecyclerView. Position 0 always holds the detail
 * card, and each later position holds one reply from mReplies. getItemViewType, getItemCount and
 * bindReplyHolder all rely on that same one-row offset. onCreateViewHolder picks the layout from
 * the view type, and onBindViewHolder sends each holder to its bind method by its class. Taps on a
 * reply's text go to the listener set through setOnReplyClickListener.
 */
package com.talmetro.ljlife.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.common.util.AppLog;
import com.app.common.util.UIUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.ui.view.CircleImageView;

import java.util.Arrays;
import java.util.List;

public class ActDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the values getItemViewType returns; onCreateViewHolder treats any value other than
     * TYPE_DETAIL as a reply.
     */
    private static final int TYPE_DETAIL = 1;
    private static final int TYPE_REPLY = 2;

    private Context mContext;
    /**
     * Filled once in init from a literal list. Arrays.asList gives a fixed-size list, so calling
     * add or remove on it throws UnsupportedOperationException.
     */
    private List<String> mReplies;
    private RecyclerView mRecyclerView;

    /**
     * init runs in the constructor, so mReplies is non-null before RecyclerView first asks for the
     * count.
     */
    public ActDetailAdapter(Context context, RecyclerView rv) {
        this.mContext = context;
        this.mRecyclerView = rv;
        init();
    }

    private void init() {
        mReplies = Arrays.asList("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAABBBBBBBBBBCDEFGHIJK",
                "gogogo\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\n0\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e",
                "houhouhou", "AAA", "1234567890", "OOaa", "XXd", "gogogo",
                "\u5929\u901a\u82d1\u6536\u4fdd\u62a4\u8d39\u6848\u4e24\u4e3b\u72af\u4e00\u5ba1\u5224\u4e24\u5e74\n\u00b7\u591a\u6b21\u79bb\u5a5a\u4e70\u623f\u53d7\u9650\u53ea\u5bf9\u623f\u866b\u2002\u901a\u5dde\u90e8\u5206\u5c45\u6c11\u6216\u505c\u6c34\u505c\u7535\u505c\u505c\u505c\u505c\n\u00b7\u7761\u697c\u9053\u8001\u4eba\u88ab\u513f\u5b50\u63a5\u5165\u5bb6\u2002",
                "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA",
                "1234567890", "OOO", "\u5475\u5475", "gogogo",
                "\u820c\u5c16\u4e0a\u7684\u65c5\u884c\uff01\u4e00\u751f\u8981\u5403\u4e00\u6b21\u7684\u5730\u65b9\u7f8e\u98df\n\u00b7\u5267\u70c8\u7259\u75bc\u7a76\u7adf\u8be5\u600e\u4e48\u529e",
                "AAA", "1234567890",
                "OOO", "\u5475\u5475", "gogogo", "houhouhou", "AAA", "1234567890", "OOO", "\u5475\u5475");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppLog.e("viewType = " + viewType);
        // TYPE_DETAIL inflates item_act_detail, and every other type falls through to item_reply.
        return viewType == TYPE_DETAIL ? new DetailHolder(UIUtil.inflate(mContext,
                R.layout.item_act_detail, parent, false)) : new ReplyHolder(UIUtil.inflate(mContext,
                R.layout.item_reply, parent, false));
    }

    public class DetailHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatar;
        public ImageView cover;
        public LinearLayout images;

        public DetailHolder(View view) {
            super(view);
            avatar = (CircleImageView) view.findViewById(R.id.civ_avatar);
            cover = (ImageView) view.findViewById(R.id.iv_cover);
            images = (LinearLayout) view.findViewById(R.id.ll_images);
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

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class rather than position, so it always matches whatever
        // onCreateViewHolder built for that type.
        if (holder instanceof DetailHolder) {
            bindDetailHolder((DetailHolder) holder, position);
        } else if (holder instanceof ReplyHolder) {
            bindReplyHolder((ReplyHolder) holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the detail card: positions 0, 1 and 2 give TYPE_DETAIL, TYPE_REPLY
        // and TYPE_REPLY.
        return position == 0 ? TYPE_DETAIL : TYPE_REPLY;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the detail card: with 3 replies the count is 4, and an empty reply list
        // still shows the detail card on its own.
        return mReplies.size() + 1;
    }

    int offsetY = 0;

    private void bindDetailHolder(DetailHolder detailHolder, int position) {
        // asBitmap is needed because the target is a BitmapImageViewTarget wrapping the avatar
        // view. Glide shows the small topic placeholder until the fixed remote image arrives,
        // center-crops it and caches it on disk with DiskCacheStrategy.ALL.
        Glide.with(mContext).load("http://img2.imgtn.bdimg.com/it/u=2401282626,1824627164&fm=21&gp=0.jpg").asBitmap().
                placeholder(R.drawable.topic_placeholder_small).
                centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(new BitmapImageViewTarget(detailHolder.avatar) {
            @Override
            protected void setResource(Bitmap resource) {
                super.setResource(resource);
            }
        });
    }

    private void bindReplyHolder(final ReplyHolder replyHolder, final int position) {
        // Subtracts one to skip the detail row, so adapter position 1 shows mReplies index 0 and
        // position getItemCount() - 1 shows the last reply.
        replyHolder.reply.setText(mReplies.get(position - 1));
        replyHolder.reply.setOnClickListener(null);
        // The listener gets the holder and the position from bind time rather than a fresh lookup.
        // Nothing happens when no listener is set.
        replyHolder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnReplyClickListener != null) {
                    mOnReplyClickListener.onReplyClick(replyHolder, position);
                }
            }
        });
        // Each reply avatar loads one fixed image with the same placeholder, cropping and caching
        // as the detail avatar.
        Glide.with(mContext).load("http://img2.imgtn.bdimg.com/it/u=2600623246,1006598134&fm=15&gp=0.jpg").asBitmap().
                placeholder(R.drawable.topic_placeholder_small).
                centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(new BitmapImageViewTarget(replyHolder.avatar) {
            @Override
            protected void setResource(Bitmap resource) {
                super.setResource(resource);
            }
        });
    }

    /**
     * Callback for taps on a reply's text view. The position counts the detail row, so the reply
     * index is position - 1.
     */
    public interface OnReplyClickListener {
        void onReplyClick(RecyclerView.ViewHolder holder, int position);
    }

    private OnReplyClickListener mOnReplyClickListener;

    /**
     * Clicks read the field when they happen, so replacing the listener also affects rows that are
     * already bound.
     */
    public void setOnReplyClickListener(OnReplyClickListener onReplyClickListener) {
        this.mOnReplyClickListener = onReplyClickListener;
    }
}
