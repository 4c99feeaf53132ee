/*
 * Shows a two-column grid of goods fetched page by page, plus a cart-count badge and a
 * scroll-to-top button. Start-up (onActivityCreated), resume after a web page, being shown again
 * (onHiddenChanged) and pull-to-refresh each set pageNo and call requestGoodsList. Its callback
 * fills the shared tempData buffer and passes it to updateList, whose Type says whether to build a
 * new adapter, replace the adapter's data or append a page. The scroll listener drives paging:
 * before a MORE request it sets the adapter's loading flag and advances pageNo, and onError undoes
 * both. isNeedRefresh is set before leaving for a web page so the list and badge reload on return.
 */
package com.talmetro.ljlife.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.common.http.IResponseCallback;
import com.app.common.util.LeAnalytics;
import com.app.common.util.TimeUtil;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.GoodsBean;
import com.talmetro.ljlife.bean.TotalBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.ui.activity.BaseActivity;
import com.talmetro.ljlife.ui.adapter.GoodsAdapter;
import com.talmetro.ljlife.ui.view.DividerGridItemDecoration;
import com.talmetro.ljlife.util.UrlUtil;

import java.util.ArrayList;

public class ShoppingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private GoodsAdapter adapter;

    private LinearLayout btShoppingCart;
    private GridLayoutManager layoutManager;
    private TextView cartNum;
    private ImageView scrollTop;
    private RecyclerView mRecyclerView;
    /**
     * Total goods count from the last non-empty response. Paging continues only while this exceeds
     * the adapter's item count.
     */
    private int mCount;
    /**
     * 1-based page number sent with every goods request. INIT and REFRESH paths reset it to 1, and
     * MORE advances it first.
     */
    private int pageNo = 1;
    /**
     * Column count for the GridLayoutManager.
     */
    private int ITEM_NUM = 2;
    /**
     * Holds only the most recent page and is cleared at each response. INIT passes this same list
     * object to the GoodsAdapter constructor.
     */
    private ArrayList<GoodsBean.GoodsInfo> tempData;

    /**
     * Set just before opening a web page. onResume consumes it to reload page 1 and the badge.
     */
    private boolean isNeedRefresh;

    /**
     * Badge text used when the cart total is above 99.
     */
    private static final String CART_LIMIT = "99+";
    private static final String GENERAL = "general";

    /**
     * INIT builds a new adapter, REFRESH replaces the existing adapter's data, and MORE appends
     * one page.
     */
    private enum Type {
        INIT, REFRESH, MORE
    }

    @Override
    public void onClick(View v) {
        if (!TimeUtil.isClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.shopping_cart:
                LeAnalytics.onEvent(getActivity(), "event_click_shopping_cart");
                // Marks the fragment so onResume reloads page 1 and the badge count when the user
                // comes back.
                isNeedRefresh = true;
                ((BaseActivity) getActivity()).setIntentWebViewActivity(true, UrlUtil.SHOPPING_CART);
                break;
            case R.id.scroll_top:
                mRecyclerView.scrollToPosition(0);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createView is relied on to inflate the layout and set mFragmentView, which is returned
        // here.
        createView(inflater, container, savedInstanceState, R.layout.fragment_shopping);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: setListener and requestGoodsList use the views and layoutManager that
        // initView looks up and creates.
        initView();
        setListener();
        requestGoodsList(Type.INIT);
        requestCartNum();
    }

    private void initView() {
        tempData = new ArrayList<>();
        btShoppingCart = (LinearLayout) mFragmentView.findViewById(R.id.shopping_cart);
        mRecyclerView = (RecyclerView) mFragmentView.findViewById(R.id.goods_list);
        scrollTop = (ImageView) mFragmentView.findViewById(R.id.scroll_top);
        cartNum = (TextView) mFragmentView.findViewById(R.id.cart_num);

        layoutManager = new GridLayoutManager(getActivity(), ITEM_NUM);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity(), true, 12));
    }

    private void setListener() {
        btShoppingCart.setOnClickListener(this);
        scrollTop.setOnClickListener(this);
        mSwipeLayout.setOnRefreshListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads more only when scrolling down, no page is already loading, and the server
                // total is above what the adapter holds.
                if (adapter != null && dy > 0 && !adapter.isLoading() && mCount > adapter.getItemCount()) {
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    // Fires near the end of the grid. For example, with 20 items it fires once
                    // position 18 or 19 is visible.
                    if (lastVisiblePosition >= adapter.getItemCount() - 2) {
                        // Clears any pull-to-refresh spinner so it is not left showing while the
                        // MORE request runs.
                        mSwipeLayout.setRefreshing(false);
                        adapter.setLoading(true);
                        // pageNo is advanced before the request is sent. onError clears the loading
                        // flag and moves pageNo back, so the next scroll asks for the same page.
                        pageNo++;
                        requestGoodsList(Type.MORE);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is consumed here, so an ordinary resume with no web page visit does not reload.
        if (isNeedRefresh) {
            pageNo = 1;
            isNeedRefresh = false;
            requestCartNum();
            requestGoodsList(Type.INIT);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again, page 1 and the badge are reloaded.
        if (!hidden) {
            pageNo = 1;
            requestCartNum();
            requestGoodsList(Type.INIT);
        }
    }

    private void requestCartNum() {
        // When not logged in, the badge is hidden and no request is sent.
        if (isLogin()) {
            HttpApi.requestCartGoodsNum(mToken, new IResponseCallback<TotalBean>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish(TotalBean bean) {
                    // The badge shows only for a successful response with a positive total. For
                    // example, 150 shows "99+", 7 shows "7", and 0 or a failed status hides it.
                    // onError leaves the badge as it was.
                    if (bean != null && bean.boolStatus && bean.totall > 0) {
                        cartNum.setVisibility(View.VISIBLE);
                        if (bean.totall > 99) {
                            cartNum.setText(CART_LIMIT);
                        } else {
                            cartNum.setText(String.valueOf(bean.totall));
                        }
                    } else {
                        cartNum.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            });
        } else {
            cartNum.setVisibility(View.GONE);
        }
    }

    private void requestGoodsList(final Type type) {
        HttpApi.requestGoodsList(pageNo, PAGE_SIZE, GENERAL, new IResponseCallback<GoodsBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(GoodsBean goodsBean) {
                // Cleared first, so an empty or failed response hands updateList an empty list.
                // For MORE this marks the end, and for INIT it builds an empty adapter.
                tempData.clear();
                if (goodsBean != null && goodsBean.boolStatus && !goodsBean.data.isEmpty()) {
                    // Updated only when the page has data, so an empty page keeps the previous
                    // total.
                    mCount = goodsBean.totall;
                    tempData.addAll(goodsBean.data);
                }
                updateList(type);
            }

            @Override
            public void onError(Exception e) {
                // Skips the dialog once the fragment is no longer attached to an activity.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).netErrorDialog(e);
                }
                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
                if (adapter != null) {
                    adapter.setLoading(false);
                }
                if (type == Type.MORE) {
                    pageNo--;
                }
            }
        });
    }

    /**
     * INIT creates a new adapter over tempData. REFRESH and MORE use the adapter left by an
     * earlier INIT; a REFRESH after a failed first load, with no adapter yet, builds it as INIT
     * does.
     */
    private void updateList(Type type) {
        switch (type) {
            case INIT:
                // A fresh adapter on every INIT drops the previous adapter's loading and not-more
                // state along with its items.
                adapter = new GoodsAdapter(getActivity(), tempData);
                mRecyclerView.setAdapter(adapter);
                adapter.setItemListener(new GoodsAdapter.GoodsItemListener() {
                    @Override
                    public void onClick(String goodId) {
                        LeAnalytics.onEvent(getActivity(), "event_click_goods_list_item");
                        // Same reason as the cart click: reload when the user returns from the
                        // detail page.
                        isNeedRefresh = true;
                        ((BaseActivity) getActivity()).setIntentWebViewActivity(false,
                                UrlUtil.GOODSDETAIL + goodId);
                    }
                });
                break;
            case REFRESH:
                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }

                if (adapter == null) {
                    updateList(Type.INIT);
                } else {
                    adapter.refreshData(tempData);
                }
                break;
            case MORE:
                // Clears the flag set by the scroll listener so later scrolls can request the next
                // page.
                adapter.setLoading(false);
                if (tempData == null || tempData.isEmpty()) {
                    adapter.setNotMore(true);
                } else {
                    // The size is taken before appending. For example, 20 items plus a 10-item
                    // page notifies positions 20 to 29.
                    int start = adapter.goodsList.size();
                    adapter.addData(tempData);
                    adapter.notifyItemRangeInserted(start, tempData.size());
                    // A short page is treated as the last one. For example, with PAGE_SIZE 20 a
                    // 7-item page sets not-more.
                    if (tempData.size() < PAGE_SIZE) {
                        adapter.setNotMore(true);
                    }
                }
                break;
        }
    }


    @Override
    public void onRefresh() {
        // The spinner is set here so the REFRESH case in updateList, or onError, can clear it.
        mSwipeLayout.setRefreshing(true);
        pageNo = 1;
        requestGoodsList(Type.REFRESH);
    }
}
