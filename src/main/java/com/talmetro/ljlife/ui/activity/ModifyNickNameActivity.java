/*
 * Lets the user edit their nickname and send it to the server. The current name arrives as the
 * nickName extra and is placed in the edit box with the cursor after it. Save checks the text with
 * RegExpTool.matchNickName and calls HttpApi.requestModifyNickName with mMobile and mToken from
 * BaseActivity. On a successful reply the activity returns result code 1 with the new name under
 * nick and finishes.
 */
package com.talmetro.ljlife.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.app.common.bean.BaseBean;
import com.app.common.http.IResponseCallback;
import com.app.common.util.LeAnalytics;
import com.app.common.util.ToastUtil;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.util.RegExpTool;

/**
 * Class:修改昵称
 */
public class ModifyNickNameActivity extends BaseActivity implements View.OnClickListener {
    private EditText edNick; // 原来的名称
    private String oldNickName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_modify_nickname);
        Intent intent = getIntent();
        if (intent != null) {
            // May stay null if the extra is missing, and setText(null) in init then leaves the box
            // empty.
            oldNickName = intent.getStringExtra("nickName");
        }
        initTile();
        init();
    }

    private void initTile() {
        TextView tvLeft = (TextView) findViewById(R.id.tv_left);
        TextView tvTitle = (TextView) findViewById(R.id.tv_center);
        TextView tvRight = (TextView) findViewById(R.id.tv_right);
        Drawable back = getResources().getDrawable(R.drawable.back_icon);
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(back, null, null, null);
        tvTitle.setText(R.string.nickname);
        tvRight.setText(R.string.save);
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
    }

    private void init() {
        edNick = (EditText) findViewById(R.id.ed_nick);
        // Clearing and then requesting focus makes the edit box the focused view when the screen
        // opens.
        edNick.clearFocus();
        edNick.requestFocus();
        edNick.setText(oldNickName);
        // Puts the cursor at the end of the prefilled text, for example after position 4 for a
        // four-character name.
        Selection.setSelection(edNick.getText(), edNick.getText().toString().length());
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                LeAnalytics.onEvent(this, "event_submit_new_nickname");
                submitServer();
                break;
            default:
                break;
        }
    }

    private void submitServer() {

        final String nickName = edNick.getText().toString();
        // The name must be non-empty and pass RegExpTool.matchNickName, or only the toast is shown.
        if (!TextUtils.isEmpty(nickName) && RegExpTool.matchNickName(nickName)) {
            HttpApi.requestModifyNickName(new IResponseCallback<BaseBean>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish(BaseBean bean) {
                    // A null reply or a false boolStatus does nothing, so the screen stays open
                    // with no message.
                    if (bean != null && bean.boolStatus) {
                        Intent intent = new Intent();
                        intent.putExtra("nick", nickName);
                        // The caller reads the new name from the nick extra when the result code
                        // is 1.
                        setResult(1, intent);
                        finish();
                    }
                }

                @Override
                public void onError(Exception e) {
                    netErrorDialog(e);
                }
            }, mMobile, nickName, mToken);
        } else {
            ToastUtil.show(this, "请输入中文、英文、数字");
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard opened for the edit box. The null check covers a destroy before
        // init assigned it.
        if (edNick != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edNick.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
