/*
 * Registers a new account by phone number, in two separate user actions. Tapping the verify text
 * validates the phone, asks the server for an SMS code and starts a 120-second countdown that
 * hides the link. Tapping sign-up validates the fields, fetches an RSA public key, encrypts the
 * password with it in setEncrypt and sends the hex ciphertext with the other fields through
 * requestSignUp. The key callback stores the modulus and exponent in fields before calling
 * setEncrypt, which reads them from there, so that order must hold. On success it starts the
 * community-id upload service, closes the sign-in screen and finishes itself.
 */
package com.talmetro.ljlife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.app.common.bean.BaseBean;
import com.app.common.http.IResponseCallback;
import com.app.common.util.AppLog;
import com.app.common.util.LeAnalytics;
import com.app.common.util.RSAUtil;
import com.app.common.util.ToastUtil;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.RSAPublicKeyBean;
import com.talmetro.ljlife.bean.SignUpBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.server.UpLoadCommunityIdService;
import com.talmetro.ljlife.ui.view.FormItemLayout;
import com.talmetro.ljlife.ui.view.InputScrollView;
import com.talmetro.ljlife.util.RegExpTool;
import com.talmetro.ljlife.util.SharedPrefs;
import com.dd.CircularProgressButton;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {

    private InputScrollView mScrollView;
    private FormItemLayout mPhoneLayout;
    private FormItemLayout mPwdLayout;
    private FormItemLayout mInviteLayout;
    private FormItemLayout mVerifyLayout;
    private CircularProgressButton mSignUpBtn;
    private TextView mCountDown;
    private TextView mVerifyText;

    /**
     * Holds the running SMS countdown so a new request can cancel it; it stays null until the
     * first code request.
     */
    private CountDownTimer mCountDownTimer = null;

    /**
     * Filled from the server's key response in getRSAPublicKEY and read only by setEncrypt, which
     * runs right after they are set.
     */
    private String modulus;
    private String publicExponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        ((TextView)findViewById(R.id.tv_top_title)).setText(R.string.sign_up);

        mScrollView = (InputScrollView)findViewById(R.id.scroll_view);
        mPhoneLayout = (FormItemLayout)findViewById(R.id.fil_phone_num);
        mPwdLayout = (FormItemLayout)findViewById(R.id.fil_pwd);
        mInviteLayout = (FormItemLayout)findViewById(R.id.fil_invite_code);
        mVerifyLayout = (FormItemLayout)findViewById(R.id.fil_verify_code);
        mCountDown = (TextView)findViewById(R.id.tv_count_down);
        mVerifyText = (TextView)findViewById(R.id.tv_verify_code);

        mVerifyText.setOnClickListener(this);

        mSignUpBtn = (CircularProgressButton)findViewById(R.id.cpb_sign_up);
        // With indeterminate mode on, the intermediate value 50 set in requestSignUp shows a
        // spinner instead of a fixed arc, and 0 returns the button to its idle state.
        mSignUpBtn.setIndeterminateProgressMode(true);
        mSignUpBtn.setOnClickListener(this);

        mScrollView.setOnSizeChangedListener(new InputScrollView. OnSizeChangedListener() {
            @Override
            public void onSizeChangedListener(int newH, int oldH) {
            }
        });

        // The invite-code field is left out here, matching onSignUpClick, where an empty invite
        // code is accepted.
        FormItemLayout.relativeButtonToEditText(mSignUpBtn, mPhoneLayout.getEditText(),
                mPwdLayout.getEditText(), mVerifyLayout.getEditText());
    }

    @Override
    public void onClick(View v) {
        if (v == mSignUpBtn) {
            LeAnalytics.onEvent(this, "event_register");
            onSignUpClick();
        } else if (v == mVerifyText){
            LeAnalytics.onEvent(this, "event_get_sms_verificationcode_from_register");
            requestSmsCheckcode();
        }
    }

    private void requestSmsCheckcode() {
        final String phone = mPhoneLayout.getEditText().getText().toString();
        // The phone is checked before any request, so an invalid number only shows a toast and the
        // countdown does not start.
        if (!RegExpTool.matchPhoneNum(phone)) {
            ToastUtil.show(this, R.string.mobile_format);
        } else {
            HttpApi.requestVerifyCode(new IResponseCallback<BaseBean>() {
                @Override
                public void onStart() {
                    // The countdown starts in onStart, before the server answers, so the link
                    // stays hidden for the full 120 seconds even when the request later fails.
                    cuntDown();
                }

                @Override
                public void onFinish(BaseBean verifyCodeBean) {
                    // A null response shows no toast; errors are handled only by onError.
                    if (verifyCodeBean != null) {
                        ToastUtil.show(SignUpActivity.this, R.string.verifycode);
                    }
                }

                @Override
                public void onError(Exception e) {
                    netErrorDialog(e);
                }
            }, "register", phone);
        }
    }

    /**
     * 倒计时
     */
    private void cuntDown() {

        // 改变状态
        mCountDown.setVisibility(View.VISIBLE);
        mVerifyText.setVisibility(View.INVISIBLE);

        // Cancels any earlier timer so two timers never update the same views, for example when
        // the link reappears after onFinish and is tapped again.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        mCountDownTimer = new CountDownTimer(120000L, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates the milliseconds, e.g. 119999 ms left shows "119".
                mCountDown.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                mCountDown.setVisibility(View.INVISIBLE);
                mVerifyText.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * Here password is the hex RSA ciphertext built by setEncrypt, not the typed text.
     */
    private void requestSignUp(final String mobile, final String password, String registrationInvitationCode, String smsValidationCode) {
        HttpApi.requestSignUp(new IResponseCallback<SignUpBean>() {
            @Override
            public void onStart() {
                mSignUpBtn.setProgress(50);
            }

            @Override
            public void onFinish(SignUpBean signUpBean) {
                // The button returns to idle before the result is checked, so the user can retry
                // after a failure message.
                mSignUpBtn.setProgress(0);
                // Success needs boolStatus; a non-null failed response shows the server's message,
                // and a null response only resets the button.
                if (signUpBean != null && signUpBean.boolStatus) {
                    //启动服务
                    Intent intent = new Intent(SignUpActivity.this, UpLoadCommunityIdService.class);
                    startService(intent);
                    // Stores the Base64 form, without line breaks, of the password argument, which
                    // here is the hex ciphertext.
                    SharedPrefs.putString(SharedPrefs.KEY_ENCODED_PWD,
                            Base64.encodeToString(password.getBytes(), Base64.NO_WRAP));
                    // Closes the sign-in screen as well, so going back does not return to it after
                    // registering.
                    LjshApplication.get().finishActivity("SignInActivity");
                    finish();
                } else if (signUpBean != null) {
                    ToastUtil.show(SignUpActivity.this, signUpBean.message);
                }
            }

            @Override
            public void onError(Exception e) {
                netErrorDialog(e);
                mSignUpBtn.setProgress(0);
            }
        }, mobile, password, registrationInvitationCode, smsValidationCode);
    }

    /**
     * Checks run in order: phone, password, SMS code, then the invite code only when it is not
     * empty. The first failure shows its toast and stops, so an empty invite code with valid other
     * fields goes straight to the key request.
     */
    private void onSignUpClick() {
        String mobile = mPhoneLayout.getEditText().getText().toString();
        final String password = mPwdLayout.getEditText().getText().toString();
        String registrationInvitationCode = mInviteLayout.getEditText().getText().toString();
        String smsValidationCode = mVerifyLayout.getEditText().getText().toString();
        if (!RegExpTool.matchPhoneNum(mobile)) {
            ToastUtil.show(this, getResources().getString(R.string.mobile_format));
        } else if (!RegExpTool.matchPwd(password)) {
            ToastUtil.show(this, getResources().getString(R.string.password_format));
        } else if (!RegExpTool.matchVerifyCode(smsValidationCode)) {
            ToastUtil.show(this, getResources().getString(R.string.verifycode_faile));
        } else if (!TextUtils.isEmpty(registrationInvitationCode)
                && !RegExpTool.matchInviteCode(registrationInvitationCode)) {
            ToastUtil.show(this, getResources().getString(R.string.invitation_code_format));
        } else {
            getRSAPublicKEY(mobile, password, registrationInvitationCode, smsValidationCode);
        }
    }

    //公钥加密
    private void getRSAPublicKEY(final String mobile, final String password, final String registrationInvitationCode, final String smsValidationCode) {
        HttpApi.getRSAPublicKey(new IResponseCallback<RSAPublicKeyBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(RSAPublicKeyBean rsaPublicKeyBean) {
                // All three conditions must hold; otherwise nothing further happens and no toast
                // is shown, and the button never entered its progress state because that is set
                // only in requestSignUp.
                if (rsaPublicKeyBean != null && rsaPublicKeyBean.boolStatus && rsaPublicKeyBean.data != null) {
                    modulus = rsaPublicKeyBean.data.modulus;
                    publicExponent = rsaPublicKeyBean.data.exponent;
                    setEncrypt(mobile, password, registrationInvitationCode, smsValidationCode);
                }
            }

            @Override
            public void onError(Exception e) {
                netErrorDialog(e);
            }
        });
    }


    /**
     * Builds the public key from the stored modulus and exponent, encrypts the password bytes in
     * the platform default charset, and passes the ciphertext as a hex string to requestSignUp in
     * place of the password.
     */
    private void setEncrypt(String mobile, String password, String registrationInvitationCode, String smsValidationCode) {
        PublicKey publicKey = null;
        try {
            publicKey = RSAUtil.getPublicKey(modulus, publicExponent);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        byte[] secretMessageBytes = RSAUtil.encryptData(password.getBytes(), publicKey);

        AppLog.e("加密====" + RSAUtil.toHexString(secretMessageBytes));
        requestSignUp(mobile, RSAUtil.toHexString(secretMessageBytes), registrationInvitationCode, smsValidationCode);

    }


    /**
     * Finishes the screen, then hides the soft keyboard that may still be open for the form
     * fields.
     */
    @Override
    public void onBackClick(View view) {
        finish();
        hideSoftKeyboard(mSignUpBtn);
    }
}
