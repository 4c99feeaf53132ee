/*
 * Shows a paged vertical list of topics for the current community and device location, with tap
 * actions for detail, comments and likes. Loading starts in onViewCreated: when requestPermission
 * returns true, location starts and mHandler reloads the list once a fix arrives or location
 * stops, and onRequestPermissionsResult also starts location. requestNewTopicList clears the
 * adapter and resets pageNo to 1. requestTopicList appends whatever page pageNo names and advances
 * pageNo only after a full page. The scroll listener asks for the next page near the end or shows
 * the footer once the server count is reached. A detail screen returning refreshFlag, or a resume
 * after a login detour, triggers a full reload.
 */
package com.talmetro.ljlife.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.app.common.bean.BaseBean;
import com.app.common.http.IResponseCallback;
import com.app.common.util.LeAnalytics;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.TopicListBean;
import com.talmetro.ljlife.bean.TopicListItemBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.ui.activity.BaseActivity;
import com.talmetro.ljlife.ui.activity.TopicDetailActivity;
import com.talmetro.ljlife.ui.adapter.TopicAdapter;
import com.talmetro.ljlife.ui.view.HorizontalDividerItemDecoration;
import com.talmetro.ljlife.ui.view.WrapContentLinearLayoutManager;
import com.talmetro.ljlife.ui.view.WrapRecyclerView;
import com.talmetro.ljlife.util.MapUtil;

import java.util.List;

/**
 * 帖子的Fragment
 */
public class TopicFragment extends BaseFragment {
    private TopicAdapter mTopicAdapter;

    private WrapRecyclerView mRecyclerView;
    //布局管理器
    private WrapContentLinearLayoutManager mLayoutManager;
    //最后一个可见item的位置
    private int mLastVisibleItem;
    /**
     * Request code for the location permission, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION = 1;

    /**
     * Set when a like tap sends a logged-out user to the login page. onResume then reloads the
     * list.
     */
    private boolean needRefeshFlag;

    /**
     * Empty-state view that setGone shows in place of the swipe layout.
     */
    private View mSearchNull;

    /**
     * mCount is the server's topic total. pageNo is the next page to request, starting at 1.
     */
    private int mCount, pageNo = 1;
    /**
     * Last page of topics received, kept after onFinish returns.
     */
    private List<TopicListItemBean> list = null;

