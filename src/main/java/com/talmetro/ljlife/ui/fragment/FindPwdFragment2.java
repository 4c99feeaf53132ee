/*
 * Runs the second step of password recovery, which verifies the phone by SMS. The mobile comes in
 * the fragment arguments under "mobile" and is shown in a locked field. Tapping mVerifyText
 * requests an SMS code and starts a 120-second countdown that hides the tap target until it ends.
 * The verify button checks both formats and sends the mobile and code to the server. On success it
 * forwards the mobile and the updatePasswordToken from the response to mActivity.step3.
 * mCountDownTimer is kept as a field so a new request can cancel the running timer.
 */
package com.talmetro.ljlife.ui.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.common.bean.BaseBean;
import com.app.common.http.IResponseCallback;
import com.app.common.util.LeAnalytics;
import com.app.common.util.ToastUtil;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.SmsCodeBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.ui.activity.BaseActivity;
import com.talmetro.ljlife.ui.view.FormItemLayout;
import com.talmetro.ljlife.util.RegExpTool;
import com.dd.CircularProgressButton;

/**
 * 验证手机
 */
public class FindPwdFragment2 extends FindPwdBase {

	private FormItemLayout	mPhoneLayout;
	private FormItemLayout	mVerifyLayout;
	private CountDownTimer	mCountDownTimer	= null;
	private TextView		mCountDown;
	private TextView		mVerifyText;
	private TextView		mStepText1;
	private TextView		mStepText2;
	private TextView		mStepText3;
	private CircularProgressButton mVerifyBtn;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null root means the layout root gets no LayoutParams from the
		// container.
		View view = inflater.inflate(R.layout.fragment_find_pwd_step2, null);
		mPhoneLayout = (FormItemLayout) view.findViewById(R.id.fil_phone_num);
		mVerifyLayout = (FormItemLayout) view.findViewById(R.id.fil_verify_code);
		mVerifyBtn = (CircularProgressButton) view.findViewById(R.id.cpb_verify);
		mCountDown = (TextView) view.findViewById(R.id.tv_count_down);
		mVerifyText = (TextView) view.findViewById(R.id.tv_verify_code);
		mVerifyText.setOnClickListener(this);
		mStepText1 = (TextView) view.findViewById(R.id.tv_step_1);
		mStepText2 = (TextView) view.findViewById(R.id.tv_step_2);
		mStepText3 = (TextView) view.findViewById(R.id.tv_step_3);
		mVerifyBtn.setOnClickListener(this);
		// These drawables and the orange text colour restyle the shared step indicator for this
		// step.
		mStepText1.setBackgroundResource(R.drawable.left_step_23);
		mStepText2.setTextColor(getResources().getColor(R.color.orange_step));
		mStepText2.setBackgroundResource(R.drawable.middle_step_2);
		FormItemLayout.relativeButtonToEditText(mVerifyBtn, mVerifyLayout.getEditText());
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		// Arguments with a "mobile" string must be set before the fragment reaches this point,
		// because getArguments() is used without a check.
		mPhoneLayout.getEditText().setText(bundle.getString("mobile"));
		// The field is disabled and its right icon hidden so the SMS goes to the number that
		// passed step 1.
		mPhoneLayout.getEditText().setEnabled(false);
		mPhoneLayout.getmRightImage().setVisibility(View.INVISIBLE);
	}

	@Override
	public int getLastBottom() {
		return mVerifyBtn.getBottom();
	}

	@Override
	public void onClick(View v) {
		if (v == mVerifyBtn) {
			onVerifyClick();
		} else if (v == mVerifyText) {
			LeAnalytics.onEvent(getActivity(), "event_get_sms_verification_code_from_find");
			requestSmsCheckcode();
		}
	}

	private void requestSmsCheckcode() {
		String mobile = mPhoneLayout.getEditText().getText().toString();
		if (!RegExpTool.matchPhoneNum(mobile)) {
			ToastUtil.show(getActivity(), getResources().getString(R.string.mobile_format));
		} else {
			// The request runs only after the mobile passes the same phone format check used on
			// verify.
			HttpApi.requestVerifyCode(new IResponseCallback<BaseBean>() {
				@Override public void onStart() {
					// The countdown starts when the request begins, not when it succeeds, so the
					// resend text stays hidden even if sending fails.
					cuntDown();
				}

				@Override public void onFinish(BaseBean bean) {
					if (bean != null) {
						if (bean.boolStatus) {
							// A confirmation toast appears only when boolStatus is true; a false
							// status or a null bean shows nothing.
							ToastUtil.show(getActivity(), getResources().getString(R.string.verifycode));
						}
					}
				}

				@Override public void onError(Exception e) {
					((BaseActivity) getActivity()).netErrorDialog(e);
				}
			}, "", mobile);
		}
	}

	private void cuntDown() {
		mCountDown.setVisibility(View.VISIBLE);
		mVerifyText.setVisibility(View.INVISIBLE);
		// Cancelling first stops two timers from writing into mCountDown at once.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		// 120000 ms in total with 1000 ms ticks; onTick shows whole seconds left, for example
		// 119500 ms shows "119".
		mCountDownTimer = new CountDownTimer(120000, 1000) {
			public void onTick(long millisUntilFinished) {
				mCountDown.setText(millisUntilFinished / 1000 + "");
			}

			public void onFinish() {
				// When time runs out, the countdown is hidden and the tap target returns so a new
				// code can be requested.
				mCountDown.setVisibility(View.INVISIBLE);
				mVerifyText.setVisibility(View.VISIBLE);
			}
		}.start();
	}

	private void requestCheckSmsCode(final String mobile, final String smsValidationCode) {
		HttpApi.requestCheckSmsCode(new IResponseCallback<SmsCodeBean>() {
			@Override public void onStart() {
				mVerifyBtn.setProgress(50);
			}

			@Override public void onFinish(SmsCodeBean bean) {
				mVerifyBtn.setProgress(0);
				// A successful bean is read through bean.data, so the server must include data
				// whenever boolStatus is true.
				if (bean != null&&bean.boolStatus){
					mActivity.step3(mobile, bean.data.updatePasswordToken);
				} else if (bean != null) {
					ToastUtil.show(getActivity(), bean.message);
				}
			}

			@Override public void onError(Exception e) {
				((BaseActivity) getActivity()).netErrorDialog(e);
				// The progress is reset after the dialog so the button can be tapped again after a
				// network failure.
				mVerifyBtn.setProgress(0);
			}
		}, mobile, smsValidationCode);
	}

	private void onVerifyClick() {
		final String mobile = mPhoneLayout.getEditText().getText().toString();
		final String smsValidationCode = mVerifyLayout.getEditText().getText().toString();
		// The mobile is checked before the SMS code, and the server is called only when both pass.
		if (!RegExpTool.matchPhoneNum(mobile)) {
			ToastUtil.show(getActivity(),getResources().getString(R.string.mobile_format));
		} else if (!RegExpTool.matchVerifyCode(smsValidationCode)) {
			ToastUtil.show(getActivity(), getResources().getString(R.string.verifycode_faile));
		} else {
			requestCheckSmsCode(mobile, smsValidationCode);
		}
	}
}
