/*
 * Changes the account password. Once both entries pass RegExpTool.matchPwd, a chain of callbacks
 * runs: fetch the server's RSA public key, store its modulus and exponent in fields, encrypt the
 * old and new passwords with that key, and send both as hex strings with mMobile and mToken. On
 * success the screen finishes and caches an encoded copy of the sent new value in SharedPrefs.
 * Failures show a toast or the network error dialog.
 */
package com.talmetro.ljlife.ui.activity;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.app.common.bean.BaseBean;
import com.app.common.http.IResponseCallback;
import com.app.common.util.LeAnalytics;
import com.app.common.util.RSAUtil;
import com.app.common.util.ToastUtil;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.RSAPublicKeyBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.ui.view.FormItemLayout;
import com.talmetro.ljlife.ui.view.InputScrollView;
import com.talmetro.ljlife.util.RegExpTool;
import com.talmetro.ljlife.util.SharedPrefs;
import com.dd.CircularProgressButton;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

/**
 * 修改密码
 */
public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {
    private FormItemLayout mNewPwdLayout, mOldPwdLayout;
    private CircularProgressButton mCommitBtn;
    private InputScrollView mScrollView;
    /**
     * Set by the public-key reply and read by setEncrypt, so they hold the values of the latest
     * reply only.
     */
    private String modulus, publicExponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modify_pwd);

        TextView top = (TextView) findViewById(R.id.tv_top_title);
        top.setText(R.string.modify_pwd);

        mScrollView = (InputScrollView) findViewById(R.id.scroll_view);
        mNewPwdLayout = (FormItemLayout) findViewById(R.id.fil_new_pwd);
        mOldPwdLayout = (FormItemLayout) findViewById(R.id.fil_account);
        mCommitBtn = (CircularProgressButton) findViewById(R.id.cpb_commit);

        // In indeterminate mode the progress values set below switch the button between its busy
        // and normal look rather than filling a bar.
        mCommitBtn.setIndeterminateProgressMode(true);
        mCommitBtn.setOnClickListener(this);

        mScrollView.setOnSizeChangedListener(new InputScrollView.OnSizeChangedListener() {
            @Override
            public void onSizeChangedListener(int newH, int oldH) {
            }
        });

        FormItemLayout.relativeButtonToEditText(mCommitBtn, mNewPwdLayout.getEditText());
    }

    @Override
    public void onClick(View v) {
        if (v == mCommitBtn) {
            onCommitClick();
        }
    }

    private void onCommitClick() {

        LeAnalytics.onEvent(this, "event_submit_new_passport");

        String newPassWord = mNewPwdLayout.getEditText().getText().toString();
        String oldPassWord = mOldPwdLayout.getEditText().getText().toString();

        // Both passwords must pass the same check before any network call is made; otherwise only
        // the format toast is shown.
        if (RegExpTool.matchPwd(newPassWord) && RegExpTool.matchPwd(oldPassWord)) {
            getRSAPublicKEY(oldPassWord, newPassWord);
        } else {
            ToastUtil.show(this, getResources().getString(R.string.password_format));
        }
    }

    private void getRSAPublicKEY(final String oldPassWord, final String newPassWord) {
        // A new key is fetched on every commit, so encryption always uses the key from the latest
        // reply.
        HttpApi.getRSAPublicKey(new IResponseCallback<RSAPublicKeyBean>() {
            @Override
            public void onStart() {
                // Keeps the button busy while the key request runs; onFinish and onError both set
                // it back to 0.
                mCommitBtn.setProgress(50);

            }

            @Override
            public void onFinish(RSAPublicKeyBean rsaPublicKeyBean) {
                mCommitBtn.setProgress(0);
                // A failed status or a missing data block stops the chain here with no message and
                // leaves the button idle.
                if (rsaPublicKeyBean != null && rsaPublicKeyBean.boolStatus && rsaPublicKeyBean.data != null) {
                    modulus = rsaPublicKeyBean.data.modulus;
                    publicExponent = rsaPublicKeyBean.data.exponent;
                    setEncrypt(oldPassWord, newPassWord);
                }
            }

            @Override
            public void onError(Exception e) {
                mCommitBtn.setProgress(0);
                netErrorDialog(e);
            }
        });
    }

    private void setEncrypt(final String oldPassWord, final String newPassWord) {
        //公钥
        PublicKey publicKey = null;
        try {
            // Builds the key from the modulus and exponent strings saved from the key reply.
            publicKey = RSAUtil.getPublicKey(modulus, publicExponent);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        //加密后的字符串
        byte[] oldEncryptByte = RSAUtil.encryptData(oldPassWord.getBytes(), publicKey);
        // getBytes uses the platform default charset. The two passwords are encrypted separately
        // with the same key.
        byte[] newEncryptByte = RSAUtil.encryptData(newPassWord.getBytes(), publicKey);

        // The ciphertext bytes are sent as hex strings.
        requestModifyPwd(RSAUtil.toHexString(oldEncryptByte), RSAUtil.toHexString(newEncryptByte));
    }

    private void requestModifyPwd(final String oldPassWord, final String newPassWord) {
        // Both parameters here are already hex ciphertexts. The call passes the new value before
        // the old one, right after mMobile.
        HttpApi.requsetModifyPwd(new IResponseCallback<BaseBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(BaseBean baseBean) {
                if (baseBean != null) {
                    if (baseBean.boolStatus) {
                        // finish only schedules the close, so the cache write below still runs.
                        // The cached value is the Base64 form, without line breaks, of the hex
                        // ciphertext sent as the new password, not of the typed text.
                        finish();
                        //本地缓存密码
                        SharedPrefs.putString(SharedPrefs.KEY_ENCODED_PWD, Base64.encodeToString(newPassWord.getBytes(), Base64.NO_WRAP));

                    } else {
                        // A rejected change shows the server's message and leaves the screen open
                        // for another try.
                        ToastUtil.show(ModifyPwdActivity.this, baseBean.message);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                netErrorDialog(e);
                // The raw exception message is shown as a toast in addition to the dialog.
                ToastUtil.show(ModifyPwdActivity.this, e.getMessage());
            }
        }, mMobile, newPassWord, oldPassWord, mToken);
    }

    @Override
    public void onBackClick(View view) {
        finish();
        // Hides the keyboard through the scroll view's window after the close has been requested.
        hideSoftKeyboard(mScrollView);
    }
}
