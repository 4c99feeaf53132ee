/*
 * Builds a scrollable community home page from eight stacked slots, each filled from a network
 * reply or built locally. initData is the single reload path: it sets the title bar from the login
 * and community state, asks for the notice, empties every slot, requests five service configs, and
 * rebuilds the local life-service grid. A reload runs on first creation, on pull-to-refresh,
 * whenever the fragment is shown again, and after a community is picked in another activity. That
 * pick is saved to the application's user record and persisted before the reload. Clicks on the
 * title, the add icon, the notice, banner functions or grid items either start an activity for
 * request code 1 or open a URL through BaseActivity's web view.
 */
package com.talmetro.ljlife.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.common.http.IResponseCallback;
import com.app.common.util.AppLog;
import com.app.common.util.UIUtil;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bumptech.glide.Glide;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.PropertyFunctionBean;
import com.talmetro.ljlife.bean.PropertyFunctionItemBean;
import com.talmetro.ljlife.bean.PropertyNoticeBean;
import com.talmetro.ljlife.bean.ServiceConfigBean;
import com.talmetro.ljlife.bean.ServiceConfigItemBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.ui.activity.BaseActivity;
import com.talmetro.ljlife.ui.activity.LocationActivity;
import com.talmetro.ljlife.ui.activity.MyCommunityActivity;
import com.talmetro.ljlife.ui.view.BannerViewHolder;
import com.talmetro.ljlife.ui.view.GridsLayout;
import com.talmetro.ljlife.ui.view.LocalImageHolderView;
import com.talmetro.ljlife.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for its own views, for function taps from BannerViewHolder, and for item
 * taps from GridsLayout. The community id, name, mobile, swipe layout and root view fields it uses
 * are inherited.
 */
public class PropertyFragment extends BaseFragment implements View.OnClickListener, BannerViewHolder.OnClickListener, GridsLayout.OnItemClickListener {
    /**
     * Slot two holds the notice and slot five the life-service grid. Slots one, three, six, seven
     * and eight hold the service configs for positions 1 to 5, in that order.
     */
    private LinearLayout mLytOne, mLytTwo, mLytThree, mLytFour, mLytFive, mLytSix, mLytSeven, mLytEight;
    private ScrollView mScrollView;
    private View mScrollTopView;
    private TextView mTvTitle;
    private ImageView mAddImg;
    /**
     * Set by addNoticeView from the latest notice reply and read only when the notice is tapped.
     * It stays null until a notice has arrived.
     */
    private String noticeId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept in mFragmentView so onActivityCreated, which runs after this
        // returns, can look up the slots and title bar in it.
        mFragmentView = createView(inflater, container, savedInstanceState, R.layout.fragment_property);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLytOne = (LinearLayout) mFragmentView.findViewById(R.id.lyt_one);
        mLytTwo = (LinearLayout) mFragmentView.findViewById(R.id.lyt_two);
        mLytThree = (LinearLayout) mFragmentView.findViewById(R.id.lyt_three);
        mLytFour = (LinearLayout) mFragmentView.findViewById(R.id.lyt_four);
        mLytFive = (LinearLayout) mFragmentView.findViewById(R.id.lyt_five);
        mLytSix = (LinearLayout) mFragmentView.findViewById(R.id.lyt_six);
        mLytSeven = (LinearLayout) mFragmentView.findViewById(R.id.lyt_seven);
        mLytEight = (LinearLayout) mFragmentView.findViewById(R.id.lyt_eight);
        mScrollView = (ScrollView) mFragmentView.findViewById(R.id.scrollview);
        mScrollTopView = mFragmentView.findViewById(R.id.scrolltop_view);
        mTvTitle = (TextView) mFragmentView.findViewById(R.id.tv_title);
        mAddImg = (ImageView) mFragmentView.findViewById(R.id.img_add);

        mAddImg.setOnClickListener(this);
        mScrollTopView.setOnClickListener(this);
        mTvTitle.setOnClickListener(this);

