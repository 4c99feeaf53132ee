/*
 * Runs the first step of password recovery, where the user enters a phone number and an image
 * captcha. Once the activity exists, a captcha bitmap is downloaded into mPicCode, and the refresh
 * icon downloads a new one. The Next button checks both fields locally, then sends them to the
 * server. On success it passes the mobile to mActivity.step2; otherwise it shows the server
 * message. While the check runs, the button shows progress 50, and both onFinish and onError put
 * it back to 0.
 */
package com.talmetro.ljlife.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.common.bean.BaseBean;
import com.app.common.http.IDownloadImgCallback;
import com.app.common.http.IResponseCallback;
import com.app.common.util.LeAnalytics;
import com.app.common.util.ToastUtil;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.ui.activity.BaseActivity;
import com.talmetro.ljlife.ui.view.FormItemLayout;
import com.talmetro.ljlife.util.RegExpTool;
import com.dd.CircularProgressButton;

/**
 * 重置密码
 */
public class FindPwdFragment1 extends FindPwdBase {

	private FormItemLayout	mPhoneLayout;
	private FormItemLayout	mCaptchaLayout;

	private ImageView		mPicCode;
	private ImageView		mIvRefresh;
	private CircularProgressButton mNextBtn;

	// 验证码接口
	private String			mPicCodeUrl	= "user/appuser/getImgValidationCode?=";

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_find_pwd_step1,
				container, false);
		mPhoneLayout = (FormItemLayout) view.findViewById(R.id.fil_phone_num);
		mCaptchaLayout = (FormItemLayout) view
				.findViewById(R.id.fil_captcha_code);

		mPicCode = (ImageView) view.findViewById(R.id.iv_captcha_code);
		mNextBtn = (CircularProgressButton) view.findViewById(R.id.cpb_verify);
		mNextBtn.setOnClickListener(this);

		mIvRefresh = (ImageView) view.findViewById(R.id.iv_refresh);
		mIvRefresh.setOnClickListener(this);

		FormItemLayout.relativeButtonToEditText(mNextBtn, mPhoneLayout.getEditText(),
				mCaptchaLayout.getEditText());
		return view;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The download starts here rather than in onCreateView's caller so that mPicCode is
		// already bound when the bitmap arrives.
		requestPictureCode();
	}

	@Override
	public int getLastBottom() {
		// getBottom is in the parent's coordinates and gives the lower edge of the Next button,
		// the lowest control of this step.
		return mNextBtn.getBottom();
	}

	@Override
	public void onClick(View v) {
		// Both views register this fragment as their listener in onCreateView, so the branch is
		// chosen by comparing references.
		if (v == mNextBtn) {
			LeAnalytics.onEvent(getActivity(), "event_click_verify");
			onNextClick();
		} else if (v == mIvRefresh) {
			LeAnalytics.onEvent(getActivity(), "event_refresh_img_verification_code");
			requestPictureCode();
		}
	}

	/** 获取图片验证码 */
	private void requestPictureCode() {
		HttpApi.downloadBmp(new IDownloadImgCallback() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinsh(Bitmap bitmap) {
				// Each refresh replaces the previous captcha image in place.
				mPicCode.setImageBitmap(bitmap);
			}

			@Override public void onError(Exception e) {
				// A network callback can arrive after the fragment is detached, when getActivity()
				// returns null, so the dialog is shown only while attached.
				if (getActivity() != null) ((BaseActivity) FindPwdFragment1.this.getActivity()).netErrorDialog(e);
			}
		});
	}

	/** 验证图片验证码 */
	private void requestCheckPictureCodeService(final String mobile, String picCode) {
		HttpApi.requestCheckPicCode(new IResponseCallback<BaseBean>() {
			@Override
			public void onStart() {
				// 50 keeps the button in its busy state until onFinish or onError sets it back to
				// 0.
				mNextBtn.setProgress(50);
			}

			@Override
			public void onFinish(BaseBean baseBean) {
				// The progress is reset before the early return so a null bean or a detached
				// fragment still leaves the button usable.
				mNextBtn.setProgress(0);
				if (baseBean == null || getActivity() == null) return;
				if (baseBean.boolStatus) {
					// mobile is final so this anonymous callback can capture it and hand it to the
					// next step.
					mActivity.step2(mobile);
				} else {
					ToastUtil.show(getActivity(), baseBean.message);
				}
			}

			@Override public void onError(Exception e) {
				if (getActivity() != null) ((BaseActivity) FindPwdFragment1.this.getActivity()).netErrorDialog(e);
				mNextBtn.setProgress(0);
			}

		}, mobile, picCode);
	}

	/*
	 * 下一步
	 */
	private void onNextClick() {
		// 获取手机号
		final String mobile = mPhoneLayout.getEditText().getText().toString();
		// 获取验证码
		String picCode = mCaptchaLayout.getEditText().getText()
				.toString();
		// The phone is checked before the captcha, so each click shows at most one toast, and the
		// server is called only when both formats pass.
		if (!RegExpTool.matchPhoneNum(mobile)) {
			ToastUtil.show(getActivity(),getResources().getString(R.string.mobile_format));
		} else if (!RegExpTool.matchCaptchaCode(picCode)) {
			ToastUtil.show(getActivity(),getResources().getString(R.string.verifycode_faile));
		} else {
			requestCheckPictureCodeService(mobile,picCode);
		}
	}
}
