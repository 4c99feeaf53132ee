/*
 * Shows the user's followed communities and handles a tap in one of several ways, depending on the
 * extras the screen was started with. Each onResume and each swipe refresh empties the adapter's
 * list and calls requestMyCommunity. The callback of that request hands the server's list and the
 * current mCommunityId to the adapter and then attaches the adapter. A tap does one of four
 * things: switches the current community through updateCommunityIDSQLite and
 * UpdateCommunityService, unfollows it through requestCancleAttention, returns it as a result, or
 * opens its detail page. The inherited mCommunityId is shared by all these paths and moves to the
 * first listed community when the current one stops being followed.
 */
package com.talmetro.ljlife.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.app.common.bean.BaseBean;
import com.app.common.http.IResponseCallback;
import com.app.common.util.LeAnalytics;
import com.app.common.util.TimeUtil;
import com.app.common.util.ToastUtil;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.CommunityItemBean;
import com.talmetro.ljlife.bean.CommunityListBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.server.UpdateCommunityService;
import com.talmetro.ljlife.ui.adapter.MyCommunityAdapter;
import com.talmetro.ljlife.ui.fragment.TopicCreateFragment;
import com.talmetro.ljlife.ui.view.WrapContentLinearLayoutManager;
import com.talmetro.ljlife.util.SharedPrefs;
import com.talmetro.ljlife.util.UrlUtil;

import java.util.List;

