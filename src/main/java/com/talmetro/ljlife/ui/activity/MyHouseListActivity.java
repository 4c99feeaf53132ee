/*
 * Lists the houses bound to the user and lets a tap choose one as the house for posting.
 * requestMyHouseLists fetches the list and passes it to dealData, tagged INIT or REFRESH. INIT
 * builds a new HouseAdapter with a click listener. REFRESH stops the swipe spinner and refreshes
 * the existing adapter, falling back to INIT when no adapter exists yet. A tapped row calls
 * selectHouse, which only reports the server's reply in a toast.
 */
package com.talmetro.ljlife.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.common.bean.BaseBean;
import com.app.common.http.IResponseCallback;
import com.app.common.util.ToastUtil;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.HouseItemBean;
import com.talmetro.ljlife.bean.HouseListBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.listener.RecyclerViewItemListener;
import com.talmetro.ljlife.ui.adapter.HouseAdapter;

import java.util.ArrayList;

public class MyHouseListActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {
    private Context context;
    private RecyclerView mRecycler;
    private HouseAdapter adapter;
    private SwipeRefreshLayout mSwipeRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recyclerview_list);
        context = this;
        initTitle();
        initView();
        // The first load uses INIT, so an empty result shows a toast and leaves the RecyclerView
        // without an adapter.
        requestMyHouseLists(Type.INIT);
    }

    private void initTitle() {
        TextView tvLeft = (TextView) this.findViewById(R.id.tv_left);
        TextView tvRight = (TextView) this.findViewById(R.id.tv_right);
        tvRight.setVisibility(View.GONE);
        TextView tvTitle = (TextView) this.findViewById(R.id.tv_center);
        Drawable back = getResources().getDrawable(R.drawable.back_icon);
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(back, null, null, null);
        tvLeft.setOnClickListener(this);
        tvTitle.setText(R.string.my_house);
    }


    private void initView() {
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        mRecycler = (RecyclerView) findViewById(R.id.recyclerList);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mSwipeRefresh.setOnRefreshListener(this);
    }

    private void requestMyHouseLists(final Type type) {
        HttpApi.requestHouseList(mToken, "", new IResponseCallback<HouseListBean>() {
            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onFinish(HouseListBean bean) {
                dismissLoadingDialog();
                // A null bean or a false boolStatus is passed on as a null list, which dealData
                // treats the same way as an empty list.
                if (bean != null && bean.boolStatus) {
                    dealData(type, (ArrayList<HouseItemBean>)bean.data);
                } else {
                    dealData(type, null);
                }
            }

            @Override
            public void onError(Exception e) {
                dismissLoadingDialog();
                netErrorDialog(e);
            }
        });
    }

    /**
     * 选择其中一套房屋为当前发帖的房屋
     */
    private void selectHouse(String houseId) {
        HttpApi.requestSelectHouseById(mToken, houseId,
                new IResponseCallback<BaseBean>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish(BaseBean bean) {
                        // Both success and refusal appear only as the server's message; the list
                        // and the adapter are left unchanged.
                        if(null != bean) {
                            ToastUtil.show(context,bean.message);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        netErrorDialog(e);
                    }
                });
    }

    private void dealData(Type type, ArrayList<HouseItemBean> houseList) {
        switch (type) {
            case INIT:
                // A null list and an empty list both skip creating the adapter and show a toast
                // saying no house is bound yet.
                if (null != houseList && !houseList.isEmpty()) {
                    adapter = new HouseAdapter(this, houseList);
                    mRecycler.setAdapter(adapter);
                    adapter.setItemClickListener(new RecyclerViewItemListener<HouseItemBean>() {
                        @Override
                        public void onClick(HouseItemBean bean) {
                            //请求接口，保存所选房屋信息
                            selectHouse(bean.houseId);
                        }
                    });
                } else {
                    ToastUtil.show(context, "还没有绑定房屋");
                }
                break;
            case REFRESH:
                // The spinner is turned off here rather than in onRefresh, so it stays visible
                // until data arrives. A REFRESH started from onActivityResult finds the spinner
                // already off and skips this step.
                if(mSwipeRefresh.isRefreshing()) {
                    mSwipeRefresh.setRefreshing(false);
                }
                if (adapter != null) {
                    adapter.refreshData(houseList);
                } else {
                    // When no adapter exists yet because no earlier load returned houses, the
                    // refreshed list is handled as a first load. That either creates the adapter
                    // or shows the empty-list toast.
                    dealData(Type.INIT, houseList);
                }
                break;
            default:

                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 1 combined with RESULT_OK reloads the list, as a REFRESH; any
            // other code or result is ignored.
            case 1:
                if(resultCode == RESULT_OK) {
                    requestMyHouseLists(Type.REFRESH);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is switched on explicitly here, and dealData's REFRESH branch switches it
        // off when the response arrives.
        mSwipeRefresh.setRefreshing(true);
        requestMyHouseLists(Type.REFRESH);
    }

    /**
     * Tells dealData whether a response is the first load or a reload of a list that may already
     * be shown.
     */
    public enum Type{
        INIT,
        REFRESH
    }
}
