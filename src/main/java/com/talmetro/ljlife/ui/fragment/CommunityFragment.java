/*
 * Drives a community home screen. It settles on a community id, taking the user's own when logged
 * in with one set, else a visitor id stored in SharedPrefs, else it opens the location picker and
 * stops. It then fires independent requests for the notice bar, two property-function grids, three
 * server-configured promo blocks and an app-version check, and each callback updates only its own
 * views. Clicks open web pages or other activities, or run the pass-card flow, which reads locally
 * cached BLE support and house rows first and then refreshes those caches from the server. The
 * inherited needRefreshIS flag is set before leaving for another screen so that onResume reloads
 * everything on return.
 */
package com.talmetro.ljlife.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.common.http.IResponseCallback;
import com.app.common.util.AppLog;
import com.app.common.util.CommonUtils;
import com.app.common.util.LeAnalytics;
import com.app.common.util.TimeUtil;
import com.app.common.util.ToastUtil;
import com.app.common.util.UIUtil;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bumptech.glide.Glide;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.BleSupport;
import com.talmetro.ljlife.bean.CheckFunctionOwnerBean;
import com.talmetro.ljlife.bean.HouseItemBean;
import com.talmetro.ljlife.bean.HouseListBean;
import com.talmetro.ljlife.bean.PropertyFunctionBean;
import com.talmetro.ljlife.bean.PropertyFunctionDataBean;
import com.talmetro.ljlife.bean.PropertyFunctionItemBean;
import com.talmetro.ljlife.bean.PropertyNoticeBean;
import com.talmetro.ljlife.bean.ServiceConfigBean;
import com.talmetro.ljlife.bean.ServiceConfigItemBean;
import com.talmetro.ljlife.bean.UpdateVersionBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.qrcode.MipcaActivityCapture;
import com.talmetro.ljlife.ui.activity.BaseActivity;
import com.talmetro.ljlife.ui.activity.BindHouseActivity;
import com.talmetro.ljlife.ui.activity.BleControlActivity;
import com.talmetro.ljlife.ui.activity.LocationActivity;
import com.talmetro.ljlife.ui.activity.MyCommunityActivity;
import com.talmetro.ljlife.ui.activity.SignInActivity;
import com.talmetro.ljlife.ui.adapter.FunctionAdapter1;
import com.talmetro.ljlife.ui.dialog.PopWind;
import com.talmetro.ljlife.ui.dialog.UpdateVersionDialog;
import com.talmetro.ljlife.ui.view.FullGridView;
import com.talmetro.ljlife.ui.view.LocalImageHolderView;
import com.talmetro.ljlife.ui.view.MarqueeTextView;
import com.talmetro.ljlife.util.AppUtil;
import com.talmetro.ljlife.util.SharedPrefs;
import com.talmetro.ljlife.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * One object acts as click listener for the header views, item listener for both grids and
 * listener for the popup menu, so each handler branches on the view id.
 */
public class CommunityFragment extends BaseFragment implements  View.OnClickListener, AdapterView.OnItemClickListener, PopWind.PopClickListener {

    /**
     * Created on the first bt_add click and reused after that; clickPop dismisses it after each
     * choice.
     */
    private PopWind     popWind;

    private TextView    tvCommunityName;
    private ImageView   btAdd;

    private FullGridView    gridFunction1;
    private FullGridView    gridFunction2;

    private TextView    passport;//通行证
    private TextView    express;//快递
    private TextView    advice;//维修
    private LinearLayout lyNotice;
    private MarqueeTextView tvNotice;

    /**
     * Article id from the last notice response that had a non-empty title; a later response
     * without a title hides the bar but leaves this value unchanged.
     */
    private String      noticeId;

    /**
     * Containers for the three configurable blocks, requested in initData with the indexes "1",
     * "2" and "3" in that order.
     */
    private LinearLayout mLytOne;
    private LinearLayout mLytTwo;
    private LinearLayout mLytThree;

    /**
     * Divider views that are shown only while the matching grid has an adapter with items.
     */
    private View        spaceF1;
    private View        spaceF2;

    /**
     * Dividers for the three configurable blocks; requestModelConfig shows or hides each one
     * according to its index string.
     */
    private View        spaceLy1;
    private View        spaceLy2;
    private View        spaceLy3;

    /**
     * Indexed by the PASSCARD, REPAISR and EXPRESS constants, so each constant must equal the
     * position of its function key; requestCheckFunctionIs sends functionSorts[position] to the
     * server.
     */
    private String[]    functionSorts = { "passcard", "repairs", "express"};//功能（通行证，维修，快递）
    private final int   PASSCARD = 0;
    private final int   REPAISR = 1;
    private final int   EXPRESS = 2;

