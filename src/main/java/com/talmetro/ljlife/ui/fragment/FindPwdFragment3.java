/*
 * Runs the last step of password recovery, where a new password is set. After a format check, an
 * RSA modulus and exponent are fetched from the server and stored in fields. setEncrypt reads
 * those fields, encrypts the password bytes and hex-encodes them. The hex text is sent together
 * with the "mobile" and "updatePasswordToken" arguments. On success the activity finishes and the
 * submitted string is saved as Base64 in SharedPrefs. On failure the server message is shown; a
 * code_invalid message sends the flow back to step 1, and status "0" sets isBack.
 */
package com.talmetro.ljlife.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.common.bean.BaseBean;
import com.app.common.http.IResponseCallback;
import com.app.common.util.AppLog;
import com.app.common.util.RSAUtil;
import com.app.common.util.ToastUtil;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.RSAPublicKeyBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.ui.activity.BaseActivity;
import com.talmetro.ljlife.ui.view.FormItemLayout;
import com.talmetro.ljlife.util.RegExpTool;
import com.talmetro.ljlife.util.SharedPrefs;
import com.dd.CircularProgressButton;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

/**
 * 重置新密码
 */
public class FindPwdFragment3 extends FindPwdBase {

	private CircularProgressButton mCommitBtn;
	private FormItemLayout	mNewPwdLayout;
	/**
	 * These are filled from the key response just before setEncrypt reads them, so setEncrypt must
	 * run only after a successful key fetch.
	 */
	private String	modulus;
	private String	publicExponent;
	/**
	 * isBack is reset to false each time the view is created and set to true only when a failed
	 * reset reports status "0".
	 */
	public boolean	isBack;
	private TextView	mStepText1;
	private TextView	mStepText2;
	private TextView	mStepText3;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_find_pwd_step3, null);
		mNewPwdLayout = (FormItemLayout) view.findViewById(R.id.fil_new_pwd);
		mCommitBtn = (CircularProgressButton) view.findViewById(R.id.cpb_commit);
		mCommitBtn.setOnClickListener(this);
		mNewPwdLayout.getEditText().requestFocus();
		mStepText1 = (TextView) view.findViewById(R.id.tv_step_1);
		mStepText2 = (TextView) view.findViewById(R.id.tv_step_2);
		mStepText3 = (TextView) view.findViewById(R.id.tv_step_3);

		mStepText1.setBackgroundResource(R.drawable.left_step_23);

		mStepText2.setTextColor(getResources().getColor(R.color.orange_step));
		mStepText2.setBackgroundResource(R.drawable.middle_step_3);

		mStepText3.setTextColor(getResources().getColor(R.color.orange_step));
		mStepText3.setBackgroundResource(R.drawable.right_step_3);
		FormItemLayout.relativeButtonToEditText(mCommitBtn, mNewPwdLayout.getEditText());
		isBack = false;
		return view;
	}

	@Override
	public int getLastBottom() {
		return mCommitBtn.getBottom();
	}

	@Override
	public void onClick(View v) {
		// Only mCommitBtn registers this listener, so every click here is a commit.
		onCommitClick();
	}

	/*
	 * 重置
	 */
	private void onCommitClick() {
		final String password = mNewPwdLayout.getEditText().getText().toString();
		if (!RegExpTool.matchPwd(password)) {
			ToastUtil.show(getActivity(),getResources().getString(R.string.password_format));
		} else {
			getRSAPublicKEY(password);
		}
	}

	private void getRSAPublicKEY(final String password) {
		HttpApi.getRSAPublicKey(new IResponseCallback<RSAPublicKeyBean>() {
			// No progress is shown while the key is fetched; the button turns busy only when the
			// reset request starts.
			@Override public void onStart() {
			}

			@Override public void onFinish(RSAPublicKeyBean bean) {
				// If the status is false or data is null, the flow stops silently with no toast.
				if (bean != null&&bean.boolStatus) {
					if(bean.data != null) {
						modulus = bean.data.modulus;
						publicExponent = bean.data.exponent;
						setEncrypt(password);
					}
				}
			}

			@Override public void onError(Exception e) {
				((BaseActivity) getActivity()).netErrorDialog(e);
			}
		});
	}

	private void setEncrypt(String password) {
		PublicKey publicKey = null;
		try {
			publicKey = RSAUtil.getPublicKey(modulus, publicExponent);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		byte[] dataByte;
		// getBytes uses the platform default charset, which is UTF-8 on Android.
		dataByte = RSAUtil.encryptData(password.getBytes(), publicKey);
		AppLog.e("加密====" + RSAUtil.toHexString(dataByte));
		// Both arguments come from the step before, so "mobile" and "updatePasswordToken" must be
		// set when this fragment is created.
		requestFindPassWord(getArguments().getString("mobile"), RSAUtil.toHexString(dataByte), getArguments().getString("updatePasswordToken"));
	}

	private void requestFindPassWord(final String mobile, final String password, final String updatePasswordToken) {
		HttpApi.requsetFindPassWord(new IResponseCallback<BaseBean>() {
			@Override public void onStart() {
				mCommitBtn.setProgress(50);
			}

			@Override public void onFinish(BaseBean bean) {
				mCommitBtn.setProgress(0);
				if (bean != null) {
					if (bean.boolStatus) {
						getActivity().finish();
						// password here is the hex ciphertext passed in, not the typed text, so
						// "encoded_pwd" holds the Base64 of that hex string, encoded without line
						// breaks because of NO_WRAP.
						SharedPrefs.putString("encoded_pwd", Base64.encodeToString(password.getBytes(), Base64.NO_WRAP));
					} else {
						ToastUtil.show(getActivity(), bean.message);
						// A match against the code_invalid string resource is what triggers the
						// return to step 1.
						if (getResources().getString(R.string.code_invalid).equals(bean.message)) {
							// new Handler() binds to the current thread's looper, and a delay of 0
							// runs changeToStep1 on a later pass, after this callback and the
							// toast have returned.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									mActivity.changeToStep1();

								}
							}, 0);
						}
						// A status of "0" only sets isBack here; it does not stop the code_invalid
						// branch above.
						if ("0".equals(bean.status)) {
							isBack = true;
						}
					}
				}
			}

			@Override public void onError(Exception e) {
				// The button is reset before the error dialog so it is not left busy.
				mCommitBtn.setProgress(0);
				((BaseActivity) getActivity()).netErrorDialog(e);
			}
		}, mobile, password, updatePasswordToken);
	}
}
