/*
 * Shows the personal tab: a header that switches between a login button and the signed-in user's
 * avatar and nickname, a four-column grid of shortcuts, and buttons for settings, messages and a
 * QR code. onActivityCreated binds the views and wires the fixed listeners once. Each onResume
 * then re-reads the login user; when there is one, it paints the cached nickname and avatar from
 * SharedPrefs and then asks HttpApi for fresh details, whose answer overwrites both the header and
 * the cache. Taps arrive through onClick for header buttons and OnItemClickListener for the grid.
 * Each of these taps logs a LeAnalytics event (except one grid entry) and opens an activity, or
 * opens a web page through the host BaseActivity.
 */
package com.talmetro.ljlife.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.common.http.IResponseCallback;
import com.app.common.util.LeAnalytics;
import com.app.common.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.MyFirmInfo;
import com.talmetro.ljlife.bean.UserBean;
import com.talmetro.ljlife.bean.UserDetailBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.ui.activity.BaseActivity;
import com.talmetro.ljlife.ui.activity.CreatQRActivity;
import com.talmetro.ljlife.ui.activity.MyCommunityActivity;
import com.talmetro.ljlife.ui.activity.MyHouseListActivity;
import com.talmetro.ljlife.ui.activity.PersonCenterActivity;
import com.talmetro.ljlife.ui.activity.SignInActivity;
import com.talmetro.ljlife.ui.adapter.FirmAdapter;
import com.talmetro.ljlife.ui.view.CircleImageView;
import com.talmetro.ljlife.ui.view.DividerGridItemDecoration;
import com.talmetro.ljlife.util.SharedPrefs;
import com.talmetro.ljlife.util.UrlUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 我的
 */

public class MyFragment extends BaseFragment implements View.OnClickListener, FirmAdapter.OnItemClick {
    /**
     * Column count given to the shortcut grid's GridLayoutManager; changing it changes how many
     * shortcuts sit in one row.
     */
    private final int ITEM_NUM = 4;
    private ImageView btSet;
    private ImageView btnMsg;
    private ImageButton mQRCode;
    private RecyclerView mRecyclerView;
    private FirmAdapter mFirmAdapter;
    private RelativeLayout rlInfo;
    private Button btLogin;
    private CircleImageView avatar;
    private TextView tvNickName;

    private UserDetailBean userDetail;
    /**
     * Login user re-read on every resume; requestDetail relies on it being non-null for the mobile
     * and token it sends.
     */
    private UserBean userBean;

    public MyFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the layout id is handed to createView here; views are looked up later in
        // onActivityCreated, which reads mFragmentView.
        createView(inflater, container, savedInstanceState, R.layout.fragment_my);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs before the first onResume, so checkUseStatus always finds the
        // views already bound.
        initView(mFragmentView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume so that a login or logout done in another activity shows up
        // when the user comes back to this tab.
        checkUseStatus();
    }