        // Pull-to-refresh reruns the whole reload. Every service-config reply hides the spinner
        // again, whether it succeeds or fails, while the notice reply does not.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });

        // First load, made only after every view lookup above, because initData and its reply
        // handlers write straight into these fields.
        initData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AppLog.e("hidden======" + hidden);
        // Shown again after being hidden, for example through a hide and show transaction, so
        // reload to pick up a community or login change made while the fragment was hidden.
        if (!hidden) {
            initData();
        }

    }

    private void initData() {
        AppLog.e("缓存的小区名===" + mCommunityName);
        // With a login and a community, the title shows the community name with a trailing arrow
        // and the add icon is shown. Otherwise the title shows the location prompt with no arrow,
        // and the add icon becomes INVISIBLE, so it keeps its space in the bar.
        if (isLogin() && !TextUtils.isEmpty(mCommunityId)) {
            Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.arrow_more);
            // setCompoundDrawables draws using the bounds already set on the drawable, so without
            // this line the arrow would have zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTvTitle.setCompoundDrawables(null, null, drawable, null);
            mTvTitle.setText(mCommunityName);
            mAddImg.setVisibility(View.VISIBLE);
        } else {
            Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.arrow_more);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTvTitle.setCompoundDrawables(null, null, null, null);
            mTvTitle.setText(getResources().getString(R.string.location_title));
            mAddImg.setVisibility(View.INVISIBLE);
        }
        requestPropertyNotice();
        // Clears all eight slots, so a refresh, a re-show or a community change starts from empty
        // slots. A notice or config reply also clears its own slot before adding, so the late reply
        // of an earlier load does not stack a second view on the newer one.
        clearSlots();
        // The position strings "1" to "5" are sent to the server and each reply writes only the
        // slot passed with it. The order in which replies arrive therefore doesn't change where
        // each section appears on the page.
        requestServiceConfig("1", mLytOne);
        requestServiceConfig("2", mLytThree);
        requestServiceConfig("3", mLytSix);
        requestServiceConfig("4", mLytSeven);
        requestServiceConfig("5", mLytEight);

        requestPropertyFunctions();//获取物业功能的配置
        // Built synchronously after clearSlots, so each reload leaves exactly one grid in slot
        // five.
        addLifeServiceView();//生活功能
    }

    private void clearSlots() {
        mLytOne.removeAllViews();
        mLytTwo.removeAllViews();
        mLytThree.removeAllViews();
        mLytFour.removeAllViews();
        mLytFive.removeAllViews();
        mLytSix.removeAllViews();
        mLytSeven.removeAllViews();
        mLytEight.removeAllViews();
    }

    /**
     * Each reply replaces the content of the given slot only when it is non-null and boolStatus is
     * true. A failed or rejected reply leaves the slot as initData cleared it, empty.
     */
    private void requestServiceConfig(String viewPosition, final LinearLayout parentView) {
        HttpApi.requestServiceConfig(viewPosition, new IResponseCallback<ServiceConfigBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(ServiceConfigBean serviceConfigBean) {
                dissSwipeRefresh();
                if (serviceConfigBean != null && serviceConfigBean.boolStatus) {
                    // templateModel chooses the layout in addView, and the same bean supplies the
                    // image paths for it.
                    final ServiceConfigItemBean serviceConfigItemBean = serviceConfigBean.data;
                    String templateModel = serviceConfigItemBean.templateModel;
                    parentView.removeAllViews();
                    addView(templateModel, parentView, serviceConfigItemBean);
                }
            }

            @Override
            public void onError(Exception e) {
                dissSwipeRefresh();
            }
        });
    }


    private void requestPropertyFunctions() {
        HttpApi.requestPropertyFunctions(mCommunityId, new IResponseCallback<PropertyFunctionBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(PropertyFunctionBean propertyFunctionBean) {
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }


    /**
     * Sends the current community id. On a successful reply slot two is replaced with the notice
     * row, and any failure leaves it empty.
     */
    private void requestPropertyNotice() {
        AppLog.e("更新后的===" + mCommunityId);
        HttpApi.requestPropertyNotice(mCommunityId, new IResponseCallback<PropertyNoticeBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(PropertyNoticeBean propertyNoticeBean) {
                if (propertyNoticeBean != null && propertyNoticeBean.boolStatus) {
                    mLytTwo.removeAllViews();
                    addNoticeView(propertyNoticeBean);
                }

            }

            @Override
            public void onError(Exception e) {
            }
        });
    }



    /**
     * Maps the template code to a layout. "3" gives three fixed images, "2" two side by side, and
     * "1" a rotating banner, or a single image when there is no second path. For example, "1" with
     * an empty imagePathTwo goes to addEvevtView. An empty code or any other value adds nothing,
     * and the isEmpty check keeps a null code out of the string switch.
     */
    private void addView(String templateModel, LinearLayout parentView, ServiceConfigItemBean serviceConfigItemBean) {
        if (!TextUtils.isEmpty(templateModel)) {
            switch (templateModel) {
                case "3":
                    addChannelOne(parentView, serviceConfigItemBean);
                    break;
                case "2":
                    addChannelTwo(parentView, serviceConfigItemBean);
                    break;
                case "1":

                    String imagePathTwo = serviceConfigItemBean.imagePathTwo;
                    if (!TextUtils.isEmpty(imagePathTwo)) {//如果两张以上图片
                        addTypeOne(parentView, serviceConfigItemBean);
                    } else {
                        addEvevtView(parentView, serviceConfigItemBean);
                    }
                    break;
            }
        }
    }

    /**
     * Builds an auto-turning banner from the three image paths. Each page holder is created with
     * the whole config bean, so a page has access to the same data as the slot.
     */
    private void addTypeOne(LinearLayout parentView, final ServiceConfigItemBean serviceConfigItemBean) {

        String imgUrlOne = serviceConfigItemBean.imagePathOne;
        String imgUrlTwo = serviceConfigItemBean.imagePathTwo;
        String imgUrlThree = serviceConfigItemBean.imagePathThree;

        // The third path is passed even when it is empty or null. The banner therefore always gets
        // three entries when this method runs.
        List<String> imgList = addImageList(imgUrlOne, imgUrlTwo, imgUrlThree);

        View mainBannerView = UIUtil.inflate(LjshApplication.get(), R.layout.banner_main, null);
        ConvenientBanner mainBanner = (ConvenientBanner) mainBannerView.findViewById(R.id.banner);

        // The banner advances every 5000 milliseconds, that is, every five seconds.
        mainBanner.startTurning(5000);
        parentView.addView(mainBannerView);
        mainBanner.setPages(
                new CBViewHolderCreator<LocalImageHolderView>() {
                    @Override
                    public LocalImageHolderView createHolder() {
                        return new LocalImageHolderView(getActivity(), serviceConfigItemBean);
                    }
                }, imgList).setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused}, mSwipeLayout);
    }

    /**
     * Copies the arguments in order with no filtering, so three arguments always yield a list of
     * size three, nulls included.
     */
    private List<String> addImageList(String... imgUrl) {
        List<String> imgList = new ArrayList<>();
        for (int i = 0; i < imgUrl.length; i++) {
            imgList.add(imgUrl[i]);
        }
        return imgList;
    }

    /**
     * Shows the notice title and remembers its article id for the click. The listener is set on
     * the inner lyt_notice view, which is what routes a tap to onClick's lyt_notice case.
     */
    private void addNoticeView(PropertyNoticeBean propertyNoticeBean) {
        String title = propertyNoticeBean.data.title;
        View mainBannerView = UIUtil.inflate(LjshApplication.get(), R.layout.property_notice, null);
        View noticeLyt = mainBannerView.findViewById(R.id.lyt_notice);
        TextView noticeTv = (TextView) mainBannerView.findViewById(R.id.tv_notice);
        noticeTv.setText(title);
        mLytTwo.addView(mainBannerView);
        noticeId = propertyNoticeBean.data.articleId;
        noticeLyt.setOnClickListener(this);
    }

    /**
     * Used for template "1" when only the first image path is set. Glide is given the application
     * context, so the load follows the application's lifecycle rather than this fragment's.
     */
    private void addEvevtView(final LinearLayout parentView, final ServiceConfigItemBean serviceConfigItemBean) {
        String imgUrl = serviceConfigItemBean.imagePathOne;

        View eventView = UIUtil.inflate(LjshApplication.get(), R.layout.property_event, null);
        ImageView imgView = (ImageView) eventView.findViewById(R.id.img_event);

        Glide.with(LjshApplication.get()).load(imgUrl).into(imgView);
        parentView.addView(eventView);

    }


    private void addPropertyServiceView(PropertyFunctionBean propertyFunctionBean) {
        View propertyServiceView1 = UIUtil.inflate(LjshApplication.get(), R.layout.property_service, null);
        View propertyServiceView2 = UIUtil.inflate(LjshApplication.get(), R.layout.property_service, null);
        View mainBannerView = UIUtil.inflate(LjshApplication.get(), R.layout.banner_main, null);

        ConvenientBanner mainBanner = (ConvenientBanner) mainBannerView.findViewById(R.id.banner);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainBanner.setLayoutParams(layoutParams);
        mLytFour.addView(mainBannerView);

        List<View> networkImages = new ArrayList<>();

        List<PropertyFunctionItemBean> functionList = null;
        if (functionList != null && functionList.size() > 0) {
            if (functionList.size() > 8) {
                networkImages.add(propertyServiceView1);
                networkImages.add(propertyServiceView2);
            } else {
                mainBanner.setPointViewVisible(false);
                networkImages.add(propertyServiceView1);
                mainBanner.setManualPageable(false);
                mainBanner.closeTurn();

            }
        }

        final BannerViewHolder bannerViewHolder = new BannerViewHolder(functionList);
        mainBanner.setPages(
                new CBViewHolderCreator<BannerViewHolder>() {
                    @Override
                    public BannerViewHolder createHolder() {
                        return bannerViewHolder;
                    }
                }, networkImages);
        bannerViewHolder.setOnClick(this);
    }

    /**
     * Adds a grid of two items, each showing a placeholder image. A tapped item's position, 0 or
     * 1, is the index used into UrlUtil.serviceArr in onItemClick.
     */
    private void addLifeServiceView() {
        View lifeServiceView = UIUtil.inflate(LjshApplication.get(), R.layout.property_service, null);
        mLytFive.addView(lifeServiceView);

        GridsLayout gridLayout = (GridsLayout) lifeServiceView.findViewById(R.id.lyt_build);

        gridLayout.setOnItemClickListener(this);
        for (int i = 0; i < 2; i++) {
            View view = UIUtil.inflate(LjshApplication.get(), R.layout.life_service_item, null);
            ImageView img = (ImageView) view.findViewById(R.id.img_item);
            img.setImageResource(R.drawable.icon_photo_add);
            GridsLayout.MarginLayoutParams params = new GridsLayout.MarginLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(16, 16, 16, 16);
            // Margins and width are in raw pixels. On a 1080-pixel-wide screen each item is 1080 /
            // 2 - 48 = 492 wide, or 524 with its left and right margins, so the two items take
            // 1048 and fit in one row.
            params.width = UIUtil.getScreenWidth(getActivity()) / 2 - 48;
            gridLayout.addView(view, params);

        }


    }


    /**
     * Three-image channel (left, upper, lower), added with full width and a 32-pixel top margin.
     */
    private void addChannelOne(LinearLayout parentView, final ServiceConfigItemBean serviceConfigItemBean) {
        String imgone = serviceConfigItemBean.imagePathOne;
        String imgtwo = serviceConfigItemBean.imagePathTwo;
        String imgThree = serviceConfigItemBean.imagePathThree;

        View mainChannelOne = UIUtil.inflate(LjshApplication.get(), R.layout.main_channel_one, null);
        ImageView imgLeft = (ImageView) mainChannelOne.findViewById(R.id.img_left);
        ImageView imgUp = (ImageView) mainChannelOne.findViewById(R.id.img_up);
        ImageView imgDown = (ImageView) mainChannelOne.findViewById(R.id.img_down);

        Glide.with(LjshApplication.get()).load(imgone).into(imgLeft);
        Glide.with(LjshApplication.get()).load(imgtwo).into(imgUp);
        Glide.with(LjshApplication.get()).load(imgThree).into(imgDown);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 32, 0, 0);
        mainChannelOne.setLayoutParams(layoutParams);
        parentView.addView(mainChannelOne);
    }

    /**
     * Two-image channel (left, right), added with full width and 32-pixel margins above and below.
     */
    private void addChannelTwo(LinearLayout parentView, final ServiceConfigItemBean serviceConfigItemBean) {

        String imgUrlOne = serviceConfigItemBean.imagePathOne;
        String imgUrlTwo = serviceConfigItemBean.imagePathTwo;

        View mainChannelTwo = UIUtil.inflate(LjshApplication.get(), R.layout.main_channel_two, null);
        ImageView imgLeft = (ImageView) mainChannelTwo.findViewById(R.id.img_left);
        ImageView imgRight = (ImageView) mainChannelTwo.findViewById(R.id.img_right);

        Glide.with(LjshApplication.get()).load(imgUrlOne).into(imgLeft);
        Glide.with(LjshApplication.get()).load(imgUrlTwo).into(imgRight);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 32, 0, 32);
        mainChannelTwo.setLayoutParams(layoutParams);
        parentView.addView(mainChannelTwo);

    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by every case, and only the branches that start an activity fill it
        // in.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_title:
                // Both branches use request code 1, which is the only code onActivityResult acts
                // on. The community screen also receives the flag extra set to true.
                if (isLogin() && !TextUtils.isEmpty(mCommunityId)) {
                    intent.setClass(getActivity(), MyCommunityActivity.class);
                    intent.putExtra("flag", true);
                    startActivityForResult(intent, 1);
                } else {
                    intent.setClass(getActivity(), LocationActivity.class);
                    startActivityForResult(intent, 1);
                }

                break;
            case R.id.scrolltop_view:
                // The Handler is created on the main thread here, so the scroll to the top runs
                // after this click handler returns.
                new Handler().post(new Runnable() {
                    public void run() {
                        mScrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
                break;
            case R.id.lyt_notice:
                ((BaseActivity) getActivity()).setIntentWebViewActivity(false, UrlUtil.NOTICEDETAIL + noticeId);
                break;
            case R.id.img_add:
                intent.setClass(getActivity(), LocationActivity.class);
                startActivityForResult(intent, 1);
                break;
        }

    }

    /**
     * Acts only when the request code is 1, the result code is 1, and data is present; any other
     * result is ignored. The picked community is stored in these fields and on the application's
     * user bean, written to the database row matching "mobile=" plus the current mobile, and then
     * the page reloads for the new community.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1 && data != null) {
            mCommunityId = data.getStringExtra("communityId");
            mCommunityName = data.getStringExtra("communityName");

            LjshApplication.get().mUserBean.setAttentionCommunityName(mCommunityName);
            LjshApplication.get().mUserBean.setAttentionCommunityId(mCommunityId);
            String strWhere = "mobile=" + mMobile;
            LjshApplication.get().mFinalDb.update(LjshApplication.get().mUserBean, strWhere);
            initData();
            AppLog.e("回调===" + requestCode + resultCode + mCommunityId + ",," + mCommunityName);
        }
    }

    /**
     * Called by BannerViewHolder with the URL of the tapped function, which opens in the web view
     * with the same false argument as the notice.
     */
    @Override
    public void onFunctionClick(String url) {
        ((BaseActivity) getActivity()).setIntentWebViewActivity(false, url);
    }

    /**
     * position comes from the two-item grid built in addLifeServiceView, so it indexes serviceArr
     * at 0 or 1.
     */
    @Override
    public void onItemClick(int position) {
        ((BaseActivity) getActivity()).setIntentWebViewActivity(false, UrlUtil.serviceArr[position]);
    }
}
