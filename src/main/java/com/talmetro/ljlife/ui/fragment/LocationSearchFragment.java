/*
 * Searches communities by the text in the search field and shows the matches, swapping in an
 * empty-state view when none come back. A search runs on resume, on pull-to-refresh, on the
 * keyboard's search action and on a tap on the search layout; each clears the adapter first, and
 * requestFindCommunityList returns without a request when the field is empty. Results replace the
 * adapter data in one notifyDataSetChanged, with no paging. Following works as on the location
 * list, but on completion it also asks the application to finish "LocationActivity", so both
 * screens close.
 */
package com.talmetro.ljlife.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.bean.BaseBean;
import com.app.common.http.IResponseCallback;
import com.app.common.util.LeAnalytics;
import com.app.common.util.TimeUtil;
import com.app.common.util.ToastUtil;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.CommunityItemBean;
import com.talmetro.ljlife.bean.CommunityListBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.ui.activity.BaseActivity;
import com.talmetro.ljlife.ui.activity.MainActivity;
import com.talmetro.ljlife.ui.adapter.LocationAdapter;
import com.talmetro.ljlife.ui.view.FormItemLayout;
import com.talmetro.ljlife.util.SharedPrefs;
import com.talmetro.ljlife.util.UrlUtil;

public class LocationSearchFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private LocationAdapter mLocationAdapter;
    private LinearLayoutManager mLayoutManager;
    private FormItemLayout mFomItemLayout;
    /**
     * Empty-state view; setGone and setVisible swap it with the swipe layout.
     */
    private View mSearchNull;
    private EditText mEditText;
    private boolean mInstallFlag = false;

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

        mRecyclerView = (RecyclerView) mFragmentView.findViewById(R.id.rv_address);
        mFomItemLayout = (FormItemLayout) mFragmentView.findViewById(R.id.search_view);
        mEditText = mFomItemLayout.getEditText();
        // Gives the keyboard a search action, which the editor listener below handles.
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mFomItemLayout.setOnClickListener(this);
        mSearchNull = mFragmentView.findViewById(R.id.lyt_null);

        ImageView rightImage = mFomItemLayout.getmRightImage();
        rightImage.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.dip_12), 0);

        mLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(mLayoutManager);
        // Built with false; the click handler casts every holder to LocationHolder, so no header
        // rows are expected.
        mLocationAdapter = new LocationAdapter(getActivity(), false);
        mRecyclerView.setAdapter(mLocationAdapter);

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Removal is announced before clearing because its size is read from the list
                // about to be emptied.
                mLocationAdapter.notifyItemRangeRemoved(0, mLocationAdapter.mItemBeans.size());
                mLocationAdapter.mItemBeans.clear();
                requestFindCommunityList();
            }
        });

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Hides the keyboard and searches; returning true marks the action as consumed,
                // while other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    mLocationAdapter.notifyItemRangeRemoved(0, mLocationAdapter.mItemBeans.size());
                    mLocationAdapter.mItemBeans.clear();
                    requestFindCommunityList();
                    flag = true;
                }
                return flag;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume repeats the search with the current text; an empty field leaves the list
        // empty.
        mLocationAdapter.notifyItemRangeRemoved(0, mLocationAdapter.mItemBeans.size());
        mLocationAdapter.mItemBeans.clear();
        requestFindCommunityList();
    }

    private void requestFindCommunityList() {
        String searchStr = mEditText.getText().toString();
        // With no query there is no request, so the refresh spinner is stopped here, and the list
        // and empty view keep their current visibility.
        if (TextUtils.isEmpty(searchStr)) {
            if (mSwipeLayout.isRefreshing()) {
                mSwipeLayout.setRefreshing(false);
            }
            return;
        }
        HttpApi.requestSearchCommunityList(new IResponseCallback<CommunityListBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(CommunityListBean response) {
                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
                if (response != null) {
                    // Only a successful, non-empty result shows the list; a null response, a false
                    // status, empty data or an error all show the empty-state view.
                    if (response.boolStatus && response.data != null && response.data.size() > 0) {
                        setVisible();
                        mLocationAdapter.setData(response.data);
                        // The whole data set is redrawn at once, since each search replaces the
                        // results.
                        mLocationAdapter.notifyDataSetChanged();
                    } else {
                        setGone();
                    }
                } else {
                    setGone();
                }
            }

            @Override
            public void onError(Exception e) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).netErrorDialog(e);
                }
                setGone();
            }
        }, searchStr, mToken);
        // Every holder is cast to LocationHolder; the follow icon mImgAttention means follow, and
        // any other view opens the detail page.
        mLocationAdapter.setOnClickListener(new LocationAdapter.OnClickListener() {
            @Override
            public void OnClick(RecyclerView.ViewHolder viewHolder, final CommunityItemBean bean, View view) {
                if (TimeUtil.isClick()) {
                    if (view == ((LocationAdapter.LocationHolder) viewHolder).mImgAttention) {
                        LeAnalytics.onEvent(getActivity(), "event_add_community_from_search");
                        if (isLogin()) {
                            requestAttentionCommunity(bean.communityId, bean.communityName);
                        } else {
                            setMainActivity(bean.communityId, bean.communityName);
                        }
                    } else {
                        LeAnalytics.onEvent(getActivity(), "event_check_community_item_from_search");
                        ((BaseActivity) getActivity()).setIntentWebViewActivity(false, UrlUtil.HOUSEDETAIL + bean.communityId);
                    }
                }
            }
        });
    }

    /**
     * Hides the whole swipe layout, which is why setVisible must restore it before results are
     * shown.
     */
    private void setGone() {
        mSwipeLayout.setVisibility(View.GONE);
        mSearchNull.setVisibility(View.VISIBLE);
    }

    private void setVisible() {
        // Acts only when the list is hidden, so repeated successful searches change nothing here.
        if (mSwipeLayout.getVisibility() == View.GONE) {
            mSwipeLayout.setVisibility(View.VISIBLE);
            mSearchNull.setVisibility(View.GONE);
        }
    }

    /**
     * Same visitor path as the location list, but it also finishes "LocationActivity" so the user
     * does not return to it.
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
        LjshApplication.get().finishActivity("LocationActivity");
    }

    private void requestAttentionCommunity(final String communityId, final String communityName) {
        HttpApi.requestAttentionCommunity(new IResponseCallback<BaseBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(BaseBean response) {
                // Stops the refresh spinner before handling the follow result.
                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
                if (response != null && getActivity() != null) {
                    if (response.boolStatus) {
                        ((BaseActivity) getActivity()).updateCommunityIDSQLite(communityName, communityId);
                        getActivity().finish();
                        LjshApplication.get().finishActivity("LocationActivity");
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
        }, communityId, mToken);
    }

    /**
     * Only the search layout is registered here, so tapping the layout reruns the search with the
     * typed text while the edit text stays free for typing.
     */
    @Override
    public void onClick(View v) {
        mLocationAdapter.notifyItemRangeRemoved(0, mLocationAdapter.mItemBeans.size());
        mLocationAdapter.mItemBeans.clear();
        requestFindCommunityList();
    }
}