    /**
     * Inflation is handed to the base class helper, and the view it stores in mFragmentView is
     * returned; view lookup waits until onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        createView(inflater, container, savedInstanceState, R.layout.fragment_community);
        return mFragmentView;
    }


    /**
     * Only binds views and listeners here; data loading happens in initData, which onHiddenChanged
     * and onResume trigger.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init(mFragmentView);
    }

    /**
     * Looks up every view and attaches this fragment as listener; no network or database work
     * happens here.
     */
    private void init(View view) {
        tvCommunityName = (TextView) view.findViewById(R.id.community_name);
        btAdd = (ImageView) view.findViewById(R.id.bt_add);

        passport = (TextView) view.findViewById(R.id.passport);
        express = (TextView) view.findViewById(R.id.express);
        advice = (TextView) view.findViewById(R.id.advice);
        tvNotice = (MarqueeTextView) view.findViewById(R.id.notice);
        lyNotice = (LinearLayout) view.findViewById(R.id.ly_notice);

        gridFunction1 = (FullGridView) view.findViewById(R.id.grid_function1);
        gridFunction2 = (FullGridView) view.findViewById(R.id.grid_function2);

        mLytOne = (LinearLayout) view.findViewById(R.id.lyt_one);
        mLytTwo = (LinearLayout) view.findViewById(R.id.lyt_two);
        mLytThree = (LinearLayout) view.findViewById(R.id.lyt_three);

        spaceF1 = view.findViewById(R.id.space_f1);
        spaceF2 = view.findViewById(R.id.space_f2);

        spaceLy1 = view.findViewById(R.id.space_ly1);
        spaceLy2 = view.findViewById(R.id.space_ly2);
        spaceLy3 = view.findViewById(R.id.space_ly3);

        btAdd.setOnClickListener(this);
        tvCommunityName.setOnClickListener(this);

        passport.setOnClickListener(this);
        express.setOnClickListener(this);
        advice.setOnClickListener(this);
        tvNotice.setOnClickListener(this);

        gridFunction1.setOnItemClickListener(this);
        gridFunction2.setOnItemClickListener(this);

    }

    /**
     * Settles the community before loading. If the user is logged in with a community id, the
     * header shows that name and the add button. Otherwise the visitor id and name come from
     * SharedPrefs and the add button is hidden. If that id is empty too, the method opens
     * LocationActivity and returns before any request. Every request below reads mCommunityId, so
     * it has to be set first.
     */
    private void initData() {
        if (isLogin() && !TextUtils.isEmpty(mCommunityId)) {
            tvCommunityName.setText(CommonUtils.ToInterceptTextView(mCommunityName));
            btAdd.setVisibility(View.VISIBLE);
        } else {
            mCommunityId = SharedPrefs.getVisitorsCommunityId();
            mCommunityName = SharedPrefs.getVisitorsCommunityName();
            btAdd.setVisibility(View.INVISIBLE);
            if (TextUtils.isEmpty(mCommunityId)) {
                // Arms the reload so that onResume runs initData again once the user comes back
                // from the location screen with a community chosen.
                needRefreshIS = true;
                Intent i = new Intent();
                i.setClass(getActivity(), LocationActivity.class);
                i.putExtra("backFlag", true);
                startActivity(i);
                tvCommunityName.setText(R.string.location_title);
                return;
            } else {
                tvCommunityName.setText(CommonUtils.ToInterceptTextView(mCommunityName));
            }

        }

        // These five calls are asynchronous and none depends on another, so their callbacks may
        // finish in any order.
        requestNoticeInfo();
        requestData();
        requestModelConfig("1", mLytOne);
        requestModelConfig("2", mLytTwo);
        requestModelConfig("3", mLytThree);

        requestNewVersion();
    }

