/*
 * Signs a user in with a mobile number and a password in three chained network steps.
 * onSignInClick checks both fields with RegExpTool. getRSAPublicKEY then loads the server's RSA
 * modulus and exponent into shared fields, setEncrypt encrypts the password with them, and
 * requestSignIn sends the mobile number and the hex-encoded ciphertext. On success it starts
 * UpLoadCommunityIdService, stores the sent password value and closes the screen. Failures show a
 * toast or the network error dialog.
 */
package com.talmetro.ljlife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.app.common.http.IResponseCallback;
import com.app.common.util.LeAnalytics;
import com.app.common.util.RSAUtil;
import com.app.common.util.ToastUtil;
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

public class SignInActivity extends BaseActivity implements View.OnClickListener {

    private InputScrollView mScrollView;
    private FormItemLayout mAccountLayout;
    private FormItemLayout mPasswordLayout;
    private TextView mSignUpView;
    private TextView mForgotPwdView;
    private CircularProgressButton mSignInBtn;
    /**
     * Filled from the latest public key response and read by setEncrypt, which is only called
     * after getRSAPublicKEY has set them.
     */
    private String modulus,publicExponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);        
        mScrollView = (InputScrollView) findViewById(R.id.scroll_view);
        mAccountLayout = (FormItemLayout) findViewById(R.id.fil_account);
        mPasswordLayout = (FormItemLayout) findViewById(R.id.fil_pwd);
        mSignUpView = (TextView) findViewById(R.id.tv_sign_up);
        mForgotPwdView = (TextView) findViewById(R.id.tv_forgot_pwd);
        mSignUpView.setOnClickListener(this);
        mForgotPwdView.setOnClickListener(this);
        mSignInBtn = (CircularProgressButton) findViewById(R.id.cpb_sign_in);
        mSignInBtn.setIndeterminateProgressMode(true);
        mSignInBtn.setOnClickListener(this);
        mScrollView.setOnSizeChangedListener(new InputScrollView.OnSizeChangedListener() {
            @Override
            public void onSizeChangedListener(int newH, int oldH) {

            }
        });
        FormItemLayout.relativeButtonToEditText(mSignInBtn,mAccountLayout.getEditText(),mPasswordLayout.getEditText());
    }

    @Override
    public void onClick(View v) {
        if(v == mSignInBtn) {
            LeAnalytics.onEvent(this, "event_login");
            onSignInClick();
        } else if(v == mSignUpView) {
            LeAnalytics.onEvent(this, "event_click_register");
            startActivity(new Intent(this, SignUpActivity.class));
        } else if(v == mForgotPwdView) {
            LeAnalytics.onEvent(this, "event_click_forget_password");
            startActivity(new Intent(this, FindPwdActivity.class));
        }
    }

    /**
     * The password argument here is already the hex string of the RSA-encrypted password, not the
     * text the user typed.
     */
    private void requestSignIn(String mobile, final String password) {
        hideSoftKeyboard(mSignInBtn);
        HttpApi.requestSignIn(new IResponseCallback<SignUpBean>() {
            @Override
            public void onStart() {
                // A non-zero progress marks the button as busy while the request runs, and both
                // callbacks set it back to 0.
                mSignInBtn.setProgress(50);
            }
            @Override
            public void onFinish(SignUpBean signUpBean) {
                mSignInBtn.setProgress(0);
                if(null != signUpBean) {
                    if(signUpBean.boolStatus) {
                        // 登录成功后，上传小区ID，必须跟在登录成功之后，切不可写在登录请求返回函数之外。
                        Intent intent = new Intent(SignInActivity.this, UpLoadCommunityIdService.class);
                        startService(intent);

                        finish();
                        // 保存加密后的密码
                        SharedPrefs.putString(SharedPrefs.KEY_ENCODED_PWD,
                                Base64.encodeToString(password.getBytes(),Base64.NO_WRAP));
                    } else {
                        ToastUtil.show(SignInActivity.this,signUpBean.message);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                netErrorDialog(e);
                mSignInBtn.setProgress(0);
                // On a network error the user sees both the error dialog and a toast with the
                // exception's localized message.
                ToastUtil.show(SignInActivity.this, e.getLocalizedMessage());
            }
        },mobile,password);
    }

    private void onSignInClick() {
        String mobile = mAccountLayout.getEditText().getText().toString();
        String password = mPasswordLayout.getEditText().getText().toString();
        // The mobile number is checked first, so when both fields are invalid only the mobile
        // format message appears. No request is made unless both checks pass.
        if(!RegExpTool.matchPhoneNum(mobile)) {
            ToastUtil.show(this,R.string.mobile_format);
        } else if(!RegExpTool.matchPwd(password)) {
            ToastUtil.show(this,getResources().getString(R.string.password_format));
        } else {
            getRSAPublicKEY(mobile,password);
        }
    }

    private void getRSAPublicKEY(final String mobile,final String password) {
        HttpApi.getRSAPublicKey(new IResponseCallback<RSAPublicKeyBean>() {
            @Override
            public void onStart() {

            }
            @Override
            public void onFinish(RSAPublicKeyBean rsaPublicKeyBean) {
                // A response with no status or no data ends the flow with no message: no sign-in
                // request is sent and the button is left as it was.
                if(null != rsaPublicKeyBean && rsaPublicKeyBean.boolStatus && rsaPublicKeyBean.data != null) {
                    modulus = rsaPublicKeyBean.data.modulus;
                    publicExponent = rsaPublicKeyBean.data.exponent;
                    setEncrypt(mobile,password);
                }
            }

            @Override
            public void onError(Exception e) {
                netErrorDialog(e);
            }
        });
    }

    private void setEncrypt(String mobile,String password) {
        PublicKey publicKey =null;
        try {
            publicKey = RSAUtil.getPublicKey(modulus,publicExponent);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }

        // The password is turned into bytes with the platform default charset and encrypted with
        // the fetched key. RSAUtil.toHexString then turns the result into the hex string that is
        // sent.
        byte[] bytes = RSAUtil.encryptData(password.getBytes(),publicKey);
        requestSignIn(mobile, RSAUtil.toHexString(bytes));
    }

    @Override
    public void onBackClick(View v) {
        super.onBackClick(v);
        finish();
    }

}
