/*
 * Shows one activity's detail and its paged comments in a recycler list, and handles replying,
 * applying, calling and sharing. onCreate reads activeId from the intent. Only when it is present
 * does it bind views and fetch the detail, whose result fills the adapter and sets the first
 * comment page, the total comment count and the share text. Scrolling near the end asks for
 * further comment pages through requestTopicCommentList, with pageNo and the adapter's loading
 * flag shared across the callbacks; a posted reply resets pageNo to 1 and reloads. Adapter button
 * clicks lead to the apply dialog, the dialer or the share dialog, and Weibo and QQ share results
 * come back through onNewIntent/onResponse and onActivityResult.
 */
package com.talmetro.ljlife.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.Toast;

import com.app.common.bean.BaseBean;
import com.app.common.http.IResponseCallback;
import com.app.common.util.AppLog;
import com.app.common.util.EmojiUtil;
import com.app.common.util.LeAnalytics;
import com.app.common.util.TimeUtil;
import com.app.common.util.ToastUtil;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.ActiveDetailBean;
import com.talmetro.ljlife.bean.TopicCommentListBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.listener.BaseUiListener;
import com.talmetro.ljlife.ui.SoftKeyBoardListener;
import com.talmetro.ljlife.ui.adapter.ActDetailAdapter1;
import com.talmetro.ljlife.ui.dialog.ActApplyDialog;
import com.talmetro.ljlife.ui.view.HorizontalDividerItemDecoration;
import com.talmetro.ljlife.ui.view.WrapContentLinearLayoutManager;
import com.talmetro.ljlife.ui.view.WrapRecyclerView;
import com.talmetro.ljlife.util.wx.WXShare;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.Tencent;

/**
 * The class is the click listener for its own views, the adapter buttons, the share dialog and the
 * apply dialog, and also the Weibo response handler, so all of those events land on this one
 * instance.
 */