    /**
     * The avatar and login button are not wired here; checkUseStatus gives them click listeners
     * depending on login state.
     */
    private void initView(View view) {
        mQRCode = (ImageButton) view.findViewById(R.id.qr_code);
        btSet = (ImageView) view.findViewById(R.id.bt_set);
        btnMsg = (ImageView) view.findViewById(R.id.bt_msg);

        avatar = (CircleImageView) view.findViewById(R.id.avatar);
        rlInfo = (RelativeLayout) view.findViewById(R.id.rl_info);
        tvNickName = (TextView) view.findViewById(R.id.name);
        btLogin = (Button) view.findViewById(R.id.bt_login);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.grid_firm);

        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), ITEM_NUM));
        // The adapter starts from MyFirmInfo's default item list, and OnItemClickListener maps
        // positions in that list to destinations.
        mFirmAdapter = new FirmAdapter(getActivity(), new MyFirmInfo().getDefaultData());
        mRecyclerView.setAdapter(mFirmAdapter);
        mFirmAdapter.setOnItemClickListener(this);
        mRecyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity(), true));

        btSet.setOnClickListener(this);
        btnMsg.setOnClickListener(this);
        mQRCode.setOnClickListener(this);

    }

    /**
     * With no user, the info block is made INVISIBLE (it keeps its space) and the login button
     * shown; with a user, the info block is shown, the login button is GONE and details are
     * requested. Listeners are only ever set, never cleared.
     */
    private void checkUseStatus() {
        userBean = LjshApplication.get().getLoginUser();
        if (userBean == null) {
            rlInfo.setVisibility(View.INVISIBLE);
            btLogin.setVisibility(View.VISIBLE);
            btLogin.setOnClickListener(this);
        } else {
            rlInfo.setVisibility(View.VISIBLE);
            btLogin.setVisibility(View.GONE);
            avatar.setOnClickListener(this);
            requestDetail();
        }
    }

    /**
     * Two-stage fill: cached values give an immediate header, then the network answer replaces
     * them and refreshes the cache for the next visit.
     */
    private void requestDetail() {
        //缓存判断
        userDetail = SharedPrefs.getUserDetailBean();
        String nickName = SharedPrefs.getUserNickName();
        String avatarUrl = SharedPrefs.getUserAvatar();
        // The cache is used only when both nickname and avatar url are non-empty; if either is
        // missing, the header keeps what it had until the response arrives.
        if (!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(avatarUrl)) {
            Glide.with(getActivity()).load(avatarUrl).placeholder(R.drawable.avatar_default).into(avatar);
            tvNickName.setText(nickName);
        }
        HttpApi.requestUserInfoDetail(new IResponseCallback<UserDetailBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(UserDetailBean userDetailBean) {
                // A null response is ignored, leaving whatever the header already shows.
                if (userDetailBean != null) {
                    if (userDetailBean.boolStatus && userDetailBean.data != null) {
                        // Loads with the application context, so the image request does not depend
                        // on this fragment's activity, which may be gone by the time the response
                        // arrives.
                        Glide.with(LjshApplication.get()).load(userDetailBean.data.avatar)
                                .asBitmap().placeholder(R.drawable.avatar_default).centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL).into(avatar);
                        tvNickName.setText(userDetailBean.data.nickName);

                        // Stored so that the next requestDetail can paint the header before its
                        // network call returns.
                        SharedPrefs.setUserNickName(userDetailBean.data.nickName);
                        SharedPrefs.setUserAvatar(userDetailBean.data.avatar);
                    } else if (getActivity() != null) {
                        ToastUtil.show(getActivity(), userDetailBean.message);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // Network errors go to the host activity's error dialog; the null check skips it
                // when detached, and the cast requires the host to be a BaseActivity.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).netErrorDialog(e);
                }
            }
        }, userBean.getMobile(), userBean.getToken());
    }


    /**
     * One Intent is built per tap and used by the branches that start an activity directly; bt_msg
     * ignores it and opens a web page through BaseActivity. The settings and avatar entries reach
     * the same PersonCenterActivity and differ only in the "type" extra.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.bt_set:
                LeAnalytics.onEvent(getActivity(), "event_click_user_setting");
                intent.setClass(getActivity(), PersonCenterActivity.class);
                intent.putExtra("type", PersonSettingFragment.TYPE_SET);
                startActivity(intent);
                break;
            case R.id.bt_msg:
                LeAnalytics.onEvent(getActivity(), "event_click_user_msg");
                ((BaseActivity) getActivity()).setIntentWebViewActivity(true, UrlUtil.MYMESSAGE);
                break;
            case R.id.avatar:
                LeAnalytics.onEvent(getActivity(), "event_click_user_info");
                intent.setClass(getActivity(), PersonCenterActivity.class);
                intent.putExtra("type", PersonSettingFragment.TYPE_INFO);
                startActivity(intent);
                break;
            case R.id.qr_code:
                LeAnalytics.onEvent(getActivity(), "event_click_my_qr_code");
                intent.setClass(getActivity(), CreatQRActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_login:
                LeAnalytics.onEvent(getActivity(), "event_login_from_my_tab");
                intent.setClass(getActivity(), SignInActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Position -1 signals a tap on one of the order-status views, told apart by view id; 0 to 8
     * are grid positions, each tied to a fixed destination, so reordering the adapter's items
     * changes where a tap leads. Positions without a case do nothing.
     */
    @Override
    public void OnItemClickListener(int position, View view) {
        switch (position) {
            case -1:
                switch (view.getId()) {
                    case R.id.rl_order:
                        LeAnalytics.onEvent(getActivity(), "event_click_all_order");
                        ((BaseActivity) getActivity()).setIntentWebViewActivity(true, UrlUtil.MYGOODS_ALLORDERS);
                        break;
                    case R.id.rl_pay:
                        LeAnalytics.onEvent(getActivity(), "event_click_waiting_for_payment");
                        ((BaseActivity) getActivity()).setIntentWebViewActivity(true, UrlUtil.MYGOODS_READYPAY);
                        break;
                    case R.id.rl_send:
                        LeAnalytics.onEvent(getActivity(), "event_click_waiting_for_send");
                        ((BaseActivity) getActivity()).setIntentWebViewActivity(true, UrlUtil.MYGOODS_READYSEND);
                        break;
                    case R.id.rl_receive:
                        LeAnalytics.onEvent(getActivity(), "event_click_waiting_for_receive");
                        ((BaseActivity) getActivity()).setIntentWebViewActivity(true, UrlUtil.MYGOODS_READYRECEIVE);
                        break;
                    case R.id.rl_judge:
                        LeAnalytics.onEvent(getActivity(), "event_click_waiting_for_judge");
                        ((BaseActivity) getActivity()).setIntentWebViewActivity(true, UrlUtil.MYGOODS_READYJUDGE);
                        break;

                }
                break;
            case 0:
                LeAnalytics.onEvent(getActivity(), "event_click_my_community");
                // Declared in case 0 but scoped to the whole switch; case 2 must assign it anew
                // because this initializer does not run on that path.
                Intent intent = new Intent();
                if (isLogin()) {
                    intent.setClass(getActivity(), MyCommunityActivity.class);
                } else {
                    intent.setClass(getActivity(), SignInActivity.class);
                }
                startActivity(intent);
                break;
            case 1:
                LeAnalytics.onEvent(getActivity(), "event_click_my_community_notice");
                // Logged-in users get mCommunityId and mCommunityName, visitors the visitor id and
                // name from SharedPrefs. The name is URL-encoded as UTF-8, with a null or empty
                // name sent as "". For example, id 12 and name "A B" append
                // "communityId=12&communityName=A+B".
                try {
                    if (isLogin()) {
                        ((BaseActivity) getActivity()).setIntentWebViewActivity(true, UrlUtil.COMMUNITYNOTICE + "communityId=" + mCommunityId + "&communityName=" + URLEncoder.encode(TextUtils.isEmpty(mCommunityName) ? "" : mCommunityName, "UTF-8"));
                    } else {
                        ((BaseActivity) getActivity()).setIntentWebViewActivity(true, UrlUtil.COMMUNITYNOTICE + "communityId=" + SharedPrefs.getVisitorsCommunityId() + "&communityName=" + URLEncoder.encode(TextUtils.isEmpty(SharedPrefs.getVisitorsCommunityName()) ? "" : SharedPrefs.getVisitorsCommunityName(), "UTF-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                    // Java guarantees UTF-8 support, so this catch is not reached; had it been, no
                    // page would open.
                    e.printStackTrace();
                }
                break;
            case 2:
                LeAnalytics.onEvent(getActivity(), "event_click_my_house");
                intent = new Intent();
                if (isLogin()) {
                    intent.setClass(getActivity(), MyHouseListActivity.class);
                } else {
                    intent.setClass(getActivity(), SignInActivity.class);
                }
                startActivity(intent);
                break;
            case 3:
                LeAnalytics.onEvent(getActivity(), "event_click_my_advice");
                ((BaseActivity) getActivity()).setIntentWebViewActivity(true, UrlUtil.MYSUGGEST);
                break;
            case 4:
                LeAnalytics.onEvent(getActivity(), "event_click_my_repair");
                ((BaseActivity) getActivity()).setIntentWebViewActivity(true, UrlUtil.MYREPAIR);
                break;
            case 5:
                LeAnalytics.onEvent(getActivity(), "event_click_my_flea_market");
                ((BaseActivity) getActivity()).setIntentWebViewActivity(true, UrlUtil.MYTOPIC);
                break;
            case 6:
                LeAnalytics.onEvent(getActivity(), "event_click_my_community_active");
                ((BaseActivity) getActivity()).setIntentWebViewActivity(true, UrlUtil.MYACTIVITY);
                break;
            case 7:
                LeAnalytics.onEvent(getActivity(), "event_click_my_address");
                ((BaseActivity) getActivity()).setIntentWebViewActivity(true, UrlUtil.MYADDRESS);
                break;
            case 8:
                ((BaseActivity) getActivity()).setIntentWebViewActivity(true, UrlUtil.MYPROPERTYPAYMENTS);
                break;
        }
    }

}