    /**
     * Reloads all data each time the fragment becomes visible again, for example when the user
     * switches back to its tab.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AppLog.e("hidden======" + hidden);
        if (!hidden) {
            initData();
        }
    }

    /**
     * 查询小区物业功能
     *
     */
    private void requestData() {
        // On a failed or false-status response both grids lose their adapters and both dividers
        // hide; on a network error the grids keep what they showed before and only the error
        // dialog appears.
        HttpApi.requestPropertyFunctions(mCommunityId, new IResponseCallback<PropertyFunctionBean>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(PropertyFunctionBean bean) {
                // Both grid builders read the same bean.data, and initFunction1 appends interior
                // items to publicData in place.
                if (bean != null && bean.boolStatus) {
                    initFunction1(bean);
                    initFunction2(bean);
                } else {
                    gridFunction1.setAdapter(null);
                    spaceF1.setVisibility(View.GONE);
                    gridFunction2.setAdapter(null);
                    spaceF2.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception e) {
                // The response can arrive after the fragment has detached, so the dialog is shown
                // only while an activity is still attached.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).netErrorDialog(e);
                }
            }
        });
    }

    /**
     * Shows the notice bar only for a successful response with a non-empty title. A true
     * boolStatus is taken to mean bean.data is present.
     */
    private void requestNoticeInfo() {
        HttpApi.requestPropertyNotice(mCommunityId, new IResponseCallback<PropertyNoticeBean>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(PropertyNoticeBean bean) {
                if (bean != null && bean.boolStatus) {
                    if (TextUtils.isEmpty(bean.data.title)) {
                        lyNotice.setVisibility(View.GONE);
                    } else {
                        lyNotice.setVisibility(View.VISIBLE);
                        tvNotice.setText(bean.data.title);
                        noticeId = bean.data.articleId;
                    }
                } else {
                    lyNotice.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception e) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).netErrorDialog(e);
                }
            }
        });
    }

    /**
     * Rebuilds one configurable block. The index chooses both the block config to fetch and the
     * divider to toggle. A non-empty templateModel clears parentView, adds the template views and
     * shows the divider. An empty template or a failed response clears the block and hides the
     * divider. A network error leaves the block as it was.
     */
    private void requestModelConfig(final String index, final LinearLayout parentView){
        HttpApi.requestServiceConfig(index, new IResponseCallback<ServiceConfigBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(ServiceConfigBean serviceConfigBean) {
                if (null != serviceConfigBean && serviceConfigBean.boolStatus && serviceConfigBean.data != null) {
                    ServiceConfigItemBean serviceConfigItemBean = serviceConfigBean.data;
                    String templateModel = serviceConfigItemBean.templateModel;
                    if (!TextUtils.isEmpty(templateModel)) {
                        // Clearing before adding matters because initData runs on every show and
                        // every resume; without this each reload would stack one more copy of the
                        // block.
                        parentView.removeAllViews();
                        addView(templateModel, parentView, serviceConfigItemBean,index);

                        // Index values other than "1", "2" or "3" match no case, and no divider
                        // changes.
                        switch (index) {
                            case "1":
                                spaceLy1.setVisibility(View.VISIBLE);
                                break;

                            case "2":
                                spaceLy2.setVisibility(View.VISIBLE);
                                break;

                            case "3":
                                spaceLy3.setVisibility(View.VISIBLE);
                                break;
                        }
                    } else {
                        switch (index) {
                            case "1":
                                spaceLy1.setVisibility(View.GONE);
                                break;

                            case "2":
                                spaceLy2.setVisibility(View.GONE);
                                break;

                            case "3":
                                spaceLy3.setVisibility(View.GONE);
                                break;
                        }
                        parentView.removeAllViews();
                    }
                } else {//隐藏下划线
                    switch (index) {
                        case "1":
                            spaceLy1.setVisibility(View.GONE);
                            break;

                        case "2":
                            spaceLy2.setVisibility(View.GONE);
                            break;

                        case "3":
                            spaceLy3.setVisibility(View.GONE);
                            break;
                    }
                    parentView.removeAllViews();
                }
            }

            @Override
            public void onError(Exception e) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).netErrorDialog(e);
                }
            }
        });
    }

    /**
     * 初始化小区物业网格一
     */
    private void initFunction1(PropertyFunctionBean bean) {
        // The first grid needs public items. When there are some, interior items are appended
        // after them, so 4 public and 2 interior items show as a 6-cell grid. When publicData is
        // empty the grid clears even if interiorData has entries.
        PropertyFunctionDataBean data = bean.data;
        if (data != null && !data.publicData.isEmpty()) {
            if (!data.interiorData.isEmpty()) {
                data.publicData.addAll(data.interiorData);
            }
            FunctionAdapter1 adapter1 = new FunctionAdapter1(getActivity(), data.publicData);
            gridFunction1.setAdapter(adapter1);
            spaceF1.setVisibility(View.VISIBLE);
        } else {
            gridFunction1.setAdapter(null);
            spaceF1.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化小区物业网格二
     */
    private void initFunction2(PropertyFunctionBean bean) {
        // The second grid shows only exterior items and clears when there are none.
        PropertyFunctionDataBean data = bean.data;
        if (data != null && !data.exteriorData.isEmpty()) {
            FunctionAdapter1 adapter1 = new FunctionAdapter1(getActivity(), data.exteriorData);
            gridFunction2.setAdapter(adapter1);
            spaceF2.setVisibility(View.VISIBLE);
        } else {
            gridFunction2.setAdapter(null);
            spaceF2.setVisibility(View.GONE);
        }
    }


    /**
     * These sizes are computed once, when the fragment instance is constructed, from the
     * application context, so screenWidth keeps the width measured at that moment.
     */
    private final int spaceWidth = UIUtil.getResourceDimen(LjshApplication.get(), R.dimen.dip_6);
    private final int twoImgHeight = UIUtil.getResourceDimen(LjshApplication.get(), R.dimen.dip_78);
    private final int threeImgHeight = UIUtil.getResourceDimen(LjshApplication.get(), R.dimen.dip_156);
    private final int screenWidth = UIUtil.getScreenWidth(LjshApplication.get());

    /**
     * A businessType equal to this value means the search field is used as a complete URL; any
     * other type is turned into an information-page URL in setWebIntent.
     */
    private final String mBusinessType = "external";

    /**
     * Picks the layout for a block. Template "1" becomes a single image when the second and third
     * image paths are both empty, and a banner carousel otherwise. Template "2" is two
     * side-by-side images, and template "3" is one large image beside two stacked ones. Any other
     * template adds nothing, but requestModelConfig still shows that block's divider because the
     * template string is non-empty.
     */
    private void addView(String templateModel, LinearLayout parentView, ServiceConfigItemBean serviceConfigItemBean, String index) {
        switch (templateModel) {
            case "1":
                String imagePathTwo = serviceConfigItemBean.imagePathTwoReduce;//二模版
                String imagePathThree = serviceConfigItemBean.imagePathThreeReduce;//三模版

                if (TextUtils.isEmpty(imagePathTwo) && TextUtils.isEmpty(imagePathThree)) { //一模版
                    addEventView(parentView, serviceConfigItemBean, index);
                } else {
                    addTypeOne(parentView, serviceConfigItemBean);
                }
                break;

            case "2":
                addChannelTwo(parentView, serviceConfigItemBean);
                break;

            case "3":
                addChannelOne(parentView, serviceConfigItemBean);
                break;
        }

    }

    /**
     * 添加一模版
     *
     */
    private void addEventView(LinearLayout parentView, final ServiceConfigItemBean serviceConfigItemBean, String index) {
        // Builds the single-image block, loading imagePathOneReduce with Glide; a tap logs the
        // analytics event and opens searchOne.
        String imgUrl = serviceConfigItemBean.imagePathOneReduce;
        View eventView = UIUtil.inflate(LjshApplication.get(), R.layout.property_event, null);
        ImageView imgView = (ImageView) eventView.findViewById(R.id.img_event);
        Glide.with(LjshApplication.get()).load(imgUrl).into(imgView);
        parentView.addView(eventView);

        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click handler in this fragment acts only when TimeUtil.isClick() returns
                // true.
                if (TimeUtil.isClick()) {
                    blockLocationEvent(serviceConfigItemBean.blockLocation);
                    setWebIntent(serviceConfigItemBean, serviceConfigItemBean.searchOne);
                }
            }
        });
    }

    /**
     * 设置点击跳转链接的Intent
     * @param serviceConfigItemBean
     * @param url
     */
    private void setWebIntent(ServiceConfigItemBean serviceConfigItemBean, String url) {
        // Opens the web page for a config item. The page requires login only when loginStatus is
        // exactly "true". In that case a logged-out user also arms needRefreshIS, so the screen
        // reloads after login. For businessType "news" and url "42", the opened address is
        // UrlUtil.INFORMATION + "news&informationNumber=42".
        String businessType = serviceConfigItemBean.businessType;
        /* 登陆状态 */
        String loginStatus = serviceConfigItemBean.loginStatus;
        boolean loginStatusFlg = false;
        if (!TextUtils.isEmpty(loginStatus) && "true".equals(loginStatus)) {
            loginStatusFlg = true;
        }
        if (loginStatusFlg && !isLogin()) {
            needRefreshIS = true;
        }

        if (mBusinessType.equals(businessType)) {
            ((BaseActivity) getActivity()).setIntentWebViewActivity(loginStatusFlg, false, url);
        } else {
            ((BaseActivity) getActivity()).setIntentWebViewActivity(loginStatusFlg, false, UrlUtil.INFORMATION + serviceConfigItemBean.businessType + "&informationNumber=" + url);
        }
    }

    /**
     * 添加类型1
     */
    private void addTypeOne(LinearLayout parentView, final ServiceConfigItemBean serviceConfigItemBean) {
        // Builds an auto-scrolling banner from whichever of the three image paths are non-empty.
        // Each page holder receives the whole config item rather than a single URL.
        String imgUrlOne = serviceConfigItemBean.imagePathOneReduce;
        String imgUrlTwo = serviceConfigItemBean.imagePathTwoReduce;
        String imgUrlThree = serviceConfigItemBean.imagePathThreeReduce;
        List<String> imgList = addImageList(imgUrlOne, imgUrlTwo, imgUrlThree);

        View bannerView = UIUtil.inflate(LjshApplication.get(), R.layout.banner_main, null);
        ConvenientBanner convenientBanner = (ConvenientBanner )bannerView.findViewById(R.id.banner);
        // The banner turns pages on a 5000 ms interval.
        convenientBanner.startTurning(5000);
        parentView.addView(bannerView);
        convenientBanner.setPages(
            new CBViewHolderCreator<LocalImageHolderView>() {
                @Override
                public LocalImageHolderView createHolder() {
                    return new LocalImageHolderView(getActivity(), serviceConfigItemBean);
                }
            }, imgList)
            .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused},mSwipeLayout);
    }

    /**
     * Keeps only non-null, non-empty entries and preserves their order, so ("a", "", null, "c")
     * yields ["a", "c"].
     */
    private List<String> addImageList(String... imgUrl) {
        List<String> imgList = new ArrayList<>();
        for (int i = 0; i < imgUrl.length; i++) {
            String imgItemUrl = imgUrl[i];
            if (!TextUtils.isEmpty(imgItemUrl)) {
                imgList.add(imgUrl[i]);
            }
        }
        return imgList;
    }

    /**
     * 添加类型2
     * @param parentView
     * @param serviceConfigItemBean
     */
    private void addChannelTwo(LinearLayout parentView, final ServiceConfigItemBean serviceConfigItemBean) {

        // Each image gets half the screen width and the fixed twoImgHeight. On a 1080 px wide
        // screen that makes two 540 px images. The left image opens searchOne and the right one
        // opens searchTwo.
        String imgUrlOne = serviceConfigItemBean.imagePathOneReduce;
        String imgUrlTwo = serviceConfigItemBean.imagePathTwoReduce;
        View channelTwo = UIUtil.inflate(LjshApplication.get(), R.layout.main_channel_two, null);
        ImageView imgLeft = (ImageView) channelTwo.findViewById(R.id.img_left);
        ImageView imgRight = (ImageView) channelTwo.findViewById(R.id.img_right);
        /* 动态设置宽高 */
        ViewGroup.LayoutParams paramsLeft = imgLeft.getLayoutParams();
        paramsLeft.height = twoImgHeight;
        paramsLeft.width = screenWidth/2;
        imgLeft.setLayoutParams(paramsLeft);
        ViewGroup.LayoutParams paramsRight = imgRight.getLayoutParams();
        paramsRight.height = twoImgHeight;
        paramsRight.width = screenWidth/2;
        imgRight.setLayoutParams(paramsRight);

        Glide.with(LjshApplication.get()).load(imgUrlOne).into(imgLeft);
        Glide.with(LjshApplication.get()).load(imgUrlTwo).into(imgRight);
        parentView.addView(channelTwo);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TimeUtil.isClick()) {
                    blockLocationEvent(serviceConfigItemBean.blockLocation);
                    setWebIntent(serviceConfigItemBean, serviceConfigItemBean.searchOne);
                }
            }
        });
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TimeUtil.isClick()) {
                    blockLocationEvent(serviceConfigItemBean.blockLocation);
                    setWebIntent(serviceConfigItemBean, serviceConfigItemBean.searchTwo);
                }
            }
        });
    }

    /**
     * The large left image takes threeImgHeight, and each right image takes half of it by integer
     * division, so a height of 469 px gives 234 px each. All three are half the screen width and
     * open searchOne, searchTwo and searchThree respectively.
     */
    private void addChannelOne(LinearLayout parentView, final ServiceConfigItemBean serviceConfigItemBean) {
        String imgone = serviceConfigItemBean.imagePathOneReduce;
        String imgtwo = serviceConfigItemBean.imagePathTwoReduce;
        String imgThree = serviceConfigItemBean.imagePathThreeReduce;

        View channelOne = UIUtil.inflate(LjshApplication.get(), R.layout.main_channel_one, null);

        ImageView imgLeft = (ImageView) channelOne.findViewById(R.id.img_left_big);
        ImageView imgUp = (ImageView) channelOne.findViewById(R.id.img_up);
        ImageView imgDown = (ImageView) channelOne.findViewById(R.id.img_down);
        /* 动态设置宽高 */
        ViewGroup.LayoutParams paramsLeft = imgLeft.getLayoutParams();
        paramsLeft.height = threeImgHeight;
        paramsLeft.width = screenWidth/2;
        imgLeft.setLayoutParams(paramsLeft);
        ViewGroup.LayoutParams paramsRightUp = imgUp.getLayoutParams();
        paramsRightUp.height = threeImgHeight/2;
        paramsRightUp.width = screenWidth/2;
        imgUp.setLayoutParams(paramsRightUp);
        ViewGroup.LayoutParams paramsRightDown = imgDown.getLayoutParams();
        paramsRightDown.height = threeImgHeight/2;
        paramsRightDown.width = screenWidth/2;
        imgDown.setLayoutParams(paramsRightDown);

        Glide.with(LjshApplication.get()).load(imgone).into(imgLeft);
        Glide.with(LjshApplication.get()).load(imgtwo).into(imgUp);
        Glide.with(LjshApplication.get()).load(imgThree).into(imgDown);
        parentView.addView(channelOne);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TimeUtil.isClick()) {
                    blockLocationEvent(serviceConfigItemBean.blockLocation);
                    setWebIntent(serviceConfigItemBean, serviceConfigItemBean.searchOne);
                }
            }
        });
        imgUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TimeUtil.isClick()) {
                    blockLocationEvent(serviceConfigItemBean.blockLocation);
                    setWebIntent(serviceConfigItemBean, serviceConfigItemBean.searchTwo);
                }
            }
        });
        imgDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TimeUtil.isClick()) {
                    blockLocationEvent(serviceConfigItemBean.blockLocation);
                    setWebIntent(serviceConfigItemBean, serviceConfigItemBean.searchThree);
                }
            }
        });
    }

    /**
     * Maps the item's blockLocation "1", "2" or "3" to a templet click event. An empty or other
     * value logs nothing. The value comes from the config item, not from the index used to place
     * the block.
     */
    private void blockLocationEvent(String blockLocation) {
        if (!TextUtils.isEmpty(blockLocation)) {
            if ("1".equals(blockLocation)) {
                LeAnalytics.onEvent(getActivity(), "event_click_templet1");
            } else if ("2".equals(blockLocation)) {
                LeAnalytics.onEvent(getActivity(), "event_click_templet2");
            } else if ("3".equals(blockLocation)) {
                LeAnalytics.onEvent(getActivity(), "event_click_templet3");
            }
        }
    }

    /**
     * One handler for all header clicks. The Intent is created up front but only the
     * community-name branch uses it.
     */
    @Override
    public void onClick(View v) {
        if (TimeUtil.isClick()) {
            int id = v.getId();
            Intent i = new Intent();

            switch (id) {
                case R.id.notice://公告
                    LeAnalytics.onEvent(getActivity(), "event_click_community_notice");
                    ((BaseActivity) getActivity()).setIntentWebViewActivity(false,false, UrlUtil.NOTICEDETAIL + noticeId);
                    break;

                case R.id.community_name:
                    LeAnalytics.onEvent(getActivity(), "event_change_community");

                    // A logged-in user with a community goes to the community list and a visitor
                    // goes to the location picker; either way needRefreshIS is set so the
                    // returning screen reloads with whatever community is now current.
                    if (isLogin() && !TextUtils.isEmpty(mCommunityId)) {
                        i.setClass(getActivity(), MyCommunityActivity.class);
                        i.putExtra("communityFragmentFlag", true);
                        startActivity(i);
                    } else {
                        i.setClass(getActivity(), LocationActivity.class);
                        startActivity(i);
                    }
                    needRefreshIS = true;
                    break;

                case R.id.bt_add:
                    // The popup is anchored to btAdd and registers this fragment for its item
                    // clicks.
                    if (popWind == null) {
                        popWind = new PopWind(getActivity(), btAdd);
                        popWind.setPopClickListenr(this);
                    }
                    popWind.showPop();
                    break;

                case R.id.passport:
                    LeAnalytics.onEvent(getActivity(), "event_click_door_system");
                    //通行证
                    checkFunctionIs(PASSCARD);
                    break;

                case R.id.express:
                    LeAnalytics.onEvent(getActivity(), "event_add_community");
                    //快递
                    checkFunctionIs(EXPRESS);
                    break;

                case R.id.advice://报修
                    LeAnalytics.onEvent(getActivity(), "event_click_repair");
                    checkFunctionIs(REPAISR);
                    break;
            }
        }
    }

    /**
     * Only the pass card goes through the local BLE support cache first; repairs and express are
     * checked on the server directly.
     */
    private void checkFunctionIs(int position) {
        if (position == PASSCARD) {
            readBleSupport(position);
        } else {
            requestCheckFunctionIs(position, false);
        }
    }

    /**
     * Asks the server whether the current community offers the function. For repairs and express,
     * success opens the returned functionUrl with both flags true. For the pass card, success
     * stores support "1" and, unless updateOnly is set, continues to the house lookup. Failure
     * stores "0" for the pass card, and for any function shows the server message when there is a
     * response. updateOnly is true when readBleSupport has already acted on a cached row, so the
     * house flow does not start twice.
     */
    private void requestCheckFunctionIs(final int position, final boolean updateOnly) {
        HttpApi.requestcheckFunctionOwner(mCommunityId, functionSorts[position], new IResponseCallback<CheckFunctionOwnerBean>(){
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(CheckFunctionOwnerBean checkFunctionOwnerBean) {
                // Returning here when detached also skips the cache update, so the stored support
                // value stays as it was.
                if (getActivity() == null) {
                    return;
                }
                if (null != checkFunctionOwnerBean && checkFunctionOwnerBean.boolStatus && (checkFunctionOwnerBean.data != null)) {
                    if (position == PASSCARD) {
                        if (!updateOnly) {
                            readCachedHouse();
                        }
                        updateBleSupport("1");
                    } else {
                        ((BaseActivity) getActivity()).setIntentWebViewActivity(true,true, checkFunctionOwnerBean.data.functionUrl);
                    }
                } else {
                    if (position == PASSCARD) {
                        updateBleSupport("0");
                    }
                    if (checkFunctionOwnerBean != null) {
                        ToastUtil.show(getActivity(), checkFunctionOwnerBean.message);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).netErrorDialog(e);
                }
            }
        });
    }

    /**
     * Shared by both grids. An item whose functionType is "exterior" logs the second-grid event
     * and any other item logs the first-grid event. The login and relevance flags become true only
     * when their strings are exactly "true", and both are passed with functionUrl to the web-view
     * launcher.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (TimeUtil.isClick()) {
            // Both grids use FunctionAdapter1, whose items are read as PropertyFunctionItemBean.
            PropertyFunctionItemBean bean = (PropertyFunctionItemBean) parent.getAdapter()
                    .getItem(position);
            if (bean != null) {
                String functionType = bean.functionType;//"interior","public","exterior"

                if (!TextUtils.isEmpty(functionType) && "exterior".equals(functionType)) {
                    LeAnalytics.onEvent(getActivity(), "event_click_function2_item");
                } else {
                    LeAnalytics.onEvent(getActivity(), "event_click_function1_item");
                }

                /* 登陆状态 */
                String loginStatus = bean.loginStatus;
                boolean loginStatusFlg = false;//false是默认状态
                String relevanceStatus = bean.relevanceStatus;//false是默认状态
                boolean relevanceStatusFlag = false;

                if (!TextUtils.isEmpty(loginStatus) && "true".equals(loginStatus)) {
                    loginStatusFlg = true;
                }
                if (loginStatusFlg && !isLogin()) {
                    needRefreshIS = true;
                }

                if (!TextUtils.isEmpty(relevanceStatus) && "true".equals(relevanceStatus)) {
                    relevanceStatusFlag = true;
                }

                ((BaseActivity) getActivity()).setIntentWebViewActivity(loginStatusFlg, relevanceStatusFlag, bean.functionUrl);
            }
        }
    }

    /**
     * 查询是否有新版本更新
     */
    private void requestNewVersion(){
        // Runs only while the SharedPrefs flag allows it, and sends the installed version with the
        // "appNameOwner" and "Android" parameters. An available version yields an
        // UpdateVersionDialog marked forced or not. Only a non-forced update clears the stored
        // flag through setNewVersion(false).
        boolean isShow = SharedPrefs.isCheckNewVersion();
        if (isShow) {
            String version = AppUtil.getAppVersion(getActivity());
            HttpApi.requestNewVersion(new IResponseCallback<UpdateVersionBean>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish(UpdateVersionBean updateVersionBean) {
                    if (getActivity() == null) {
                        return;
                    }
                    // A true boolStatus is taken to mean that data is present before versionFlag
                    // is read.
                    if (updateVersionBean != null && updateVersionBean.boolStatus && updateVersionBean.data.versionFlag) {
                        UpdateVersionDialog updateDialog = new UpdateVersionDialog(getActivity(), updateVersionBean);
                        updateDialog.setForceUpdate(updateVersionBean.data.isMupdatel);
                        if (!updateVersionBean.data.isMupdatel) {
                            SharedPrefs.setNewVersion(false);
                        }
                    }
                }

                @Override
                public void onError(Exception e) { }
            }, "appNameOwner", "Android", version);
        }

    }

    /**
     * All cache reads and writes below go through the single FinalDb held by the application
     * object.
     */
    private FinalDb getFinalDb() {
        return LjshApplication.get().mFinalDb;
    }

    /** Escapes a value for use inside a single-quoted SQL literal. */
    private static String escapeSql(String value) {
        // Doubling quotes keeps a value inside its literal, so a'b becomes a''b. String.valueOf
        // turns a null value into the text null.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Pass-card entry point. With a cached row, only the first one counts: support "1" goes
     * straight to the house flow and any other value shows a not-available toast. The server is
     * then asked again with updateOnly true, only to refresh the cache. Without a cached row, the
     * server answer alone decides what happens next.
     */
    private void readBleSupport(int function) {
        String where = "_community=" + "'" + escapeSql(mCommunityId) + "'";
        List<BleSupport> supportList = getFinalDb().findAllByWhere(BleSupport.class, where);
        if (supportList != null && supportList.size() != 0) {
            AppLog.e("------------- readBleSupport");
            if (supportList.get(0) != null && "1".equals(supportList.get(0).support)) {
                readCachedHouse();
            } else {
                ToastUtil.show(getActivity(), "小区暂未开通此业务");
            }
            requestCheckFunctionIs(function, true);
        } else {
            requestCheckFunctionIs(function, false);
        }
    }

    /**
     * Deleting the community's rows before the REPLACE leaves one support row for the community
     * after each call.
     */
    private void updateBleSupport(String support) {
        String where = "_community=" + "'" + escapeSql(mCommunityId) + "'";
        getFinalDb().deleteByWhere(BleSupport.class, where);
        BleSupport obj = new BleSupport();
        obj.community = mCommunityId;
        obj.support = support;
        String sql = "REPLACE INTO ble_support (_community, support) VALUES ('" + escapeSql(obj.community) + "', '"
                + escapeSql(obj.support) + "')";
        getFinalDb().execSql(sql);
    }

    /**
     * A logged-out user is sent to sign-in with a reload armed. For a logged-in user, houses
     * cached for this mobile and community open BLE access at once while the list refreshes in the
     * background with updateOnly true. With no cached houses, the server list is fetched and used
     * to open access.
     */
    private void readCachedHouse() {
        if (!isLogin()) {
            needRefreshIS = true;
            startActivity(new Intent(getActivity(), SignInActivity.class));
        } else {
            String where = "mobile=" + "'" + escapeSql(mMobile) + "' and communityId=" + "'" + escapeSql(mCommunityId) + "'";

            List<HouseItemBean> houseList = getFinalDb().findAllByWhere(HouseItemBean.class, where);
            if (houseList != null && houseList.size() != 0) {
                startBleAccess(houseList);
                requestHouseList(true);
                AppLog.e("------------- readCachedHouse");
            } else {
                requestHouseList(false);
            }
        }
    }

    /**
     * Replaces all cached houses for the current mobile and community. Each house gets the current
     * mobile set on it before its row is written, while the communityId stored in each row comes
     * from the house object itself.
     */
    public void updateCachedHouse(List<HouseItemBean> houseList) {
        String where = "mobile=" + "'" + escapeSql(mMobile) + "' and communityId=" + "'" + escapeSql(mCommunityId) + "'";
        getFinalDb().deleteByWhere(HouseItemBean.class, where);

        for (HouseItemBean house : houseList) {
            house.setMobile(mMobile);
            String sql = "REPLACE INTO ble_house (_house_id, mobile, communityId) VALUES ('" + escapeSql(house.sourceSystemId) + "', '"
                    + escapeSql(house.mobile) + "', '" + escapeSql(house.communityId) + "')";
            getFinalDb().execSql(sql);
        }

    }

    /**
     * An empty house list opens BindHouseActivity even when updateOnly is true. A non-empty list
     * opens BLE access unless this is a background refresh, then rewrites the cache. A null
     * response or null data does nothing.
     */
    private void requestHouseList(final boolean updateOnly) {
        HttpApi.requestHouseList(mToken, mCommunityId, new IResponseCallback<HouseListBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(HouseListBean houseListBean) {
                if (getActivity() == null) {
                    return;
                }
                if (null != houseListBean && null != houseListBean.data) {
                    if (houseListBean.data.size() == 0) {
                        Intent intent = new Intent(getActivity(), BindHouseActivity.class);
                        startActivity(intent);
                    } else {
                        if (!updateOnly) {
                            startBleAccess(houseListBean.data);
                        }
                        updateCachedHouse(houseListBean.data);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).netErrorDialog(e);
                }
            }
        });
    }

    /**
     * Passes only houses with a non-empty sourceSystemId to BleControlActivity as
     * "extra_house_list"; if none qualify, a toast says door access is not available.
     */
    private void startBleAccess(List<HouseItemBean> houseList) {
        ArrayList<String> idList = new ArrayList<String>();
        for (HouseItemBean houseItem : houseList) {
            if ((null != houseItem) && !TextUtils.isEmpty(houseItem.sourceSystemId)) {
                idList.add(houseItem.sourceSystemId);
            }
        }
        if (idList.size() > 0) {
            Intent intent = new Intent(getActivity(), BleControlActivity.class);
            intent.putStringArrayListExtra("extra_house_list", idList);
            startActivity(intent);
        } else {
            ToastUtil.show(LjshApplication.get(), "小区暂未开通门禁服务");
        }
    }

    /**
     * The flag is cleared before initData runs, so if initData arms it again (the redirect to
     * location) the next resume reloads once more.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needRefreshIS) {
            needRefreshIS = false;
            initData();
        }
    }

    /**
     * Both menu items open a screen. For any item id, needRefreshIS is set and the popup
     * dismissed, so the page reloads on return.
     */
    @Override
    public void clickPop(View view) {
        Intent i = new Intent();
        switch (view.getId()) {
            case R.id.care_community://添加关注小区
                LeAnalytics.onEvent(getActivity(), "event_click_add_community");
                i.setClass(getActivity(), LocationActivity.class);
                startActivity(i);
                break;

            case R.id.scan://扫一扫
                LeAnalytics.onEvent(getActivity(), "event_click_scan_qr");
                i.setClass(getActivity(), MipcaActivityCapture.class);
                startActivity(i);
                break;
        }
        needRefreshIS = true;
        popWind.dismissPop();
    }


}
