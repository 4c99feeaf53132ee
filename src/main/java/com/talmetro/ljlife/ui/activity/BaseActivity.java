/*
 * Shared base for the app's screens. It inflates layouts with optional status-bar padding and
 * looks up the common title views. It tracks the lifecycle through a destroyed flag and
 * registration with the application object, and it offers one reusable loading dialog plus toast
 * and keyboard helpers. Login data is copied from the application's user into token, mobile and
 * community fields on setContentView and on every onResume, and the network calls use those
 * fields. Web links go through setIntentWebViewActivity, which routes to sign-in, to a house-list
 * request that appends encoded house data, to a token request that appends an access token, or
 * straight to the web screen.
 */
package com.talmetro.ljlife.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.app.common.exception.NetUnavailableException;
import com.app.common.exception.TokenExpiredException;
import com.app.common.http.IResponseCallback;
import com.app.common.util.AppLog;
import com.app.common.util.MD5Tool;
import com.app.common.util.ToastUtil;
import com.app.common.util.UIUtil;
import com.app.common.widget.LoadingDialog;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.HouseListBean;
import com.talmetro.ljlife.bean.PengYouBean;
import com.talmetro.ljlife.bean.UserBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.ui.IStatusTranslucentPadding;
import com.talmetro.ljlife.ui.view.MySwipeFreshLayout;
import com.talmetro.ljlife.util.SharedPrefs;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.json.JSONException;

/**
 * Activity基类
 */
public class BaseActivity extends FragmentActivity implements IStatusTranslucentPadding {
    public LjshApplication mApplication = LjshApplication.get();
    /**
     * Set true in onDestroy; showLoadingDialog checks it so that no dialog is shown on a destroyed
     * screen.
     */
    public boolean mIsDestroy = false;
    /**
     * Footer inflated once in onCreate for subclasses to attach; it is null before onCreate runs.
     */
    protected View footView;
    protected MySwipeFreshLayout mSwipeLayout = null;

    @Override
    public void setContentView(int layoutResID) {
        // The title-bar and swipe-layout lookups search the inflated tree before it is attached;
        // each field is null when the layout lacks that id.
        View content = UIUtil.inflate(getLayoutInflater(), layoutResID, null, false);
        mLeftTv = (TextView) content.findViewById(R.id.tv_left);
        mCenterTv = (TextView) content.findViewById(R.id.tv_center);
        mRightTv = (TextView) content.findViewById(R.id.tv_right);

        mSwipeLayout = (MySwipeFreshLayout) content.findViewById(R.id.swipeLayout);

        // isStatusTranslucentPadding returns false here, so the top padding of status-bar height
        // applies only where a subclass overrides it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isStatusTranslucentPadding()) {
            content.setPadding(0, UIUtil.getStatusBarHeight(this), 0, 0);
        }