public class ActDetailActivity extends BaseActivity implements View.OnClickListener,
        ActDetailAdapter1.OnClickListener,
        WXShare.OnDialogClickListener,
        ActApplyDialog.OnClickCallBack,
        IWeiboHandler.Response {
    private WrapRecyclerView mRecyclerView;
    private ActDetailAdapter1 mDetailAdapter;
    private View mReplyLayout;
    private EditText mReplyEdit;
    private TextView tvSend;
    /**
     * Id read from the launch intent; the detail, comment list, reply and apply requests all send
     * it.
     */
    private String activeId;
    /**
     * Next comment page to ask for. It starts at 1, becomes 2 once the detail loads, grows by one
     * per non-empty comment page, and returns to 1 after a reply is posted.
     */
    private int pageNo = 1;
    private Context mContext;
    private WrapContentLinearLayoutManager mLayoutManager;
    private ImageView mScrollTop;
    /**
     * Height of the list as read in init; keyBoardShow subtracts it from the covered height to
     * decide how far to scroll.
     */
    private int mDetailHeight;
    private String mActPhoneNum;
    private String shareTitle;
    private String shareContent;
    private ActApplyDialog mDialog;
    /**
     * The apply button passed to onClickView, kept so callBack can mark it as applied once the
     * server accepts.
     */
    private View applyView;
    private int mLastVisibleItem;
    /**
     * Total comment count reported by the server, first from the detail and then from each comment
     * page; the scroll listener compares it with what the adapter holds to decide whether more
     * pages exist.
     */
    private int mCount;
    private IWeiboShareAPI mWeiboShareAPI=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        setContentView(R.layout.activity_act_detail);
        Intent intent = getIntent();
        if (intent != null) {
            activeId = intent.getStringExtra("activeId");
        }
        // Without an id no views are bound and nothing is requested, yet the Weibo API below is
        // still set up.
        if (!TextUtils.isEmpty(activeId)) {
            showLoadingDialog();
            init();
            requestDetail();
        }
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();  // 将应用注册到微博客户端
        // On recreation the launch intent may carry a Weibo share result, so it is passed on to
        // onResponse here as well.
        if (savedInstanceState != null) {
            if (mWeiboShareAPI != null) {
                mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The Weibo client returns to this activity with a new intent; handing it to the API
        // delivers the result to onResponse.
        super.onNewIntent(intent);
        if(mWeiboShareAPI!=null){
            mWeiboShareAPI.handleWeiboResponse(intent,this);
        }
    }

    private void init() {
        if (mTopTitle != null) {
            mTopTitle.setText(R.string.topic_detail);
        }
        mRecyclerView = (WrapRecyclerView) findViewById(R.id.rv_reply);
        mReplyLayout = findViewById(R.id.ll_reply);
        mReplyEdit = (EditText) findViewById(R.id.et_reply);
        tvSend = (TextView) findViewById(R.id.tv_send);
        mScrollTop = (ImageView) findViewById(R.id.iv_scroll_top);
        // Read once here; later keyboard events use this value as it stood at this point.
        mDetailHeight = mRecyclerView.getHeight();
        mDetailAdapter = new ActDetailAdapter1(mContext);
        mDetailAdapter.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        mScrollTop.setOnClickListener(this);
        mLayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(getResources().getColor(R.color.gray_divider)).sizeResId(R.dimen.divider_normal).build());
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                tvSend.setVisibility(View.VISIBLE);
                mReplyLayout.invalidate();
                // Scrolls by the keyboard height plus the reply bar height minus mDetailHeight;
                // for example, a 600 px keyboard, a 100 px bar and a stored height of 500 scroll
                // the list 200 px.
                int coverHeight = height + mReplyLayout.getHeight();
                mRecyclerView.scrollBy(0, (coverHeight - mDetailHeight));
            }

            @Override
            public void keyBoardHide(int height) {
                // Hiding the keyboard hides the send button again, so send can only be tapped
                // while typing.
                tvSend.setVisibility(View.GONE);
                mReplyLayout.invalidate();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mLastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                // Loads more only while scrolling down (dy > 0) with the last visible position
                // within the final two items; with 12 items, a last visible position of 10 or 11
                // qualifies.
                if (mLastVisibleItem > 0 && mLastVisibleItem >= mDetailAdapter.getItemCount() - 2 && dy > 0) {
                    // Another page is requested while the server total plus one exceeds the
                    // adapter's getCount(); for example, mCount 25 against 20 held gives 26 > 20.
                    // Otherwise the end footer is shown.
                    if (mCount + 1 > mDetailAdapter.getCount()) {
                        // The loading flag blocks a second request while one is in flight; both
                        // callbacks of requestTopicCommentList clear it.
                        if (!mDetailAdapter.isLoading()) {
                            mDetailAdapter.setLoading(true);
                            // The argument tells a further page from a reload (1); the page requested
                            // is always pageNo.
                            requestTopicCommentList(mDetailAdapter.getItemCount());
                        }
                    } else {
                        mRecyclerView.addFooterView(footView);
                    }
                }
            }
        });

        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A drag on the list while the reply bar is visible closes the keyboard; returning
                // false still lets the RecyclerView handle the event and scroll.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (mReplyLayout.getVisibility() == View.VISIBLE) {
                        hideSoftKeyboard(mRecyclerView);
                    }
                }
                return false;
            }
        });

        mReplyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //过滤表情
                if (EmojiUtil.containsEmoji(s.toString())) {
                    // Setting the text here runs this watcher again; the filtered text holds no
                    // emoji, so the second pass stops.
                    mReplyEdit.setText(EmojiUtil.filterEmoji(s.toString()));
                    // setText puts the caret at the start, so it is moved to the end to let typing
                    // continue after the filtered text.
                    Selection.setSelection(mReplyEdit.getText(), mReplyEdit.getText().length());
                    ToastUtil.show(mContext, R.string.not_support_emoji);
                }
            }
        });

    }

    private void requestDetail() {
        HttpApi.requestActiveDetail(activeId, mToken, new IResponseCallback<ActiveDetailBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(ActiveDetailBean activeDetailBean) {
                // The loading dialog shown in onCreate is dismissed on both finish and error.
                dismissLoadingDialog();
                // A null or failed result leaves the list without an adapter.
                if (activeDetailBean == null || !activeDetailBean.boolStatus) {
                    return;
                }
                if (activeDetailBean != null && activeDetailBean.boolStatus && activeDetailBean.data != null) {
                    mDetailAdapter.setData(activeDetailBean);
                    // The adapter is attached only after its data is set.
                    mRecyclerView.setAdapter(mDetailAdapter);
                    mActPhoneNum = activeDetailBean.data.activityMobile;
                    mCount = activeDetailBean.data.commentNum;
                    shareTitle = activeDetailBean.data.activityTitle;
                    shareContent = activeDetailBean.data.activityContent;
                    // Longer share text keeps only its first 19 characters; 30 characters become
                    // 19, while exactly 20 stay whole.
                    if(!TextUtils.isEmpty(shareContent) && shareContent.length() >20){
                        shareContent = shareContent.substring(0, 19);
                    }
                    // The first comment page arrives with the detail; fewer than PAGE_SIZE
                    // comments means there are no further pages, so the end footer is shown.
                    if (activeDetailBean.data.comments != null
                            && activeDetailBean.data.comments.list != null
                            && activeDetailBean.data.comments.list.size() < PAGE_SIZE) {
                        mRecyclerView.addFooterView(footView);
                    }
                    // Since the detail carried page 1, the next comment request asks for page 2.
                    pageNo += 1;
                }
            }

            @Override
            public void onError(Exception e) {
                dismissLoadingDialog();
                netErrorDialog(e);
            }
        });
    }

    private void requestActComment() {
        // The keyboard is hidden before the check, so even empty input closes it.
        hideSoftKeyboard(mRecyclerView);
        String editStr = mReplyEdit.getText().toString();
        if (TextUtils.isEmpty(editStr)) {
            ToastUtil.show(this, "评论不能为空");
        } else {
            HttpApi.requestActComment(new IResponseCallback<BaseBean>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish(BaseBean baseBean) {
                    if (baseBean != null && baseBean.boolStatus) {
                        pageNo = 1;
                        // The removal is announced before clear because its count comes from the
                        // list's current size; positions start at 1, leaving position 0 untouched.
                        mDetailAdapter.notifyItemRangeRemoved(1, mDetailAdapter.commentList.size());
                        mDetailAdapter.commentList.clear();
                        mReplyEdit.setText("");
                        // pageNo is 1 here, so the reload counts as a reload in
                        // requestTopicCommentList and scrolls to position 1 on success.
                        requestTopicCommentList(pageNo);
                    }
                }

                @Override
                public void onError(Exception e) {
                    netErrorDialog(e);
                }
            }, activeId, mToken, editStr, "");
        }
    }

    private void requestTopicCommentList(final int count) {
        HttpApi.requestActCommentList(new IResponseCallback<TopicCommentListBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(TopicCommentListBean topicCommentListBean) {
                // The flag is cleared whether or not the page has data, so scrolling can trigger a
                // request again.
                if (mDetailAdapter.isLoading()) {
                    mDetailAdapter.setLoading(false);
                }
                // An empty or failed page changes nothing else and does not advance pageNo, so the
                // next attempt asks for the same page.
                if (topicCommentListBean != null && topicCommentListBean.boolStatus &&
                        topicCommentListBean.data != null && topicCommentListBean.data.list != null && topicCommentListBean.data.list.size() > 0) {
                    mDetailAdapter.setCommentList(topicCommentListBean);
                    AppLog.e("pull refresh ====" + count + ",,," + mDetailAdapter.commentList.size());
                    // Refreshes the comment count text in the adapter's header view with the
                    // server total.
                    mDetailAdapter.commentMap.get(ActDetailAdapter1.TAG_COMMENT).setText(String.format(mContext.getString(R.string.reply_act_count), topicCommentListBean.data.count));
                    // The new rows are taken as the last list.size() positions; for example, 22
                    // items after adding a 10-comment page announce 10 insertions starting at 12.
                    mDetailAdapter.notifyItemRangeInserted(mDetailAdapter.getItemCount() - topicCommentListBean.data.list.size(),
                            topicCommentListBean.data.list.size());
                    mCount = topicCommentListBean.data.count;
                    // A reload from page 1 scrolls back to position 1; further pages stay where they are.
                    if (count == 1) {
                        mRecyclerView.scrollToPosition(1);
                    }
                    if (mDetailAdapter.commentList.size() < PAGE_SIZE) {
                        mRecyclerView.addFooterView(footView);
                    }

                    pageNo += 1;
                }
            }

            @Override
            public void onError(Exception e) {
                netErrorDialog(e);
                if (mDetailAdapter.isLoading()) {
                    mDetailAdapter.setLoading(false);
                }
            }
        }, activeId, PAGE_SIZE, pageNo);
    }

    private void requestActApply() {
        // The dialog is created on first use, and later uses call showDialog on the kept instance;
        // either way it is set to ask about the phone number and given this activity as its
        // callback.
        if (mDialog == null) {
            mDialog = new ActApplyDialog(this);
        } else {
            mDialog.showDialog();
        }
        mDialog.setApplyType(mDialog.APPLY_TEL_IS, null);
        mDialog.OnClickCallBack(this);
    }

    @Override
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.tv_act_apply:
                LeAnalytics.onEvent(this,"event_click_apply_active");
                // The tag must hold a Boolean, true once applied; callBack sets it to true after a
                // successful apply.
                boolean isApply = (boolean) view.getTag();
                if (isApply) {
                    ToastUtil.show(this, R.string.already_apply);
                } else {
                    applyView = view;
                    requestActApply();
                }
                break;
            case R.id.tv_act_call:
                LeAnalytics.onEvent(this,"event_call_active_phone");
                // ACTION_DIAL opens the dialer with the activity's number from the detail filled
                // in, without placing the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mActPhoneNum)); // 打电话
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //切换Activity调用系统拨号器
                startActivity(intent);
                break;
            case R.id.tv_act_share:
                LeAnalytics.onEvent(this,"event_share_active");
                // The chosen target comes back through onDialogClick.
                WXShare.dialog(this, this);
                break;
        }
    }

    @Override
    public void onDialogClick(int which) {
        // All five targets share the same download page address and the share text taken from the
        // detail; only the two WeChat ones log an analytics event.
        switch (which) {
            case WXShare.SHARE_WEIXIN_FRIEND:
                LeAnalytics.onEvent(this,"event_share_to_weixin");
                WXShare.share(this, WXShare.SHARE_WEIXIN_FRIEND, "http://share.example/static/appDownload/download.html", shareTitle, shareContent, R.drawable.icon_wx);
                break;
            case WXShare.SHARE_WEIXIN_CIRCLE:
                LeAnalytics.onEvent(this,"event_share_to_moments");
                WXShare.share(this, WXShare.SHARE_WEIXIN_CIRCLE, "http://share.example/static/appDownload/download.html", shareTitle, shareContent, R.drawable.icon_wx);
                break;
            case WXShare.SHARE_QQ:
                WXShare.shareToQQ(this, "http://share.example/static/appDownload/download.html", shareTitle, shareContent);
                break;
            case WXShare.SHARE_QQZONE:
                WXShare.shareToQQZone(this, "http://share.example/static/appDownload/download.html", shareTitle, shareContent);
                break;
            case WXShare.SHARE_WEIBO:
                // Weibo sharing uses the API registered in onCreate, and its outcome arrives in
                // onResponse.
                WXShare.shareToWeiBo(mWeiboShareAPI,this, "http://share.example/static/appDownload/download.html", shareTitle, shareContent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ and QQ Zone share results return as an activity result; passing them to the Tencent
        // SDK routes them to a BaseUiListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
    }

    @Override
    public void onClick(View v) {
        // Both clicks are ignored unless TimeUtil.isClick() returns true.
        if (TimeUtil.isClick()) {
            if (v == tvSend) {
                LeAnalytics.onEvent(this,"event_send_reply_from_active_detail");
                if (isLogin()) {
                    requestActComment();
                } else {
                    // Without a login, the user is sent to the login page in a web view instead of
                    // posting.
                    setIntentWebViewActivity(true, "http://share.example/login");
                }
            } else if (v == mScrollTop) {
                LeAnalytics.onEvent(this,"event_scroll_top_from_market_detail");
                mRecyclerView.scrollToPosition(0);
            }
        }
    }


    @Override
    public void callBack(boolean confirmed) {
        // A declined dialog sends nothing.
        if (!confirmed) {
            return;
        }
        HttpApi.requestApplyActive(activeId, mToken, mMobile, new IResponseCallback<BaseBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(BaseBean baseBean) {
                // The dialog is reopened to show the outcome: success, or failure with the
                // server's message when there is one.
                mDialog.showDialog();

                if (baseBean != null && baseBean.boolStatus) {
                    mDialog.setApplyType(mDialog.APPLY_SUCCESS, null);
                    if (applyView != null) {
                        ((TextView) applyView).setText(R.string.already_apply);
                        setTextDrawable(R.drawable.icon_act_already_apply, (TextView) applyView);
                        // A true tag makes later taps on the button only show the already-applied
                        // toast.
                        applyView.setTag(true);
                    }
                } else {
                    mDialog.setApplyType(mDialog.APPLY_FAILE, baseBean != null ? baseBean.message : null);
                }
            }

            @Override
            public void onError(Exception e) {
                netErrorDialog(e);
            }
        });
    }

    private void setTextDrawable(int id, TextView tv) {
        Drawable drawable = mContext.getResources().getDrawable(id);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without them nothing would show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置边界
        tv.setCompoundDrawables(drawable, null, null, null);//画在左边

    }

    @Override
    public void onBackClick(View view) {
        // The keyboard is hidden before finishing.
        if (isShowInputKeyboard()) {
            hideSoftKeyboard(view);
        }
        toBcakRefresh();
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path and finishes without calling super.
        toBcakRefresh();
    }

    private void toBcakRefresh() {
        finish();
    }
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Codes other than the three listed show nothing.
        if (baseResp!= null) {
            // 0: success, 1: cancelled, 2: failed
            switch (baseResp.errCode) {
                case 0:
                    Toast.makeText(this, "成功", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(this, "取消", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(this, "失败" + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