public class MyCommunityActivity extends BaseActivity implements View.OnClickListener,
        MyCommunityAdapter.OnClickListener {

    private WrapContentLinearLayoutManager mLayoutManager;
    private RecyclerView mCommunityRecycler;
    private MyCommunityAdapter myCommunityAdapter;
    /**
     * Request code from the "from" extra, or -1 when the extra is absent. It is compared with
     * TopicCreateFragment.REQUEST_COMMUNITY to decide whether a tapped row is returned to the
     * caller as a result.
     */
    private int from;
    /**
     * Read from the "communityFragmentFlag" extra and also given to the adapter. When true, any
     * row tap switches the current community and closes the screen, and the unfollow and detail
     * paths are never reached.
     */
    private boolean communityFragmentFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycommunity);
        init();
    }

    private void init() {
        from = getIntent().getIntExtra("from", -1);
        communityFragmentFlag = getIntent().getBooleanExtra("communityFragmentFlag", false);
        mCommunityRecycler = (RecyclerView) findViewById(R.id.rv_mycommunity);
        mCenterTv.setText(getResources().getString(R.string.mycommunity));
        Drawable back = getResources().getDrawable(R.drawable.back_icon);
        mLeftTv.setCompoundDrawablesWithIntrinsicBounds(back, null, null, null);
        Drawable add = getResources().getDrawable(R.drawable.topic_new);
        mRightTv.setCompoundDrawablesWithIntrinsicBounds(null, null, add, null);
        mLeftTv.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mLayoutManager = new WrapContentLinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        mCommunityRecycler.setLayoutManager(mLayoutManager);
        // The adapter is built here but is attached to the RecyclerView only in
        // requestMyCommunity's success callback, so the list stays blank until the first
        // successful response.
        myCommunityAdapter = new MyCommunityAdapter(this,communityFragmentFlag);
        myCommunityAdapter.setOnClickListener(this);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LeAnalytics.onEvent(MyCommunityActivity.this, "event_refresh_my_communitys");
                // The list is emptied before the request so that the response replaces the old
                // rows instead of being added after them; onResume does the same.
                myCommunityAdapter.mData.clear();
                requestMyCommunity();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back to the front, for example after returning from
        // LocationActivity, so the list is always reloaded from the server.
        myCommunityAdapter.mData.clear();
        requestMyCommunity();
    }

    private void requestMyCommunity() {
        HttpApi.requestMyCommunity(mToken, new IResponseCallback<CommunityListBean>() {
            @Override
            public void onStart() {

            }
            @Override
            public void onFinish(CommunityListBean communityListBean) {
                // The refresh spinner is stopped before any checks, so it also ends when the
                // response is null, unsuccessful or has no data.
                dissSwipeRefresh();
                if(null != communityListBean && communityListBean.boolStatus
                        && null != communityListBean.data) {
                    List<CommunityItemBean> data = communityListBean.data;
                    // A stored cancleCommunityId equal to the current community makes the first
                    // community in the fresh list the current one and saves it through
                    // updateCommunityIDSQLite. The stored value is then reset to "", so the switch
                    // happens only once.
                    String cancleCommunityId = SharedPrefs.getString("cancleCommunityId");
                    /**
                     * 如果取消关注的ID是当前的小区ID
                     */
                    if(!TextUtils.isEmpty(cancleCommunityId) && cancleCommunityId.equals(mCommunityId)) {
                        mCommunityId = data.get(0).communityId;
                        updateCommunityIDSQLite(data.get(0).communityName,mCommunityId);
                        SharedPrefs.putString("cancleCommunityId", "");
                    }
                    //转递setData数据，并请求communityadapter填充内容
                    myCommunityAdapter.setData(data,mCommunityId);
                    //recyclerview对adapter进行绑定
                    mCommunityRecycler.setAdapter(myCommunityAdapter);
                }
            }
            @Override
            public void onError(Exception e) {
                netErrorDialog(e);
                dissSwipeRefresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == mLeftTv) {
            finish();
        } else if(v == mRightTv) {
            Intent intent = new Intent();
            intent.setClass(this, LocationActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void OnClick(MyCommunityAdapter.LocationHolder holder,CommunityItemBean communityItemBean, int position,View view) {
        // When TimeUtil.isClick returns false the tap is dropped before any branch runs.
        if(!TimeUtil.isClick()) {
                return;
        }

        if(communityFragmentFlag) {
            updateCommunityIDSQLite(communityItemBean.communityName,communityItemBean.communityId);
            //启动service，切换小区id
            Intent intent = new Intent(this,UpdateCommunityService.class);
            intent.putExtra("token",mToken);
            intent.putExtra("communityId",communityItemBean.communityId);
            startService(intent);
            finish();
        } else {
            if (view == holder.mImgAttention) {
                //取消关注
                LeAnalytics.onEvent(this, "event_cancel_a_community");
                // The row index is looked up with indexOf in the adapter's current list, not taken
                // from the position argument. It is carried into requestCancleAttention so that
                // row can be removed once the server confirms.
                requestCancleAttention(communityItemBean.communityId, myCommunityAdapter.mData.indexOf(communityItemBean));
            } else {
                // When opened for a result from TopicCreateFragment, the chosen community's name
                // and id are sent back with RESULT_OK and the screen closes.
                if (from == TopicCreateFragment.REQUEST_COMMUNITY) {
                    Intent i = new Intent();
                    i.putExtra("communityName", communityItemBean.communityName);
                    i.putExtra("communityId", communityItemBean.communityId);
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    // Any other row tap opens the community's page in the web view, at
                    // UrlUtil.HOUSEDETAIL with the community id appended.
                    setIntentWebViewActivity(true, UrlUtil.HOUSEDETAIL + communityItemBean.communityId);
                }
            }
        }
    }

    /**
     * Unfollows the given id on the server. On success it removes the row at position and keeps
     * mCommunityId pointing at a community that is still followed.
     */
    private void requestCancleAttention(String id, final int position) {
        HttpApi.requestCancleAttention(id,mToken, new IResponseCallback<BaseBean>() {

            @Override
            public void onStart() {

            }
            @Override
            public void onFinish(BaseBean baseBean) {
                if(null != baseBean) {
                    if(baseBean.boolStatus) {
                        // datas is the adapter's own list object, so the remove below also shrinks
                        // datas, and the size check afterwards sees the new count.
                        List<CommunityItemBean> datas = myCommunityAdapter.mData;
                        if(null != datas && datas.size() > 0) {
                            // The id is read before the removal, because afterwards position
                            // points at the next row or past the end of the list.
                            String communityId = datas.get(position).communityId;
                            myCommunityAdapter.mData.remove(position);
                            myCommunityAdapter.notifyItemRemoved(position);
                            // Example: with one followed community, removing position 0 leaves the
                            // size at 0, and the stored current community is cleared with an empty
                            // name and id.
                            if(datas.size() == 0) {
                                //已无关注的小区时，清空SQLite数据库中的小区ID
                                updateCommunityIDSQLite("","");
                            } else {
                                //如果取消的关注小区仍是正在查看的小区，则把第一个小区设置为当前小区
                                if(!TextUtils.isEmpty(mCommunityId) && !TextUtils.isEmpty(communityId) && mCommunityId.equals(communityId)) {
                                    // The first remaining community becomes current. The adapter
                                    // is given the new id and fully rebound, so every row is drawn
                                    // against it.
                                    mCommunityId = datas.get(0).communityId;
                                    updateCommunityIDSQLite(datas.get(0).communityName,mCommunityId);
                                    myCommunityAdapter.setCommunityId(mCommunityId);
                                    myCommunityAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } else {
                        // A refusal from the server leaves the list unchanged and only shows the
                        // server's message.
                        ToastUtil.show(MyCommunityActivity.this,baseBean.message);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                netErrorDialog(e);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
