/*
 * Shows a paged list of communities under a header row for the community found from the device's
 * location, and lets the user follow one or open its detail page. onResume clears the list, starts
 * location when permission is already granted, and fetches page one; scrolling down near the end
 * fetches the next page while mCount exceeds the adapter's count. The location fix arrives through
 * mHandler, which asks the server for the nearby community and switches the adapter header between
 * success and failure states. Following a community either posts it to the server when logged in
 * or stores it as the visitor community, then finishes the activity.
 */
package com.talmetro.ljlife.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.app.common.bean.BaseBean;
import com.app.common.http.IResponseCallback;
import com.app.common.util.AppLog;
import com.app.common.util.LeAnalytics;
import com.app.common.util.TimeUtil;
import com.app.common.util.ToastUtil;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.CommunityDataBean;
import com.talmetro.ljlife.bean.CommunityItemBean;
import com.talmetro.ljlife.bean.CommunityListBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.ui.activity.BaseActivity;
import com.talmetro.ljlife.ui.activity.LocationSearchActivity;
import com.talmetro.ljlife.ui.activity.MainActivity;
import com.talmetro.ljlife.ui.adapter.LocationAdapter;
import com.talmetro.ljlife.ui.view.FormItemLayout;
import com.talmetro.ljlife.ui.view.WrapContentLinearLayoutManager;
import com.talmetro.ljlife.ui.view.WrapRecyclerView;
import com.talmetro.ljlife.util.MapUtil;
import com.talmetro.ljlife.util.SharedPrefs;
import com.talmetro.ljlife.util.UrlUtil;

import java.util.List;

