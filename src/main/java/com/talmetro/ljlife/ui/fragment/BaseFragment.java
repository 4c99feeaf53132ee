/*
 * Common base for the app's fragments. It inflates a layout through createView, logs each
 * lifecycle callback through AppLog, and caches the logged-in user's token, community and mobile
 * in protected fields. Subclasses call createView from onCreateView and must call
 * super.onViewCreated, which finds the swipe layout by R.id.swipeLayout and inflates a list footer
 * view. It also requests permissions through the parent fragment when nested, and relays
 * permission results down to child fragments.
 */
package com.talmetro.ljlife.ui.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.common.util.AppLog;
import com.app.common.util.UIUtil;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.UserBean;
import com.talmetro.ljlife.ui.IStatusTranslucentPadding;
import com.talmetro.ljlife.ui.view.MySwipeFreshLayout;

import java.util.List;

public class BaseFragment extends Fragment implements IStatusTranslucentPadding {

    /**
     * These views are null until createView and onViewCreated have run. Subclasses that use them
     * earlier get null.
     */
    protected View mFragmentView = null;
    protected MySwipeFreshLayout mSwipeLayout = null;
    protected View footView;

    /**
     * These fields are filled by isLogin. When no user is logged in they are left unchanged, not
     * cleared, so they keep any earlier values.
     */
    protected String mToken;
    protected String mCommunityId;
    protected String mCommunityName;
    protected String mMobile;

    // 每次请求的条数
    protected int PAGE_SIZE = 10;

    protected boolean needRefreshIS = true;


    @Override
    public boolean isStatusTranslucentPadding() {
        // Defaults to false. A subclass returning true gets top padding equal to the status bar
        // height in createView on KitKat and later.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        AppLog.e(this, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int resId) {
        AppLog.e(this, "onCreateView");
        // Login fields are refreshed before inflating, so a subclass sees the current token while
        // setting up its views.
        isLogin();
        mFragmentView = UIUtil.inflate(inflater, resId, container, false);
        // transparent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isStatusTranslucentPadding()) {
                mFragmentView.setPadding(0, UIUtil.getStatusBarHeight(getActivity()), 0, 0);
            }
        }
        return mFragmentView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppLog.e(this, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.e(this, "onCreate");
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        AppLog.e(this, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // If the layout has no view with this id, mSwipeLayout stays null; dissSwipeRefresh checks
        // for that, but other callers must too.
        mSwipeLayout = (MySwipeFreshLayout) mFragmentView.findViewById(R.id.swipeLayout);
        // The footer is inflated with no parent, so it stays detached until a list adds it as its
        // footer.
        footView = UIUtil.inflate(getActivity(), R.layout.footer_view, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppLog.e(this, "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.e(this, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading the user on resume lets a login or logout that happened while paused reach
        // the subclass's fields.
        isLogin();
        AppLog.e(this, "onResume");
    }


    @Override
    public void onPause() {
        super.onPause();
        AppLog.e(this, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.e(this, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.e(this, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.e(this, "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppLog.e(this, "onDetach");
    }

    /**
     * Does nothing when no swipe layout was found or it is not refreshing.
     */
    protected void dissSwipeRefresh() {
        if (mSwipeLayout != null && mSwipeLayout.isRefreshing()) {
            mSwipeLayout.setRefreshing(false);
        }
    }

    /**
     * Returns true and copies the user's token, community id, community name and mobile only when
     * the application holds a logged-in user.
     */
    protected boolean isLogin() {
        boolean isLogin = false;
        UserBean userBean = LjshApplication.get().getLoginUser();
        if (userBean != null) {
            isLogin = true;
            mToken = userBean.getToken();
            mCommunityId = userBean.getAttentionCommunityId();
            mCommunityName = userBean.getAttentionCommunityName();
            mMobile = userBean.getMobile();
        }
        return isLogin;
    }

    /**
     * Walks up the parent chain to the topmost fragment. It must only be called on a nested
     * fragment, because the loop dereferences the first parent directly.
     */
    public Fragment getRootFragment() {
        Fragment fragment = getParentFragment();
        while (fragment.getParentFragment() != null) {
            fragment = fragment.getParentFragment();
        }
        return fragment;
    }

    /**
     * Returns true only if the permission is already granted. Otherwise it asks, through the
     * parent when nested so the result reaches the parent, returns false, and the caller must wait
     * for onRequestPermissionsResult.
     */
    public boolean requestPermission(String permission, int requestCode) {
        int hasPermission = ContextCompat.checkSelfPermission(getActivity(), permission);
        boolean result = false;
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            if (getParentFragment() != null) {
                getParentFragment().requestPermissions(new String[]{permission}, requestCode);
            } else {
                requestPermissions(new String[]{permission}, requestCode);
            }
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each non-null child receives the result, so a child whose request was sent through this
        // fragment still gets its callback. Null entries are skipped because the support library's
        // fragment list can contain them.
        final List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (final Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }
}
