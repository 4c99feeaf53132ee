/*
 * Shows one topic in a single RecyclerView, with the topic detail at row 0 and its comments after
 * it, and lets the user like the topic and post replies. onCreate builds the views, then loads the
 * detail using the "id" extra; that response sets the comment total and the first page state.
 * Scrolling near the end requests later pages, and a successful post resets paging and reloads
 * page 1. pageNo, mCount and the adapter's loading flag are shared by these paths. Likes and posts
 * update counters on screen and set a flag that is returned as the activity result on leaving.
 */
package com.talmetro.ljlife.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.bean.BaseBean;
import com.app.common.http.IResponseCallback;
import com.app.common.util.AppLog;
import com.app.common.util.EmojiUtil;
import com.app.common.util.LeAnalytics;
import com.app.common.util.TimeUtil;
import com.app.common.util.ToastUtil;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.TopicCommentListBean;
import com.talmetro.ljlife.bean.TopicDetailBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.ui.SoftKeyBoardListener;
import com.talmetro.ljlife.ui.adapter.TopicDetailAdapter;
import com.talmetro.ljlife.ui.view.HorizontalDividerItemDecoration;
import com.talmetro.ljlife.ui.view.WrapContentLinearLayoutManager;
import com.talmetro.ljlife.ui.view.WrapRecyclerView;

/**
 * 主题详情
 */
public class TopicDetailActivity extends BaseActivity implements View.OnClickListener {

    private TopicDetailAdapter mDetailAdapter;
    private WrapRecyclerView mRecyclerView;
    private WrapContentLinearLayoutManager mLayoutManager;
    private TextView tvSend;
    private View mReplyLayout;
    private EditText mReplyEdit;
    private int mOffsetY;
    private int mLastVisibleItem;
    private int pageNo = 1;
    /**
     * Total comment count reported by the server, taken first from the detail response and then
     * from each comment page; the scroll listener compares it with the adapter's count.
     */
    private int mCount;
    /**
     * Bottom edge of the row whose reply button was tapped, paired with mDetailHeight so the
     * keyboard listener can work out how far to scroll that row into view.
     */
    private int mClickedBottom;
    private int mDetailHeight;
    private int mHeaderHeight;
    private String id;
    private Context mContext;
    private ImageView mScrollTop;
    private TopicDetailBean mTopicDetailBean;
    private boolean refreshHomeFlag; //返回刷新数据，主要是刷新点赞数、回复数


    /**
     * The loading dialog opened here is closed in both callbacks of the detail request. init must
     * run before requestTopicDetail, because the response is written into the adapter that init
     * creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        mContext = this;
        showLoadingDialog();
        init();
        requestTopicDetail();
        pullRefresh();
    }


    /**
     * 初始化数据
     */
    private void init() {
        // The topic id from the launching intent is used by the detail, comment-list and praise
        // requests.
        id = getIntent().getStringExtra("id");
        if (mTopTitle != null) {
            mTopTitle.setText(R.string.topic_detail);
        }
        mScrollTop = (ImageView) findViewById(R.id.iv_scroll_top);
        mRecyclerView = (WrapRecyclerView) findViewById(R.id.rv_reply);
        mReplyLayout = findViewById(R.id.ll_reply);
        mReplyEdit = (EditText) findViewById(R.id.et_reply);
        tvSend = (TextView) findViewById(R.id.tv_send);
        tvSend.setOnClickListener(this);
        mScrollTop.setOnClickListener(this);
        mLayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(getResources().getColor(R.color.gray_divider))
                .sizeResId(R.dimen.divider_normal)
                .build());
        mDetailAdapter = new TopicDetailAdapter(this);
        mRecyclerView.setAdapter(mDetailAdapter);
        // Row 0 is the detail, so comment rows start at position 1.
        mDetailAdapter.setOnReplyClickListener(new TopicDetailAdapter.OnReplyClickListener() {
            @Override
            public void onReplyClick(RecyclerView.ViewHolder holder, int position, View view) {
                switch (view.getId()) {
                    case R.id.tv_reply:
                        //评论 列表的位置信息
                        mDetailHeight = mRecyclerView.getHeight();
                        mClickedBottom = holder.itemView.getBottom();
                        mReplyEdit.requestFocus();
                        showInputMethod();
                        break;
                    case R.id.tv_like_count:
                        LeAnalytics.onEvent(TopicDetailActivity.this, "event_click_like_from_market_detail");
                        if (isLogin()) {
                            requestTopicPraise(holder);
                        } else {
                            setIntentWebViewActivity(true, "http://app.example/login");
                        }
                        break;
                }
            }
        });