public class LocationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code passed to requestPermission and matched in onRequestPermissionsResult, where it
     * starts location.
     */
    private static final int REQUEST_LOCATION = 1;
    private WrapRecyclerView mRecyclerView;
    /**
     * Next page to request: reset to 1 on refresh and resume, and incremented only after a
     * successful page that held at least one item.
     */
    private int pageNo = 1;
    private LocationAdapter mLocationAdapter;
    private WrapContentLinearLayoutManager mLayoutManager;
    private int mLastVisibleItem;
    /**
     * Total taken from the server's totall field, raised by one on each successful location fix;
     * the scroll listener loads more only while it exceeds the adapter's count.
     */
    private int mCount;
    private FormItemLayout mFomItemLayout;
    /**
     * Read from the "installFlag" argument; when true, choosing a community as a visitor also
     * starts MainActivity before finishing, and the value is forwarded to the search screen.
     */
    private boolean mInstallFlag = false;

    public LocationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mFragmentView = createView(inflater, container, savedInstanceState, R.layout.fragment_location);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle.
        mInstallFlag = getArguments().getBoolean("installFlag");

        mRecyclerView = (WrapRecyclerView) mFragmentView.findViewById(R.id.rv_address);
        mFomItemLayout = (FormItemLayout) mFragmentView.findViewById(R.id.search_view);
        ImageView rightImage = mFomItemLayout.getmRightImage();
        rightImage.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.dip_12), 0);

        mLayoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        // This list's click handler distinguishes HeaderHolder rows from LocationHolder rows,
        // unlike the search screen, which builds its adapter with false.
        mLocationAdapter = new LocationAdapter(getActivity(), true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mLocationAdapter);

        mFomItemLayout.setOnClickListener(this);
        mFomItemLayout.getEditText().setOnClickListener(this);

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LeAnalytics.onEvent(getActivity(), "event_refresh_community_list");
                pageNo = 1;
                // Removal is announced before clearing because the range size is read from the
                // list that is about to be emptied; swapping the two lines would report zero
                // removed rows.
                mLocationAdapter.notifyItemRangeRemoved(0, mLocationAdapter.mItemBeans.size());
                mLocationAdapter.mItemBeans.clear();
                requestFindCommunityList();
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
                AppLog.e("mCount====" + mCount + ",,,=" + mLocationAdapter.getCount());
                // Triggers only on downward scrolls within two rows of the end: with
                // getItemCount() 22, reaching position 20 qualifies.
                if (mLastVisibleItem >= mLocationAdapter.getItemCount() - 2
                        && dy > 0) {
                    if (mCount > mLocationAdapter.getCount()) {
                        // The loading flag keeps repeated scroll events from requesting the same
                        // page twice; both callbacks of requestFindCommunityList clear it.
                        if (!mLocationAdapter.isLoading()) {
                            mLocationAdapter.setLoading(true);
                            requestFindCommunityList();
                        }
                    } else {
                        // Reached when everything the server counted is already loaded, so the
                        // footer view is shown instead of another request.
                        mRecyclerView.addFooterView(footView);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume, including a return from the search screen, restarts the list from page one.
        pageNo = 1;
        mLocationAdapter.notifyItemRangeRemoved(0, mLocationAdapter.mItemBeans.size());
        mLocationAdapter.mItemBeans.clear();
        // Location starts here only when requestPermission returns true; otherwise
        // onRequestPermissionsResult starts it after the permission prompt.
        if (requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_LOCATION)) {
            LjshApplication.get().startLocation(mHandler);
        }

        // The list request does not wait for location, so the header and the list load
        // independently.
        requestFindCommunityList();
    }

    private void requestFindCommunityList() {
        HttpApi.requestFindCommunityList(new IResponseCallback<CommunityListBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(CommunityListBean response) {
                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
                mLocationAdapter.setLoading(false);
                // Failed or null responses leave mCount, pageNo and the data untouched, so the
                // next scroll retries the same page.
                if (response != null && response.boolStatus) {
                    mCount = response.totall;
                    List<CommunityItemBean> data = response.data;
                    if (data != null && data.size() > 0) {
                        mLocationAdapter.setData(response.data);
                        // The inserted range is taken as the last data.size() positions: with
                        // getItemCount() 21 after 10 new items, positions 11 through 20 are
                        // announced.
                        mLocationAdapter.notifyItemRangeInserted(mLocationAdapter.getItemCount() - response.data.size(), response.data.size());
                        pageNo++;
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).netErrorDialog(e);
                }

                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
                mLocationAdapter.setLoading(false);
            }
        }, PAGE_SIZE, pageNo, mToken);
        // The click listener is set again after every list request, each time with the same logic.
        mLocationAdapter.setOnClickListener(new LocationAdapter.OnClickListener() {
            @Override
            public void OnClick(RecyclerView.ViewHolder viewHolder, final CommunityItemBean bean, View view) {
                if (TimeUtil.isClick()) {
                    // Header rows have their own follow icon, mImgLocationAttention; any other
                    // holder is cast to LocationHolder.
                    if (viewHolder instanceof LocationAdapter.HeaderHolder) {
                        if (view == ((LocationAdapter.HeaderHolder) viewHolder).mImgLocationAttention) {
                            LeAnalytics.onEvent(getActivity(), "event_add_community");
                            // Logged-in users follow through the server; others have the community
                            // stored locally as their visitor choice.
                            if (isLogin()) {
                                requestAttentionCommunity(bean.communityId, bean.communityName);
                            } else {
                                setMainActivity(bean.communityId, bean.communityName);
                            }
                        } else {
                            LeAnalytics.onEvent(getActivity(), "event_check_community_item");
                            ((BaseActivity) getActivity()).setIntentWebViewActivity(false, false, UrlUtil.HOUSEDETAIL + bean.communityId);
                        }

                    } else {
                        if (view == ((LocationAdapter.LocationHolder) viewHolder).mImgAttention) {
                            LeAnalytics.onEvent(getActivity(), "event_add_community");
                            if (isLogin()) {
                                requestAttentionCommunity(bean.communityId, bean.communityName);
                            } else {
                                setMainActivity(bean.communityId, bean.communityName);
                            }
                        } else {
                            LeAnalytics.onEvent(getActivity(), "event_check_community_item");
                            ((BaseActivity) getActivity()).setIntentWebViewActivity(false, false, UrlUtil.HOUSEDETAIL + bean.communityId);
                        }
                    }
                }
            }
        });
    }

    /**
     * Saves the chosen community as the visitor community, opens MainActivity only when
     * mInstallFlag is set, and finishes the host activity in both cases.
     */
    private void setMainActivity(String communityID, String communityName) {
        SharedPrefs.setVisitorsCommunityId(communityID);
        SharedPrefs.setVisitorsCommunityName(communityName);
        if (mInstallFlag) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), MainActivity.class);
            startActivity(intent);
        }
        getActivity().finish();
    }

    /**
     * Posts the follow request; on success it records the community through
     * BaseActivity.updateCommunityIDSQLite and finishes the activity, and in both outcomes it
     * shows the server's message. The getActivity() check covers a fragment that is detached by
     * the time the response arrives.
     */
    private void requestAttentionCommunity(final String communityID, final String communityName) {
        HttpApi.requestAttentionCommunity(new IResponseCallback<BaseBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(BaseBean response) {
                if (response != null && getActivity() != null) {
                    if (response.boolStatus) {
                        ((BaseActivity) getActivity()).updateCommunityIDSQLite(communityName, communityID);
                        getActivity().finish();
                    }
                    ToastUtil.show(getActivity(), response.message);
                }
            }

            @Override
            public void onError(Exception e) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).netErrorDialog(e);
                }
            }
        }, communityID, mToken);
    }

    /**
     * Looks up the community at the given coordinates and redraws header position 0 either way;
     * success needs a true status, non-null data and a non-empty communityId.
     */
    private void requestLocationCommunity(double mLongitude, double mLatitude) {
        HttpApi.requestLocationCommunity(new IResponseCallback<CommunityDataBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(CommunityDataBean response) {
                if (response != null && response.boolStatus && response.data != null && !TextUtils.isEmpty(response.data.communityId)) {
                    mLocationAdapter.setHeaderData(response);
                    mLocationAdapter.setHeaderType(mLocationAdapter.HEADERTYPE_SUCCESS);
                    mLocationAdapter.notifyItemChanged(0);
                } else {
                    mLocationAdapter.setHeaderType(mLocationAdapter.HEADERTYPE_FAILE);
                    mLocationAdapter.notifyItemChanged(0);
                }
            }

            @Override
            public void onError(Exception e) {
                mLocationAdapter.setHeaderType(mLocationAdapter.HEADERTYPE_FAILE);
                mLocationAdapter.notifyItemChanged(0);
            }
        }, mLongitude, mLatitude);
    }

    /**
     * Receives location results from LjshApplication.startLocation; overriding dispatchMessage
     * handles each message directly on this handler's looper, the one of the thread that created
     * the fragment.
     */
    Handler mHandler = new Handler() {
        @SuppressWarnings("ConstantConditions")
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MapUtil.MSG_LOCATION_FINISH:
                    AMapLocation location = (AMapLocation) msg.obj;
                    // An AMap error code of 0 means the fix succeeded; a null location or any
                    // other code shows the failure header.
                    if (location != null && location.getErrorCode() == 0) {
                        requestLocationCommunity(location.getLongitude(), location.getLatitude());
                        // Raises the paging total by one, so the scroll listener compares the
                        // loaded count against one more than the server's total.
                        mCount++;
                    } else {
                        mLocationAdapter.setHeaderType(mLocationAdapter.HEADERTYPE_FAILE);
                        mLocationAdapter.notifyItemChanged(0);
                    }
                    break;
                // A stop message without a result is also shown as a failed lookup.
                case MapUtil.MSG_LOCATION_STOP:
                    mLocationAdapter.setHeaderType(mLocationAdapter.HEADERTYPE_FAILE);
                    mLocationAdapter.notifyItemChanged(0);
                    break;
            }
        }
    };

    /**
     * Registered on both the search layout and its edit text, so tapping the field opens
     * LocationSearchActivity instead of typing here.
     */
    @Override
    public void onClick(View v) {
        LeAnalytics.onEvent(getActivity(), "event_search_community");
        Intent mIntent = new Intent(getActivity(), LocationSearchActivity.class);
        mIntent.putExtra("installFlag", mInstallFlag);
        startActivity(mIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION:
                // Location is started whatever grantResults holds.
                LjshApplication.get().startLocation(mHandler);
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
