/*
 * Hosts house binding in a single fragment container. onCreate adds BindHouseFragment when the
 * container is empty, and the back key pops the back stack while a visible city list fragment
 * occupies the container; otherwise the screen closes as usual.
 */
package com.talmetro.ljlife.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.talmetro.ljlife.R;
import com.talmetro.ljlife.ui.fragment.BindHouseFragment;
import com.talmetro.ljlife.ui.fragment.CityListFragment;

public class BindHouseActivity extends BaseActivity{
    private FragmentManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_fragment);
        manager = getSupportFragmentManager();
        Fragment mFragment = manager.findFragmentById(R.id.fragment_container);
        // The container is empty only on first creation. After recreation the restored fragment
        // stays, so no duplicate is added.
        if (null == mFragment) {
            BindHouseFragment newFragment = new BindHouseFragment();
            manager.beginTransaction().add(R.id.fragment_container,newFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = manager.findFragmentById(R.id.fragment_container);
        if (fragment instanceof CityListFragment && !fragment.isHidden()) {
            manager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