        //软键盘弹起监听
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                mReplyLayout.invalidate();
                // Example: list height 1600 and tapped row bottom 1200 give a gap of 400; a 700
                // keyboard plus a 100 reply bar cover 800, so the list scrolls by 400 to lift the
                // row above the bar. Before any reply tap, both fields are 0, so the list scrolls
                // by the whole covered height.
                int gap = mDetailHeight - mClickedBottom;
                int coverHeight = height + mReplyLayout.getHeight();
                int offsetY = coverHeight - gap;
                mRecyclerView.scrollBy(0, offsetY);
            }

            @Override
            public void keyBoardHide(int height) {
                mReplyLayout.invalidate();
            }
        });

        //通过滑动recyclerview 状态 收起键盘
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false below lets the RecyclerView still handle the drag, so the list
                // scrolls while the keyboard closes.
                if (event.getAction() == MotionEvent.ACTION_MOVE && mReplyLayout.getVisibility() == View.VISIBLE) {
                    hideSoftKeyboard(mRecyclerView);
                }
                return false;
            }
        });

        boolean needShow = getIntent().getBooleanExtra("needShow", false);
        if (needShow) {
            mReplyEdit.requestFocus();
            showInputMethod();
        }

        mReplyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // setText here fires this watcher again. The second pass does nothing once
            // containsEmoji finds no emoji, and the cursor is moved to the end because replacing
            // the text would otherwise reset it.
            @Override
            public void afterTextChanged(Editable s) {
                if (EmojiUtil.containsEmoji(s.toString())) {
                    mReplyEdit.setText(EmojiUtil.filterEmoji(s.toString()));
                    Selection.setSelection(mReplyEdit.getText(), mReplyEdit.getText().length());
                    ToastUtil.show(mContext, R.string.not_support_emoji);
                }
            }
        });
    }

    private void pullRefresh() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //如果是最后一个view且滑动状态是向下滑动
                mLastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                AppLog.e("mCount====" + mCount + ",,,=" + mDetailAdapter.getCount());
                // Example: with 12 items, this fires once the last visible position reaches 10
                // while scrolling down. The isLoading check stops further requests until the
                // current one finishes; when the count test fails, footView is added instead.
                if (mLastVisibleItem >= mDetailAdapter.getItemCount() - 2 && dy > 0 &&
                        mCount + 1 > mDetailAdapter.getCount()) {
                    if (!mDetailAdapter.isLoading()) {
                        mDetailAdapter.setLoading(true);
                        // The current item count tells a further page from a reload, which
                        // passes 1.
                        requestTopicCommentList(mDetailAdapter.getItemCount());
                    }
                } else if (mLastVisibleItem >= mDetailAdapter.getItemCount() - 2 && dy > 0) {
                    mRecyclerView.addFooterView(footView);
                }
            }
        });
    }

    /**
     * 主题详情
     */
    private void requestTopicDetail() {
        HttpApi.requestTopicDetail(new IResponseCallback<TopicDetailBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(TopicDetailBean topicDetailBean) {
                dismissLoadingDialog();
                // Only a successful response with data is applied; otherwise the screen stays as
                // it is and only the dialog is closed.
                if (topicDetailBean != null && topicDetailBean.boolStatus && topicDetailBean.data != null) {
                    mTopicDetailBean = topicDetailBean;
                    mDetailAdapter.setData(topicDetailBean);
                    // The detail row, already shown empty, and the comments after it are all bound
                    // again.
                    mDetailAdapter.notifyDataSetChanged();
                    mCount = topicDetailBean.data.commentNum;
                    if (topicDetailBean.data.comments != null && topicDetailBean.data.comments.list != null &&
                            mCount < PAGE_SIZE && topicDetailBean.data.comments.list.size() > 0) { //数据小于每页显示的条数
                        mRecyclerView.addFooterView(footView);
                    } else {
                        pageNo++;
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                dismissLoadingDialog();
                netErrorDialog(e);
            }
        }, id, mToken);
    }

    @Override
    public void onClick(View v) {
        // Clicks are handled only when TimeUtil.isClick returns true.
        if (TimeUtil.isClick()) {
            if (v == tvSend) {
                LeAnalytics.onEvent(this, "event_send_reply_from_market_detail");
                if (isLogin()) {
                    requestTopicComment();
                } else {
                    setIntentWebViewActivity(true, "http://app.example/login");
                }
            } else if (v == mScrollTop) {
                LeAnalytics.onEvent(this, "event_click_scroll_top_from_active_detail");
                mRecyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * 评论主题
     */
    private void requestTopicComment() {
        // An empty reply shows a toast. If the detail has not loaded yet, nothing happens at all,
        // because the topic's own id from that response is sent with the comment.
        String editStr = mReplyEdit.getText().toString();
        if (TextUtils.isEmpty(editStr)) {
            ToastUtil.show(this, "评论不能为空");
        } else if (mTopicDetailBean != null) {
            hideSoftKeyboard(mRecyclerView);
            HttpApi.requestTopicComment(new IResponseCallback<BaseBean>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish(BaseBean baseBean) {
                    if (baseBean != null && baseBean.boolStatus) {
                        // After a successful post, paging restarts at page 1 and the local list is
                        // emptied, its rows reported removed, before the first page is requested again.
                        pageNo = 1;
                        // The range is reported before the list is cleared, because clearing first
                        // would make the size 0 and report nothing removed.
                        mDetailAdapter.notifyItemRangeRemoved(1, mDetailAdapter.commentList.size());
                        mDetailAdapter.commentList.clear();
                        mReplyEdit.setText("");
                        if (mTopicDetailBean != null) {
                            // The reply count is updated locally by one and written into the
                            // detail row's view if the adapter has kept it, instead of reloading
                            // the whole detail.
                            mTopicDetailBean.data.commentNum = mTopicDetailBean.data.commentNum + 1;
                            TextView replyTv = (TextView) mDetailAdapter.viewMap.get(TopicDetailAdapter.TAG_REPLY);
                            if (replyTv != null) {
                                replyTv.setText(mTopicDetailBean.data.commentNum + "");
                            }
                            refreshHomeFlag = true;
                        }
                        requestTopicCommentList(1);
                    }
                }

                @Override
                public void onError(Exception e) {
                    netErrorDialog(e);
                }
            }, mTopicDetailBean.data.id, mToken, editStr, "");
        }
    }

    /**
     * 获取主题评论列表
     */
    private void requestTopicCommentList(final int count) {
        // The request reads pageNo as it stands when it is built. Each full page therefore moves
        // it forward for the next call, and a post resets it to 1 first.
        HttpApi.requestTopicCommentList(new IResponseCallback<TopicCommentListBean>() {
            @Override
            public void onStart() {
                // The end footer is taken off as each page request starts and is added back only
                // when the result shows the list is complete.
                mRecyclerView.removeFooterView();
            }

            @Override
            public void onFinish(TopicCommentListBean topicCommentListBean) {
                // The loading flag is cleared before the data is checked, so an empty or failed
                // result still lets the next scroll start a request.
                if (mDetailAdapter.isLoading()) {
                    mDetailAdapter.setLoading(false);
                }
                if (topicCommentListBean != null && topicCommentListBean.boolStatus && topicCommentListBean.data != null &&
                        topicCommentListBean.data.list != null && topicCommentListBean.data.list.size() > 0) {
                    mDetailAdapter.setCommentList(topicCommentListBean);
                    AppLog.e("pull refresh ====" + count + ",,," + mDetailAdapter.commentList.size());
                    // The insert starts at the item count after setCommentList minus the number
                    // received. For example, 25 items after adding 10 gives positions 15 to 24.
                    mDetailAdapter.notifyItemRangeInserted(mDetailAdapter.getItemCount() - topicCommentListBean.data.list.size(),
                            topicCommentListBean.data.list.size());
                    mCount = topicCommentListBean.data.count;
                    if (count == 1) {
                        // Position 1 is the first comment after the detail row, so a reload
                        // scrolls to the newest list.
                        mRecyclerView.scrollToPosition(1);
                    }
                    // A first page shorter than PAGE_SIZE holds every comment, so the end is marked
                    // at once; otherwise a scroll marks it once nothing more is left to load.
                    if (mDetailAdapter.commentList.size() < PAGE_SIZE) { //数据小于每页显示的条数
                        mRecyclerView.addFooterView(footView);
                    } else {
                        pageNo++;
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                netErrorDialog(e);
                if (mDetailAdapter.isLoading()) {
                    mDetailAdapter.setLoading(false);
                }
            }
        }, id, PAGE_SIZE, pageNo);
    }

    /**
     * 点赞
     */
    private void requestTopicPraise(final RecyclerView.ViewHolder holder) {
        HttpApi.requestTopicPraise(new IResponseCallback<BaseBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(BaseBean baseBean) {
                if (baseBean != null && baseBean.boolStatus && mTopicDetailBean != null) {
                    // The like counter view comes from the adapter's viewMap and is updated in
                    // place with the local praise count plus one.
                    TextView count = (TextView) mDetailAdapter.viewMap.get(TopicDetailAdapter.TAG_LIKE);
                    mTopicDetailBean.data.praiseNum = mTopicDetailBean.data.praiseNum + 1;
                    count.setText(mTopicDetailBean.data.praiseNum + "");
                    Drawable drawable = ContextCompat.getDrawable(TopicDetailActivity.this, R.drawable.topic_like_count_select);
                    // setCompoundDrawables uses the drawable's own bounds, so they are set to its
                    // minimum size first; without them the icon would have empty bounds and not
                    // show.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    count.setCompoundDrawables(drawable, null, null, null);
                    refreshHomeFlag = true;
                }
            }

            @Override
            public void onError(Exception e) {
                netErrorDialog(e);
            }
        }, id, mToken);
    }


    @Override
    public void onBackClick(View view) {
        // The keyboard is closed before the screen is left, if it is open.
        if (isShowInputKeyboard()) {
            hideSoftKeyboard(view);
        }
        toBcakRefresh();
    }

    @Override
    public void onBackPressed() {
        // super is not called; toBcakRefresh sets the result and then finishes the activity
        // itself.
        toBcakRefresh();
    }

    /**
     * 回退时返回刷新标记
     */
    private void toBcakRefresh() {
        Intent intent = new Intent();
        intent.putExtra("refreshFlag", refreshHomeFlag);
        // The result code is always 1, and the caller reads "refreshFlag" to decide whether its
        // like and reply counts need reloading.
        setResult(1, intent);
        finish();
    }
}
