/*
 * Hosts the four bottom-tab screens and switches among them. A tab click passes a 500 ms click
 * guard, logs an analytics event, and calls changeTab with an id from tabs. changeTab hides every
 * fragment already created, then shows or lazily adds the chosen one in a single transaction, and
 * marks the matching icon and label selected. The fragment fields and the shared transaction field
 * link these steps, and onAttachFragment fills the fragment fields when the framework attaches
 * fragments itself. A broadcast with action.goto.ShoppingFragment jumps to the goods tab, while
 * the more button opens a popup instead of a tab.
 */
package com.talmetro.ljlife.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.util.LeAnalytics;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.ui.fragment.CommunityFragment;
import com.talmetro.ljlife.ui.fragment.MyFragment;
import com.talmetro.ljlife.ui.fragment.NeighbourFragment;
import com.talmetro.ljlife.ui.fragment.ShoppingFragment;
import com.talmetro.ljlife.ui.view.FunctionPopupWindow;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each fragment field stays null until its tab is first opened or the fragment manager
     * attaches an instance. A non-null field means the fragment is already in the container and
     * only needs show.
     */
    private ShoppingFragment goodsFragment; //商品
    private NeighbourFragment socialFragment; //邻居
    private CommunityFragment communityFragment; //社区
    private MyFragment myFragment; //我的

    private View viewGoods, viewSocial, viewProperty, viewMy, viewMore, content;
    private ImageView imgProperty, imgGoods, imgSocial, imgMy, imgMore;
    private TextView tvProperty, tvGoods, tvSocial, tvMy;

    /**
     * Begun in changeTab(String) and read by the openX methods, so those methods only work while
     * changeTab is building a transaction.
     */
    private FragmentTransaction transaction;
    /**
     * Tab ids in index order: 0 is the community fragment, 1 neighbour, 2 shopping, 3 my. Each id
     * is also the fragment tag passed to add and the value currentTabId is compared against.
     */
    private String[] tabs = new String[]{"property", "social", "goods", "my"};
    /**
     * Null until the first changeTab, so the call in onCreate never matches and always builds a
     * transaction.
     */
    private String currentTabId;

    private FunctionPopupWindow functionPopupWindow;
    /**
     * Time of the last click on any tab layout, used by onClick to drop clicks that follow too
     * quickly.
     */
    private long time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // init must run before changeTab, because changeTab(int) sets selection on the views that
        // init finds.
        init();
        changeTab(tabs[0]);
        // Paired with unregisterReceiver in onDestroy.
        registerGoodsListReceiver();
    }

    private void init() {
        viewGoods = findViewById(R.id.lyt_goods);
        viewSocial = findViewById(R.id.lyt_social);
        viewProperty = findViewById(R.id.lyt_property);
        viewMy = findViewById(R.id.lyt_my);
        viewMore = findViewById(R.id.lyt_more);

        imgProperty = (ImageView) findViewById(R.id.img_property);
        imgGoods = (ImageView) findViewById(R.id.img_goods);
        imgSocial = (ImageView) findViewById(R.id.img_social);
        imgMy = (ImageView) findViewById(R.id.img_my);
        imgMore = (ImageView) findViewById(R.id.img_more);

        tvProperty = (TextView) findViewById(R.id.tv_property);
        tvSocial = (TextView) findViewById(R.id.tv_social);
        tvMy = (TextView) findViewById(R.id.tv_my);
        tvGoods = (TextView) findViewById(R.id.tv_goods);
        content = findViewById(R.id.content);

        viewMy.setOnClickListener(this);
        viewProperty.setOnClickListener(this);
        viewSocial.setOnClickListener(this);
        this.viewGoods.setOnClickListener(this);
        viewMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click within 500 ms of the previous one is ignored but still resets time, so steady
        // tapping keeps being dropped. With taps at 0, 300 and 700 ms only the first runs, since
        // 700 minus 300 is 400.
        if (System.currentTimeMillis() - time < 500) {
            time = System.currentTimeMillis();
            return;
        }
        time = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.lyt_property:
                LeAnalytics.onEvent(this, "event_click_community_tab");
                changeTab(tabs[0]);
                break;

            case R.id.lyt_social:
                LeAnalytics.onEvent(this, "event_click_around_tab");
                changeTab(tabs[1]);
                break;

            // The more button changes neither the tab nor the selection; it only opens the popup.
            case R.id.lyt_more:
                setAnimation();
                break;

            case R.id.lyt_goods:
                LeAnalytics.onEvent(this, "event_click_shopping_tab");
                changeTab(tabs[2]);
                break;

            case R.id.lyt_my:
                LeAnalytics.onEvent(this, "event_click_my_tab");
                changeTab(tabs[3]);
                break;
            default:
                break;
        }

    }

    private void changeTab(String tabId) {

        // Selecting the current tab again does nothing, so no transaction is started and the
        // visible fragment keeps its state.
        if (!tabId.equals(currentTabId)) {
            transaction = getSupportFragmentManager().beginTransaction();

            // Hiding every fragment that exists, not only the current one, leaves exactly one
            // visible after the openX call shows or adds the target.
            if (communityFragment != null) {
                transaction.hide(communityFragment);
            }
            if (socialFragment != null) {
                transaction.hide(socialFragment);

            }

            if (goodsFragment != null) {
                transaction.hide(goodsFragment);
            }
            if (myFragment != null) {
                transaction.hide(myFragment);
            }


            if (tabId.equals(tabs[0])) {
                openProperty(tabId);
            } else if (tabId.equals(tabs[1])) {
                openSocial(tabId);
            } else if (tabId.equals(tabs[2])) {
                openGoods(tabId);
            } else if (tabId.equals(tabs[3])) {
                openMy(tabId);
            }
            // An id not in tabs still hides all fragments and becomes currentTabId, which leaves
            // the container empty.
            currentTabId = tabId;
            // commitAllowingStateLoss does not throw when the activity's state has already been
            // saved. This can happen when the goods broadcast arrives while the activity is in the
            // background, and the change may then be lost on restore.
            transaction.commitAllowingStateLoss();
        }

    }

    private void setAnimation() {

        // A new popup is created on every click and shown at the bottom of the window that holds
        // viewMore.
        functionPopupWindow = new FunctionPopupWindow(this);
        functionPopupWindow.showAtLocation(viewMore, Gravity.BOTTOM, 0, 0);
    }

    private void openProperty(String tabId) {
        // Calls the int overload to update icons and labels. The fragment part below relies on the
        // transaction begun by changeTab(String).
        changeTab(0);
        // The first visit adds the fragment with the tab id as its tag. Later visits only show it,
        // so its view and state survive tab switches.
        if (communityFragment == null) {
            communityFragment = new CommunityFragment();
            transaction.add(R.id.content, communityFragment, tabId);
        } else {
            transaction.show(communityFragment);
        }
    }

    private void openGoods(String tabId) {
        changeTab(2);
        if (goodsFragment == null) {
            goodsFragment = new ShoppingFragment();
            transaction.add(R.id.content, goodsFragment, tabId);
        } else {
            transaction.show(goodsFragment);
        }
    }

    private void openSocial(String tabId) {
        changeTab(1);
        if (socialFragment == null) {
            socialFragment = new NeighbourFragment();
            transaction.add(R.id.content, socialFragment, tabId);
        } else {
            transaction.show(socialFragment);
        }

    }

    private void openMy(String tabId) {
        changeTab(3);
        if (myFragment == null) {
            myFragment = new MyFragment();
            transaction.add(R.id.content, myFragment, tabId);
        } else {
            transaction.show(myFragment);
        }
    }

    /**
     * Marks one tab's icon and label selected and the other three unselected, with indices
     * matching tabs. The more icon is never changed, and a value outside 0 to 3 leaves every view
     * as it was.
     */
    private void changeTab(int number) {

        switch (number) {

            case 0:
                imgProperty.setSelected(true);
                imgGoods.setSelected(false);
                imgSocial.setSelected(false);
                imgMy.setSelected(false);
                tvProperty.setSelected(true);
                tvGoods.setSelected(false);
                tvSocial.setSelected(false);
                tvMy.setSelected(false);
                break;
            case 1:
                imgSocial.setSelected(true);
                imgGoods.setSelected(false);
                imgProperty.setSelected(false);
                imgMy.setSelected(false);
                tvSocial.setSelected(true);
                tvGoods.setSelected(false);
                tvProperty.setSelected(false);
                tvMy.setSelected(false);
                break;

            case 2:
                imgProperty.setSelected(false);
                imgGoods.setSelected(true);
                imgSocial.setSelected(false);
                imgMy.setSelected(false);
                tvProperty.setSelected(false);
                tvGoods.setSelected(true);
                tvSocial.setSelected(false);
                tvMy.setSelected(false);
                break;
            case 3:
                imgProperty.setSelected(false);
                imgGoods.setSelected(false);
                imgSocial.setSelected(false);
                imgMy.setSelected(true);
                tvProperty.setSelected(false);
                tvGoods.setSelected(false);
                tvSocial.setSelected(false);
                tvMy.setSelected(true);

                break;
            default:
                break;
        }
    }

    @Override
    public boolean isStatusTranslucentPadding() {
        return false;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (communityFragment == null && fragment instanceof CommunityFragment) {
            communityFragment = (CommunityFragment) fragment;

        } else if (socialFragment == null && fragment instanceof NeighbourFragment) {
            socialFragment = (NeighbourFragment) fragment;

        } else if (goodsFragment == null && fragment instanceof ShoppingFragment) {
            goodsFragment = (ShoppingFragment) fragment;

        } else if (myFragment == null && fragment instanceof MyFragment) {
            myFragment = (MyFragment) fragment;

        }
    }


    @Override
    public void onBackPressed() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    /**
     * Any broadcast matching the filter switches to the shopping tab with the same hiding and
     * selection as a tab click, but without the click guard or analytics.
     */
    BroadcastReceiver mGoodsListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            changeTab(tabs[2]);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mGoodsListReceiver);
    }

    private void registerGoodsListReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The receiver is registered at runtime, so it gets broadcasts only between onCreate and
        // onDestroy.
        intentFilter.addAction("action.goto.ShoppingFragment");
        registerReceiver(mGoodsListReceiver, intentFilter);
    }
}
