/*
 * Same layout and title bar as the location screen, but it hosts LocationSearchFragment under the
 * tag "locationSearch". The installFlag extra is passed to the fragment as an argument. The back
 * button is always visible and closes the soft keyboard before finishing. The scan button opens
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
import com.talmetro.ljlife.ui.fragment.LocationSearchFragment;

public class LocationSearchActivity extends BaseActivity implements
		View.OnClickListener {
	private boolean installFlag = false;
	private LocationSearchFragment locationSearchFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		// init runs first so installFlag is read before it is copied into the fragment arguments.
		init();
		locationSearchFragment = new LocationSearchFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.content, locationSearchFragment, "locationSearch");
		Bundle bundle = new Bundle();
		bundle.putBoolean("installFlag", installFlag);
		// Arguments are set before the commit, while the fragment is not yet attached.
		locationSearchFragment.setArguments(bundle);
		ft.commit();
	}

	private void init() {
		installFlag = getIntent().getBooleanExtra("installFlag", false);
		Drawable leftDrawable = getResources().getDrawable(R.drawable.back_icon);
		mLeftTv.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
		mCenterTv.setText(getResources().getString(R.string.location_title));
		Drawable rightDrawable = getResources().getDrawable(
				R.drawable.icon_scanning);
		mRightTv.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
		mLeftTv.setOnClickListener(this);
		mRightTv.setOnClickListener(this);
		// The listener is set, but the button stays hidden.
		mRightTv.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == mLeftTv) {
			// Closes the soft keyboard before the screen goes away.
			hideSoftKeyboard(v);
			finish();
		} else if (v == mRightTv) {
			Intent intent = new Intent();
			intent.setClass(this, MipcaActivityCapture.class);
			startActivity(intent);
		}
	}
}
