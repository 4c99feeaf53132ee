/*
 * Hosts LocationFragment in the content container under a title bar with back on the left and a
 * scan button on the right. The installFlag extra is passed to the fragment as an argument. If
 * either installFlag or backFlag is set, the back button is hidden. The scan button opens
 * MipcaActivityCapture, but init sets it to GONE.
 */
package com.talmetro.ljlife.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.talmetro.ljlife.R;
import com.talmetro.ljlife.qrcode.MipcaActivityCapture;
import com.talmetro.ljlife.ui.fragment.LocationFragment;

public class LocationActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Both flags come from the starting intent in init and default to false.
	 */
	private boolean installFlag = false;
	private boolean backFlag = false;
	private LocationFragment locationFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		// init runs first so installFlag is read before it is copied into the fragment arguments.
		init();
		locationFragment = new LocationFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The "location" tag lets the fragment be looked up by tag later.
		ft.replace(R.id.content, locationFragment, "location");
		Bundle bundle = new Bundle();
		bundle.putBoolean("installFlag", installFlag);
		// Arguments are set before the commit, while the fragment is not yet attached.
		locationFragment.setArguments(bundle);
		ft.commit();
	}

	private void init() {
		installFlag = getIntent().getBooleanExtra("installFlag", false);
		backFlag = getIntent().getBooleanExtra("backFlag", false);
		Drawable leftDrawable = getResources().getDrawable(R.drawable.back_icon);
		mLeftTv.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
		mCenterTv.setText(getResources().getString(R.string.location_title));
		Drawable rightDrawable = getResources().getDrawable(R.drawable.icon_scanning);
		mRightTv.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
		mLeftTv.setOnClickListener(this);
		mRightTv.setOnClickListener(this);
		mRightTv.setVisibility(View.GONE);
		// With either flag set, the title bar has no back button, so that button cannot close the
		// screen.
		if (installFlag || backFlag) {
			mLeftTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mLeftTv) {
			finish();
		} else if (v == mRightTv) {
			// Reached only if mRightTv is made visible again, since init sets it to GONE.
			Intent intent = new Intent();
			intent.setClass(this, MipcaActivityCapture.class);
			startActivity(intent);
		}
	}
}
