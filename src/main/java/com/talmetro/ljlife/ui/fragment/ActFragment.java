/*
 * Shows a paged list of activities near the user's stored longitude and latitude, and opens
 * ActActivity details when a row is tapped. Page 1 is loaded when the view is created and again on
 * swipe-to-refresh. A further page is requested when a downward scroll brings the last visible row
 * within two of the end. Every response goes through getActListData, which stores it in listBean
 * and posts the request type to MyHandler. MyHandler then merges the rows into the adapter and
 * advances currentPageNo. The adapter's loading flag, the server total in mCount and the footer
 * view together decide whether more pages are fetched.
 */
package com.talmetro.ljlife.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.common.http.IResponseCallback;
import com.app.common.util.LeAnalytics;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.ActiveDataBean;
import com.talmetro.ljlife.bean.ActiveListBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.ui.activity.ActDetailActivity;
import com.talmetro.ljlife.ui.activity.BaseActivity;
import com.talmetro.ljlife.ui.adapter.ActAdapter;
import com.talmetro.ljlife.ui.view.HorizontalDividerItemDecoration;
import com.talmetro.ljlife.ui.view.WrapContentLinearLayoutManager;
import com.talmetro.ljlife.ui.view.WrapRecyclerView;

import java.util.ArrayList;

public class ActFragment extends BaseFragment {

    /**
     * Page number the next request asks for. It starts at 1 and is advanced only in MyHandler
     * after a non-empty page arrives, so a failed or empty page is asked for again next time.
     */
    public int currentPageNo;
    /**
     * The three TYPE values double as Message.what codes sent to MyHandler, and they select how
     * the returned page is merged into the adapter.
     */
    public static final int TYPE_INIT = 1;
    private static final int TYPE_REFRESH = 2;
    private static final int TYPE_MORE = 3;

    private MyHandler mHandler;
    private WrapContentLinearLayoutManager mLayoutManager;
    private int mLastVisibleItem;

