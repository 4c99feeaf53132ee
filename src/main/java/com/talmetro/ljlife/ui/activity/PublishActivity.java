/*
 * Hosts TopicCreateFragment in fragment_container, built from the "type" extra, which defaults to
 * 1. Back first hides a visible CategoryListFragment in that container before it can close the
 * screen.
 */
package com.talmetro.ljlife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.talmetro.ljlife.R;
import com.talmetro.ljlife.ui.fragment.CategoryListFragment;
import com.talmetro.ljlife.ui.fragment.TopicCreateFragment;

public class PublishActivity extends BaseActivity {
    private int type;

    private FragmentManager manager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_fragment);
        Intent intent = getIntent();
        if(null != intent) {
            type = intent.getIntExtra("type", 1);
        }
        manager = getSupportFragmentManager();
        Fragment mFragment = manager.findFragmentById(R.id.fragment_container);
        // The fragment is added only when the container is empty. A recreated activity therefore
        // keeps the fragment the manager restored instead of stacking a second one on top.
        if (null == mFragment) {
            mFragment = TopicCreateFragment.createInstance(type);
            manager.beginTransaction().add(R.id.fragment_container, mFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = manager.findFragmentById(R.id.fragment_container);
        // Back hides a shown CategoryListFragment instead of leaving the screen. Any other
        // fragment, or one that is already hidden, gets the default Back behaviour.
        if(fragment instanceof CategoryListFragment  && !fragment.isHidden()) {
            manager.beginTransaction().hide(fragment).commitAllowingStateLoss();
        } else {
            super.onBackPressed();
        }
    }
}