        super.setContentView(content);
        // isLogin fills the token and community fields now, so subclasses can use them right after
        // setContentView in their onCreate.
        isLogin();
        // initCommon searches the window, so it must run after super.setContentView.
        initCommon();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Unlike the layout-id overload, this one neither looks up the title-bar views or swipe
        // layout nor calls isLogin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isStatusTranslucentPadding()) {
            view.setPadding(0, UIUtil.getStatusBarHeight(this), 0, 0);
        }
        super.setContentView(view, params);
        initCommon();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusTranslucentIfNeeded();
        AppLog.e(this, "onCreate");
        mIsDestroy = false;
        AppLog.e("............" + getClass().getSimpleName());
        // Registered under the simple class name; onDestroy removes the same key.
        mApplication.addActivity(getClass().getSimpleName(), this);
        footView = UIUtil.inflate(this, R.layout.footer_view, null);
    }

    private void initCommon() {
        mTopTitle = (TextView) findViewById(R.id.tv_top_title);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLog.e(this, "onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AppLog.e(this, "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the user fields and the HTTP host each time the screen comes back, so a login
        // or community change made on another screen is picked up.
        isLogin();

        AppLog.e(this, "onResume");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.e(this, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLog.e(this, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.e(this, "onDestroy");
        // Marks the screen destroyed and closes the dialog so it does not outlive the window.
        mIsDestroy = true;
        dismissLoadingDialog();
        mApplication.removeActivity(getClass().getSimpleName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        AppLog.e(this, "onSaveInstanceState");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.e(this, "onNewIntent");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentManager fm = getSupportFragmentManager();

        // The upper 16 bits carry an index and the lower 16 bits the fragment's own code. For
        // example, 0x00020005 gives index 2, and each fragment receives 5. Results whose upper
        // bits are zero are not dispatched here.
        int index = requestCode >> 16;
        if (index != 0) {
            // 请求序号不对应碎片的位置，交给每个碎片按自己的请求码处理
            for (Fragment frag : fm.getFragments()) {
                if (frag != null) {
                    handleResult(frag, requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Delivers the result with only the lower 16 bits, then recurses into the child fragments so
     * nested fragments receive it too; null entries in either list are skipped.
     */
    private void handleResult(Fragment frag, int requestCode, int resultCode, Intent data) {
        frag.onActivityResult(requestCode & 0xffff, resultCode, data);
        List<Fragment> frags = frag.getChildFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment f : frags) {
                if (f != null) handleResult(f, requestCode, resultCode, data);
            }
        }
    }


    private void setStatusTranslucentIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusTranslucent();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setStatusTranslucent() {
    }

    @Override
    public boolean isStatusTranslucentPadding() {
        return false;
    }

    /**
     * One dialog per activity, created on first use and rebuilt from itself when the text changes.
     */
    protected LoadingDialog mLoadingDialog;

    /**
     * When a dialog already exists, asBuilder rebuilds it with the new text. A dialog that is
     * showing is dismissed before show so that it reappears with that text. Nothing happens after
     * onDestroy.
     */
    public void showLoadingDialog(String text) {
        if (!mIsDestroy) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingDialog.Builder(this)
                        .setDialogText(text)
                        .build();
            } else {
                mLoadingDialog = mLoadingDialog.asBuilder()
                        .setDialogText(text)
                        .build();
            }
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialog.show();
        }
    }

    public void showLoadingDialog(int resId) {
        showLoadingDialog(getString(resId));
    }

    public void showLoadingDialog() {
        showLoadingDialog(R.string.dialog_loading_default);
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * SocketTimeoutException is a subclass of IOException, so it must be tested first to get the
     * timeout message. An expired token also sends the user to sign-in, and any unmatched type
     * gets the I/O message.
     */
    public void netErrorDialog(Exception e) {
        dismissLoadingDialog();

        if (e instanceof SocketTimeoutException) {
            ToastUtil.show(BaseActivity.this, R.string.error_time_out);
        } else if (e instanceof IOException) {
            ToastUtil.show(BaseActivity.this, R.string.error_net_io);
        } else if (e instanceof JSONException) {
            ToastUtil.show(BaseActivity.this, R.string.error_net_data);
        } else if (e instanceof NetUnavailableException) {
            ToastUtil.show(BaseActivity.this, R.string.error_net_unavailable);
        } else if (e instanceof TokenExpiredException) {
            ToastUtil.show(BaseActivity.this, R.string.token_expired);
            setIntentLogin();
        } else {
            ToastUtil.show(BaseActivity.this, R.string.error_net_io);
        }
    }

    protected Toast mToast;

    /**
     * Posts to the UI thread so it can be called from network callbacks, and uses the application
     * context so the toast holds no reference to this activity.
     */
    public void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(LjshApplication.get(), text);
            }
        });

    }

    public void showToast(int resId) {
        showToast(getResources().getString(resId));
    }

    public void onBackClick(View view) {
    }

    public void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void hideSoftKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public boolean isShowInputKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        return imm.isActive();
    }

    public TextView mTopTitle;
    protected String mToken, mMobile, mCommunityId, mCommunityName;
    protected TextView mLeftTv, mCenterTv, mRightTv;
    protected int PAGE_SIZE = 10;

    /**
     * Copies token, mobile and followed community from the application's logged-in user and points
     * the HTTP layer at that community's host. With no stored user it returns false and leaves the
     * previously copied fields as they were.
     */
    protected boolean isLogin() {
        boolean loggedIn = false;
        UserBean userBean = LjshApplication.get().getLoginUser();
        if (userBean != null) {
            mToken = userBean.getToken();
            mMobile = userBean.getMobile();
            mCommunityId = userBean.getAttentionCommunityId();
            mCommunityName = userBean.getAttentionCommunityName();
            HttpApi.switchHost(mCommunityId);
            loggedIn = true;
        }
        return loggedIn;
    }

    /**
     * Changes the community on the in-memory user, then writes it to the database row whose mobile
     * matches the one in shared preferences.
     */
    public void updateCommunityIDSQLite(String name, String id) {
        LjshApplication.get().mUserBean.setAttentionCommunityName(name);
        LjshApplication.get().mUserBean.setAttentionCommunityId(id);
        String strWhere = "mobile=" + SharedPrefs.getString("mobile");
        LjshApplication.get().mFinalDb.update(LjshApplication.get().mUserBean, strWhere);
    }

    protected void dissSwipeRefresh() {
        if (mSwipeLayout != null && mSwipeLayout.isRefreshing()) {
            mSwipeLayout.setRefreshing(false);
        }
    }

    public void setIntentWebViewActivity(boolean isNeedLogin, String weburl){
        setIntentWebViewActivity(isNeedLogin,false,weburl);
    }

    /**
     * An empty URL is ignored. A link that needs login goes to sign-in when no user is stored, and
     * a link that needs a relation first fetches the house list. A URL under the fixed host prefix
     * with a logged-in user first fetches an access token, and anything else opens directly.
     */
    public void setIntentWebViewActivity(boolean isNeedLogin, boolean isNeedRelate, String weburl) {
        if (TextUtils.isEmpty(weburl)) {
            return;
        }
        if (isNeedLogin && !isLogin()) {
            setIntentLogin();
        } else if (isNeedRelate) {
            requestHouseList(weburl, LjshApplication.get().getLoginUser().getAttentionCommunityId());
        } else {
            if (weburl.startsWith("http://www.tongshijia.com/") && isLogin()) {
                getPengYouToken(weburl);
            } else {
                sendToWeb(weburl);
            }
        }
    }

    public void setIntentLogin() {
        Intent intent = new Intent();
        intent.setClass(BaseActivity.this, SignInActivity.class);
        startActivity(intent);
        SharedPrefs.cleanSpData();
    }

    //第一步：请求房子信息
    private void requestHouseList(final String targetUrl, String communityId) {
        showLoadingDialog("");
        HttpApi.requestHouseList(mToken, communityId, new IResponseCallback<HouseListBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(HouseListBean houseListBean) {
                // A null bean or null data only closes the dialog, and an empty list leads to
                // house binding instead of the web page.
                BaseActivity.this.dismissLoadingDialog();
                if (houseListBean != null && houseListBean.data != null) {
                    Intent intent = new Intent();
                    if (houseListBean.data.size() == 0) {
                        //进入房间账号绑定
                        intent.setClass(BaseActivity.this, BindHouseActivity.class);
                    } else {
                        intent.setClass(BaseActivity.this, WebViewActivity.class);
                        String houses = houseListBean.toString();
                        AppLog.e("houses = " + houses);
                        // The separator depends on whether the URL already has a query: "a/b"
                        // becomes "a/b?params=…" and "a/b?x=1" becomes "a/b?x=1&params=…". The
                        // value is the house list's toString, Base64-encoded with NO_WRAP so it
                        // stays on one line.
                        String pName = "?params=";
                        if (targetUrl.contains("?")) {
                            pName = "&params=";
                        }
                        String params = pName + Base64.encodeToString(houses.getBytes(), Base64.NO_WRAP);
                        AppLog.e("base64====" + params);
                        intent.putExtra("extra_url", targetUrl + params);
                    }
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Exception e) {
                BaseActivity.this.dismissLoadingDialog();
                BaseActivity.this.netErrorDialog(e);
            }
        });
    }


    /**
     * Returns true only when the permission is already granted. Otherwise it starts the system
     * request and returns false, and the answer arrives later in onRequestPermissionsResult with
     * the same requestCode.
     */
    public boolean requestPermission(String permission, int requestCode) {
        boolean granted = false;
        int hasPermission = ContextCompat.checkSelfPermission(this, permission);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } else {
            granted = true;
        }
        return granted;
    }

    private void getPengYouToken(final String url) {
        // Both the stored mobile and its MD5 hash are sent to obtain the token.
        String mobile = SharedPrefs.getString("mobile");
        showLoadingDialog("");
        HttpApi.requestPengYouToken(mobile, MD5Tool.toMd5(mobile), new IResponseCallback<PengYouBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(PengYouBean pengYouBean) {
                BaseActivity.this.dismissLoadingDialog();
                // The http scheme is switched to https whether or not a token arrives, and a null
                // bean or empty token opens the switched URL with no token parameter.
                String urlWeb = url.replaceFirst("^http://", "https://");
                if (pengYouBean != null) {
                    String access_token = pengYouBean.access_token;
                    if (!TextUtils.isEmpty(access_token)) {
                        // Testing the original URL for "?" gives the same answer as testing
                        // urlWeb, because the scheme change does not touch the query.
                        if (url.contains("?")) {
                            urlWeb = urlWeb + "&access_token=" + access_token;
                        } else {
                            urlWeb = urlWeb + "?access_token=" + access_token;
                        }
                    }
                }
                sendToWeb(urlWeb);


            }

            @Override
            public void onError(Exception e) {
                // On failure the original, unchanged URL still opens, and the error message
                // follows.
                sendToWeb(url);
                BaseActivity.this.dismissLoadingDialog();
                BaseActivity.this.netErrorDialog(e);
            }
        });
    }


    /**
     * Every web route ends here, passing the address under the extra_url key, the same key
     * requestHouseList uses.
     */
    private void sendToWeb(String url) {
        Intent intent = new Intent();
        intent.setClass(this, WebViewActivity.class);
        intent.putExtra("extra_url", url);
        startActivity(intent);
    }
}