    private WrapRecyclerView mRecyclerView;
    /**
     * Latest accepted response. MyHandler reads the rows from here when the message is handled,
     * because the message itself carries no data, so this must be set before sendEmptyMessage.
     */
    private ActiveListBean listBean;
    private View mSearchNull;
    private ActAdapter mActAdapter;
    /**
     * Total item count reported by the server. It is compared with the adapter's count to decide
     * whether another page exists.
     */
    private int mCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = createView(inflater, container, savedInstanceState, R.layout.fragment_act);
        mRecyclerView = (WrapRecyclerView) mFragmentView.findViewById(R.id.rv_act);
        mSearchNull = mFragmentView.findViewById(R.id.lyt_null);
        return mFragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The super call assigns mSwipeLayout and footView, which init and the scroll listener
        // use, so it must run before init.
        super.onViewCreated(view, savedInstanceState);
        // The handler must exist before any response arrives, because onFinish posts to it.
        // Created here with the no-argument constructor, it runs on the main thread's looper.
        mHandler = new MyHandler();
        ((BaseActivity) getActivity()).showLoadingDialog();
        init();
    }

    private void init() {
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LeAnalytics.onEvent(getActivity(), "event_refresh_active_list");
                requestNewActList();
            }
        });
        mLayoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        HorizontalDividerItemDecoration.Builder builder = new HorizontalDividerItemDecoration.Builder(getActivity());
        mRecyclerView.addItemDecoration(builder.color(getResources().getColor(R.color.gray_divider))
                .sizeResId(R.dimen.divider_higher).build());
        mActAdapter = new ActAdapter(LjshApplication.get());
        mRecyclerView.setAdapter(mActAdapter);

        // Page 1 is requested as TYPE_INIT, so an empty first page leads to the empty view in
        // MyHandler.
        currentPageNo = 1;
        getActListData(TYPE_INIT, currentPageNo);
        //条目点击事件处理
        mActAdapter.setOnItemClickListener(new ActAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ActiveDataBean.ActiveBean bean, int position) {
                LeAnalytics.onEvent(getActivity(), "event_click_active_list_item");
                Intent intent = new Intent(getActivity(), ActDetailActivity.class);
                intent.putExtra("activeId", bean.id);
                startActivity(intent);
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
                mLastVisibleItem = mLayoutManager.findLastVisibleItemPosition();//获取最后一个可见item的位置
                // Example: with 12 adapter items, loading is considered once position 10 or 11 is
                // the last visible row, and only while scrolling down (dy > 0), not on upward
                // scrolls.
                if (mLastVisibleItem >= mActAdapter.getItemCount() - 2 && dy > 0) {
                    // More pages remain only while the server total exceeds the adapter's count.
                    // For example, 25 > 20 loads another page, while 20 of 20 shows the end footer
                    // instead.
                    if (mCount > mActAdapter.getCount()) {
                        // The loading flag stops a second page request while one is pending. It is
                        // cleared when the page's response or error comes back.
                        if (!mActAdapter.isLoading()) {
                            mActAdapter.setLoading(true);
                            mRecyclerView.removeFooterView();
                            loadMore();
                        }
                    } else {
                        mRecyclerView.addFooterView(footView);
                    }
                }
            }
        });
    }

    //刷新获取到的数据
    public void requestNewActList() {
        // Refresh starts over at page 1. The adapter's list and the end footer are cleared, so the
        // new first page is not appended to old rows.
        currentPageNo = 1;
        mActAdapter.notifyItemRangeRemoved(0, mActAdapter.mDatas.size());
        mActAdapter.mDatas.clear();
        //移除footView
        mRecyclerView.removeFooterView();
        getActListData(TYPE_REFRESH, currentPageNo);
    }

    private void setVisibile() {
        mSwipeLayout.setVisibility(View.VISIBLE);
        mSearchNull.setVisibility(View.GONE);
    }

    private void setGone() {
        mSwipeLayout.setVisibility(View.GONE);
        mSearchNull.setVisibility(View.VISIBLE);
    }

    /**
     * The type is forwarded unchanged as the handler message code. The pageNo is used here only to
     * decide whether a rejected response should show the empty view. PAGE_SIZE comes from
     * BaseFragment (10).
     */
    private void getActListData(final int type, final int pageNo) {
        HttpApi.requestActiveList(LjshApplication.get().getLon(), LjshApplication.get().getLat(), PAGE_SIZE, pageNo,
                new IResponseCallback<ActiveListBean>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish(ActiveListBean activeListBean) {
                        // A null activity means the fragment is detached by the time the response
                        // arrives. Returning here avoids touching views and casting a null
                        // activity.
                        if (getActivity() == null) {
                            return;
                        }
                        mActAdapter.setLoading(false);
                        ((BaseActivity) getActivity()).dismissLoadingDialog();
                        if (mSwipeLayout.isRefreshing()) {
                            mSwipeLayout.setRefreshing(false);
                        }
                        // A response is accepted only when it is non-null, boolStatus is true and
                        // it contains a row list (which may still be empty).
                        if (activeListBean != null && activeListBean.boolStatus && activeListBean.data != null
                                && activeListBean.data.list != null) {
                            setVisibile();
                            mCount = activeListBean.data.count;
                            listBean = activeListBean;
                            mHandler.sendEmptyMessage(type);
                            // A short page is the last one. For example, 7 rows against a
                            // PAGE_SIZE of 10 adds the end footer straight away.
                            if (activeListBean.data.list.size() < PAGE_SIZE) {
                                mRecyclerView.addFooterView(footView);
                            }
                        } else {
                            // A rejected response hides the list only on the first page. On later
                            // pages the rows already shown stay visible.
                            if (pageNo == 1) {
                                setGone();
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (getActivity() == null) {
                            return;
                        }
                        mActAdapter.setLoading(false);
                        ((BaseActivity) getActivity()).dismissLoadingDialog();
                        // Unlike a rejected response, a network error shows the empty view
                        // whatever page was being loaded.
                        setGone();
                        ((BaseActivity) getActivity()).netErrorDialog(e);
                        if (mSwipeLayout.isRefreshing()) {
                            mSwipeLayout.setRefreshing(false);
                        }
                    }
                });
    }

    //加载更多数据
    private void loadMore() {
        // No increment is needed here: currentPageNo already names the next page, because
        // MyHandler advances it after each non-empty page.
        getActListData(TYPE_MORE, currentPageNo);
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Rows are taken from listBean at handling time, which holds the latest response
            // stored by getActListData.
            final ArrayList<ActiveDataBean.ActiveBean> data = listBean.data.list;
            super.handleMessage(msg);
            switch (msg.what) {
                case TYPE_INIT:
                    if (data != null && data.size() > 0) {
                        // Only TYPE_REFRESH passes true as addData's second argument; the other
                        // two types pass false.
                        mActAdapter.addData(data, false);
                        mActAdapter.notifyItemRangeChanged(0, listBean.data.list.size());
                        currentPageNo++;
                    } else {
                        // An empty first page replaces the list with the empty view.
                        setGone();
                    }
                    break;
                case TYPE_REFRESH:
                    if (data != null && !data.isEmpty()) {
                        mActAdapter.addData(listBean.data.list, true);
                        mActAdapter.notifyItemRangeChanged(0, listBean.data.list.size());
                        currentPageNo++;
                    }
                    break;
                case TYPE_MORE:
                    if (data != null && !data.isEmpty()) {
                        currentPageNo++;
                        // The start index is taken before adding, so the insert notice covers only
                        // the new rows. For example, 20 existing rows plus 10 new ones gives
                        // positions 20 to 29.
                        int start = mActAdapter.mDatas.size();
                        mActAdapter.addData(listBean.data.list, false);
                        mActAdapter.notifyItemRangeInserted(start, listBean.data.list.size());
                    } else {
                        // An empty later page means the list is exhausted, so the end footer is
                        // shown.
                        if (currentPageNo > 1) {
                            mRecyclerView.addFooterView(footView);
                        }
                    }
                    // The loading flag is cleared here as well as in the callback, so the next
                    // scroll to the bottom can request another page.
                    mActAdapter.setLoading(false);
                    break;
            }
        }
    }
}
