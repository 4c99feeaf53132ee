/*
 * Runs a three-step password recovery flow by placing one fragment at a time in the scroll_view
 * container. Step two receives the mobile number, and step three receives the mobile number and
 * the updatePasswordToken, both as fragment arguments. The public step methods move the flow
 * forward or back to the start. Pressing back on step three returns to step one when that
 * fragment's isBack is set; otherwise it closes the screen.
 */
package com.talmetro.ljlife.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.talmetro.ljlife.R;
import com.talmetro.ljlife.ui.fragment.FindPwdBase;
import com.talmetro.ljlife.ui.fragment.FindPwdFragment1;
import com.talmetro.ljlife.ui.fragment.FindPwdFragment2;
import com.talmetro.ljlife.ui.fragment.FindPwdFragment3;
import com.talmetro.ljlife.ui.view.InputScrollView;

/**
 * 找回密码
 */
@SuppressWarnings("unused")
public class FindPwdActivity extends BaseActivity {
	/**
	 * mCurFragment records the fragment placed last. onBackClick asks the FragmentManager for the
	 * fragment actually shown instead of reading this field.
	 */
	private FindPwdBase mFragment1, mFragment2, mFragment3, mCurFragment;
	private InputScrollView mScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		init();
	}

	private void init() {
		((TextView) findViewById(R.id.tv_top_title)).setText(R.string.find_pwd);
		mScrollView = (InputScrollView) findViewById(R.id.scroll_view);
		mScrollView.setOnSizeChangedListener(new InputScrollView.OnSizeChangedListener() {
			@Override
			public void onSizeChangedListener(int newH, int oldH) {
			}
		});

		// Every step replaces what the container holds, also a step restored after a recreate.
		step1();
	}

	/**
	 * 开始第一步
	 */
	public void step1() {
		FragmentManager fm = getSupportFragmentManager();
		mFragment1 = new FindPwdFragment1();
		// Replace removes whatever fragment the container holds, so only this step remains.
		fm.beginTransaction().replace(R.id.scroll_view, mFragment1).commit();
		mCurFragment = mFragment1;
	}

	/**
	 * 返回第一步
	 */
	public void changeToStep1() {
		FragmentManager fm = getSupportFragmentManager();
		// Builds a new first-step fragment, the same way step1 does, so nothing entered earlier in
		// step one is kept.
		mFragment1 = new FindPwdFragment1();
		fm.beginTransaction().replace(R.id.scroll_view, mFragment1).commit();
		mCurFragment = mFragment1;
	}

	/**
	 * 进入第二步
	 *
	 * @param mobile 手机号
	 */
	public void step2(String mobile) {
		FragmentManager fm = getSupportFragmentManager();
		mFragment2 = new FindPwdFragment2();
		Bundle b = new Bundle();
		b.putString("mobile", mobile);
		// Arguments are set before the commit, while the fragment is not yet attached.
		mFragment2.setArguments(b);
		fm.beginTransaction().replace(R.id.scroll_view, mFragment2).commit();
		mCurFragment = mFragment2;
	}

	/**
	 * 进入第三步
	 *
	 * @param mobile              手机号
	 * @param updatePasswordToken 验证码
	 */
	public void step3(String mobile, String updatePasswordToken) {
		FragmentManager fm = getSupportFragmentManager();
		mFragment3 = new FindPwdFragment3();
		Bundle b = new Bundle();
		b.putString("mobile", mobile);
		b.putString("updatePasswordToken", updatePasswordToken);
		// Both values travel to step three, so the token obtained in step two is available when
		// the new password is submitted.
		mFragment3.setArguments(b);
		fm.beginTransaction().replace(R.id.scroll_view, mFragment3).commit();
		mCurFragment = mFragment3;
	}

	@Override
	public void onBackClick(View v) {
		// Step three with isBack set goes back to step one. Every other case closes the activity
		// and hides the keyboard for mScrollView.
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.scroll_view);
		if (null != f && f instanceof FindPwdFragment3 && ((FindPwdFragment3) f).isBack) {
			changeToStep1();
		} else {
			finish();
			hideSoftKeyboard(mScrollView);
		}
	}

}
