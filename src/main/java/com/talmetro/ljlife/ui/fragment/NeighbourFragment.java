/*
 * Hosts a topic list and an activity list as children in one container, swapped by two radio
 * buttons, plus an add button that opens the publish screen. A switch hides the outgoing child and
 * either adds the incoming one, tagged with its class name so init can find restored children
 * later, or shows it. The int type and mContent change together on each switch. refreshData relies
 * on that pairing when the tab is shown again or a publish returns RESULT_OK.
 */
package com.talmetro.ljlife.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.app.common.util.LeAnalytics;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.ui.activity.PublishActivity;
import com.talmetro.ljlife.ui.activity.SignInActivity;

/**
 * 邻里
 */

public class NeighbourFragment extends BaseFragment implements View.OnClickListener {
    private ActFragment mActFragment;
    private TopicFragment mTopicFragment;
    /**
     * Child currently on screen; null until the first switch, which the guard in onHiddenChanged
     * relies on.
     */
    private Fragment mContent;

    /**
     * Request code matched in onActivityResult to refresh the list after publishing.
     */
    private static final int REQUEST_PUBLISH = 1;
    /**
     * Set by switchToTopic or switchToAct, then used to pick the analytics event and sent as the
     * "type" extra to PublishActivity.
     */
    private int type;
    private RadioGroup mRadioGroup;

    public NeighbourFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createView(inflater, container, savedInstanceState, R.layout.fragment_neighbour);
        return mFragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the parent shows this fragment again, the visible child reloads its list.
        if (!hidden) {
            //正在显示的Fragment的显示状态监听
            if (mContent != null) {
                refreshData();
            }
        }
    }

    /**
     * Casts mContent according to type, which holds because each switch sets type and swaps in the
     * matching child; any other type value does nothing.
     */
    private void refreshData() {
        // 2：社区论坛，1：社区活动
        if (type == TopicCreateFragment.TYPE_TOPIC) {
            ((TopicFragment) mContent).requestNewTopicList();
        } else if (type == TopicCreateFragment.TYPE_ACTIVE) {
            ((ActFragment) mContent).requestNewActList();
        }
    }

    private void init() {
        // After a restore the child manager already holds the earlier children. They are taken up
        // again by their tags, so the switch below hides and shows them instead of adding more.
        mTopicFragment = (TopicFragment) getChildFragmentManager().findFragmentByTag(TopicFragment.class.getName());
        mActFragment = (ActFragment) getChildFragmentManager().findFragmentByTag(ActFragment.class.getName());
        // The listener wiring and first switch run in a later message posted to this thread's
        // Handler rather than directly in onViewCreated, so mContent stays null until it runs.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mFragmentView.findViewById(R.id.rb_topic).setOnClickListener(NeighbourFragment.this);
                mFragmentView.findViewById(R.id.rb_act).setOnClickListener(NeighbourFragment.this);
                mFragmentView.findViewById(R.id.bt_add).setOnClickListener(NeighbourFragment.this);

                ((RadioButton) mFragmentView.findViewById(R.id.rb_topic)).setChecked(true);
                switchToTopic();
            }
        });

    }

    private void switchToTopic() {
        type = TopicCreateFragment.TYPE_TOPIC;
        if (mTopicFragment == null) {
            mTopicFragment = new TopicFragment();
        }
        // On the first call mActFragment is still null, so there is nothing to hide, unless it was
        // restored with this fragment; a restored one is hidden here.
        switchContent(mActFragment, mTopicFragment);
    }

    private void switchToAct() {
        type = TopicCreateFragment.TYPE_ACTIVE;
        if (mActFragment == null) {
            mActFragment = new ActFragment();
        }
        switchContent(mTopicFragment, mActFragment);
    }

    public void switchContent(Fragment from, Fragment to) {
        // A repeat tap on the child already shown makes no transaction.
        if (mContent != to) {
            mContent = to;
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (from != null) {
                transaction = transaction.hide(from);
            }
            if (!to.isAdded()) { // 先判断是否被add过
                // The tag is the class name, the same key init searches for after a restore.
                transaction.add(R.id.fl_container, to, to.getClass().getName()).commit();
            } else {
                transaction.show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent intent = new Intent();
        if (id == R.id.rb_topic) {
            LeAnalytics.onEvent(getActivity(), "event_click_flea_market");
            switchToTopic();
        } else if (id == R.id.rb_act) {
            LeAnalytics.onEvent(getActivity(), "event_click_community_active");
            switchToAct();
        } else if (id == R.id.bt_add) {
            // The event follows the current tab, and the same type is passed on to the publish
            // screen.
            if (type == TopicCreateFragment.TYPE_ACTIVE) {
                LeAnalytics.onEvent(getActivity(), "event_click_create_active_post");
            } else {
                LeAnalytics.onEvent(getActivity(), "event_click_create_market_post");
            }
            if (isLogin()) {
                intent.setClass(getActivity(), PublishActivity.class);
                intent.putExtra("type", type);
                startActivityForResult(intent, REQUEST_PUBLISH);
            } else {
                intent.setClass(getActivity(), SignInActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed publishes leave the current list untouched.
        if (requestCode == REQUEST_PUBLISH && resultCode == Activity.RESULT_OK) {
            refreshData();
        }
    }
}
