/*
 * Shows PersonSettingFragment in the fragment container, created with the intent's "type" extra,
 * which defaults to PersonSettingFragment.TYPE_SET.
 */
package com.talmetro.ljlife.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.talmetro.ljlife.R;
import com.talmetro.ljlife.ui.fragment.PersonSettingFragment;

/**
 * Hosts PersonSettingFragment: extra "type" 1 shows the settings, 2 the profile.
 */
public class PersonCenterActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_fragment);
        int type = getIntent().getIntExtra("type", PersonSettingFragment.TYPE_SET);
        FragmentManager manager = getSupportFragmentManager();
        // After recreation the fragment manager restores the fragment on its own, so a fragment is
        // added only to an empty container, which avoids a duplicate.
        if (manager.findFragmentById(R.id.fragment_container) == null) {
            manager.beginTransaction().add(R.id.fragment_container, PersonSettingFragment.newInstance(type))
                    .commitAllowingStateLoss();
        }
    }
}