    // 处理定位信息
    Handler mHandler = new Handler() {
        // Because dispatchMessage itself is overridden, posted Runnables and handleMessage are
        // bypassed, and only the what codes below have any effect.
        @Override
        public void dispatchMessage(Message msg) {
            // MSG_LOCATION_FINISH carries an AMapLocation and reloads the list only when the error
            // code is 0. MSG_LOCATION_STOP reloads without any location check.
            switch (msg.what) {
                case MapUtil.MSG_LOCATION_FINISH:
                    AMapLocation loc = (AMapLocation) msg.obj;
                    if (loc != null && loc.getErrorCode() == 0) {
                        requestNewTopicList();
                    }
                    break;
                case MapUtil.MSG_LOCATION_STOP:
                    requestNewTopicList();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = createView(inflater, container, savedInstanceState, R.layout.fragment_topic);
        mRecyclerView = (WrapRecyclerView) mFragmentView.findViewById(R.id.rv_topic);
        mSearchNull = mFragmentView.findViewById(R.id.lyt_null);
        return mFragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActivity) getActivity()).showLoadingDialog();
        // Location starts here only when requestPermission returns true. Otherwise the permission
        // result callback starts it. The loading dialog shown above is dismissed by
        // requestTopicList's onFinish or onError.
        if (requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_LOCATION)) {
            LjshApplication.get().startLocation(mHandler);
        }
        init();
    }

    private void init() {
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LeAnalytics.onEvent(getActivity(), "event_refresh_market_list");
                // Turned on so requestTopicList's callbacks can turn it off.
                mSwipeLayout.setRefreshing(true);
                requestNewTopicList();
            }
        });
        mLayoutManager = new WrapContentLinearLayoutManager(
                TopicFragment.this.getActivity(), LinearLayoutManager.VERTICAL, false);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(getResources().getColor(R.color.gray_divider))
                .sizeResId(R.dimen.divider_higher)
                .build());
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mTopicAdapter = new TopicAdapter(getActivity());
        mRecyclerView.setAdapter(mTopicAdapter);
        mTopicAdapter.setOnItemClickListener(new TopicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(TopicAdapter.TopicHolder holder, int position, View view) {
                switch (view.getId()) {
                    case R.id.topic_item:
                        LeAnalytics.onEvent(TopicFragment.this.getActivity(),
                                "event_click_market_list_item");
                        Intent intent = new Intent(TopicFragment.this.getActivity(), TopicDetailActivity.class);
                        intent.putExtra("id", mTopicAdapter.mData.get(position).id);
                        // Request code 1 is the one onActivityResult checks for a refreshFlag
                        // reload.
                        getRootFragment().startActivityForResult(intent, 1);
                        break;
                    case R.id.tv_comment_count:
                        LeAnalytics.onEvent(TopicFragment.this.getActivity(),
                                "event_click_reply_from_market");
                        Intent intentComment = new Intent(TopicFragment.this.getActivity(), TopicDetailActivity.class);
                        intentComment.putExtra("id", mTopicAdapter.mData.get(position).id);
                        // needShow marks the comment-count tap, unlike a plain item tap, which
                        // opens the same activity without it.
                        intentComment.putExtra("needShow", true);
                        getRootFragment().startActivityForResult(intentComment, 1);
                        break;
                    case R.id.tv_like_count:
                        //判断登录
                        LeAnalytics.onEvent(TopicFragment.this.getActivity(),
                                "event_click_like_from_market");
                        if (isLogin()) {
                            // The same bean is passed on so a successful like can update it in
                            // place and rebind this row.
                            TopicListItemBean topicListItemBean = mTopicAdapter.mData.get(position);
                            requestTopicPraise(topicListItemBean, position);
                        } else {
                            // onResume reloads the list after the login detour, so like states
                            // reflect the signed-in user.
                            needRefeshFlag = true;
                            ((BaseActivity) getActivity()).setIntentWebViewActivity(true, "http://app.example/login");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        //增加滑动监听事件
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //最后一个可见的item位置达到适配器中item总数-2时，才会加载更多
                mLastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                if (mLastVisibleItem >= mTopicAdapter.getItemCount() - 2 && dy > 0) {
                    // More remain on the server, so the next page is fetched. Otherwise the footer
                    // marks the end.
                    if (mCount > mTopicAdapter.getCount()) {
                        if (!mTopicAdapter.isLoading()) {
                            // The footer is removed while loading. onFinish adds it back if the
                            // page comes back short.
                            mRecyclerView.removeFooterView();
                            mTopicAdapter.setLoading(true);
                            requestTopicList();
                        }
                    } else {
                        mRecyclerView.addFooterView(footView);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefeshFlag) {
            // Reloads from page 1 after a login detour.
            requestNewTopicList();
        }
    }

    public void requestNewTopicList() {
        pageNo = 1;
        // Removal is notified with the size before clearing. For example, 30 items removes
        // positions 0 to 29.
        mTopicAdapter.notifyItemRangeRemoved(0, mTopicAdapter.mData.size());
        mTopicAdapter.mData.clear();
        // A fresh list starts without the end-of-list footer.
        mRecyclerView.removeFooterView();
        requestTopicList();
    }

    private void setVisibile() {
        mSwipeLayout.setVisibility(View.VISIBLE);
        mSearchNull.setVisibility(View.GONE);
    }

    private void setGone() {
        mSwipeLayout.setVisibility(View.GONE);
        mSearchNull.setVisibility(View.VISIBLE);
    }

    private void requestTopicList() {
        // Longitude and latitude are read from the application when the request is built, so a fix
        // received earlier is included.
        HttpApi.requestTopicList(new IResponseCallback<TopicListBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(TopicListBean topicListBean) {
                // Responses that arrive after the fragment is detached are dropped.
                if (getActivity() == null) {
                    return;
                }
                ((BaseActivity) getActivity()).dismissLoadingDialog();
                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
                mTopicAdapter.setLoading(false);
                // A successful response with a list shows the list area even when the page is
                // empty.
                if (topicListBean != null && topicListBean.boolStatus && topicListBean.data != null && topicListBean.data.list != null) {
                    setVisibile();
                    mCount = topicListBean.data.count;

                    list = topicListBean.data.list;
                    if (list != null && list.size() > 0) {
                        int start = mTopicAdapter.mData.size();
                        mTopicAdapter.addData(list);
                        mTopicAdapter.notifyItemRangeInserted(start, list.size());

                        // A short page is the last one: the footer is added and pageNo stays. A
                        // full page advances pageNo. For example, with PAGE_SIZE 10, ten items
                        // move pageNo from 1 to 2, while four items add the footer.
                        if (list.size() < PAGE_SIZE) {
                            mRecyclerView.addFooterView(footView);
                        } else {
                            pageNo += 1;
                        }
                    }
                } else {
                    // A failed or empty response hides the list only on page 1. Later pages leave
                    // the loaded items in place.
                    if (pageNo == 1)
                        setGone();
                }
            }

            @Override
            public void onError(Exception e) {
                if (getActivity() == null) {
                    return;
                }
                ((BaseActivity) getActivity()).dismissLoadingDialog();
                // Any network error swaps in the empty view, even when pages are already loaded.
                setGone();
                ((BaseActivity) getActivity()).netErrorDialog(e);
                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
                mTopicAdapter.setLoading(false);
            }
        }, LjshApplication.get().getLon(),
                LjshApplication.get().getLat(),
                mCommunityId,
                mToken,
                PAGE_SIZE,
                pageNo);
    }

    private void requestTopicPraise(final TopicListItemBean topicListItemBean, final int position) {
        HttpApi.requestTopicPraise(new IResponseCallback<BaseBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(BaseBean baseBean) {
                if (baseBean != null && baseBean.boolStatus) {
                    // Local like state changes only after the server reports success. The count is
                    // not re-read from the server.
                    topicListItemBean.praiseFlag = true;
                    topicListItemBean.praiseNum += 1;
                    mTopicAdapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onError(Exception e) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).netErrorDialog(e);
                }
            }
        }, topicListItemBean.id, mToken);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result code 1 and a non-null intent is considered.
        if (requestCode == 1 && resultCode == 1 && null != data) {
            boolean refreshFlag = data.getBooleanExtra("refreshFlag", false);
            if (refreshFlag) {
                requestNewTopicList();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION: {
                // Location starts for REQUEST_LOCATION without reading grantResults.
                LjshApplication.get().startLocation(mHandler);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
