/*
 * Sends a temporary password for chosen Bluetooth devices to a mobile number. Devices come from
 * the intent, and each one gets a checkbox row whose view tag mirrors its checked state. genPwd
 * reads those tags by position, so rows in mCheckLayout and entries in mDevList must keep the same
 * order. Once the number is valid and at least one device is checked, it posts the selected serial
 * numbers. When the response status is "1", it opens PwdRetActivity with the result and finishes.
 */
package com.talmetro.ljlife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.app.common.http.IResponseCallback;
import com.app.common.util.AppLog;
import com.app.common.util.UIUtil;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.BleDeviceItem;
import com.talmetro.ljlife.bean.TempPwdBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.util.RegExpTool;

import java.util.ArrayList;
import java.util.List;

public class TempPwdActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used in genPwd as a minimum length, so a 10-digit number is rejected before the pattern
     * check.
     */
    private static final int MAX_LENGTH = 11;

    private View mBackView;
    private EditText mMobileEdit;
    private LinearLayout mCheckLayout;
    private View mGenView;

    /**
     * Null when the intent has no device extra; then no rows are built.
     */
    private ArrayList<BleDeviceItem> mDevList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_pwd);

        mBackView = findViewById(R.id.iv_back);
        mBackView.setOnClickListener(this);

        mGenView = findViewById(R.id.tv_gen_pwd);
        mGenView.setOnClickListener(this);

        mCheckLayout = (LinearLayout) findViewById(R.id.ll_check_list);

        mMobileEdit = (EditText) findViewById(R.id.et_mobile);
        // The watcher shows the gray background and normal icon while the field is empty, and the
        // red background and selected icon once it has text.
        addTextChangedListener();

        initDevLayout();
    }

    @Override
    public void onClick(View v) {
        if (v == mBackView) {
            finish();
        } else if (v == mGenView) {
            genPwd();
        }
    }

    private void addTextChangedListener() {
        mMobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = mMobileEdit.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    mMobileEdit.setBackgroundResource(R.drawable.shape_ble_gray);
                    mMobileEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ble_phone_normal,0,0,0);
                } else {
                    mMobileEdit.setBackgroundResource(R.drawable.shape_ble_red);
                    mMobileEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ble_phone_selected,0,0,0);
                }
            }
        });
    }

    private void initDevLayout() {
        mDevList = getIntent().getParcelableArrayListExtra("extra_dev_list");
        if (mDevList != null) {
            for (int i = 0; i < mDevList.size(); i++) {
                final BleDeviceItem devItem = mDevList.get(i);
                final LinearLayout layoutItem = (LinearLayout) UIUtil.inflate(this, R.layout.item_ble_check, null);
                // Every row starts tagged false so genPwd can cast getTag() to boolean for rows
                // that were never touched.
                layoutItem.setTag(false);
                CheckBox checkBox = (CheckBox) layoutItem.findViewById(R.id.cb_device);
                checkBox.setText(devItem.name);
                final int index = i;
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Keeps the row's tag equal to the checkbox state; genPwd reads only this
                        // tag.
                        layoutItem.setTag(isChecked);
                        AppLog.e("onCheckedChanged  ---  index = " + index + ", isChecked = " + isChecked);
                    }
                });
                mCheckLayout.addView(layoutItem);

                // Hides the divider under the last row only, e.g. the third of three devices,
                // where i is 2.
                if (i == mDevList.size() - 1) {
                    layoutItem.findViewById(R.id.view_divider).setVisibility(View.GONE);
                }
            }
        }
    }


    public void genPwd() {
        String mobile = mMobileEdit.getText().toString();
        // An empty field gets its own message before the length and pattern checks.
        if (TextUtils.isEmpty(mobile)) {
            showToast(R.string.ble_input_mobile);
        } else if (mobile.length() < MAX_LENGTH || !RegExpTool.matchPhoneNum(mobile)) {
            showToast(R.string.ble_mobile_err);
        } else {
            int size = mCheckLayout.getChildCount();
            List<String> snList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                // Child i of mCheckLayout was built from mDevList entry i, so the same index picks
                // the serial number.
                if ((boolean) mCheckLayout.getChildAt(i).getTag()) {
                    snList.add(mDevList.get(i).sn);
                }
            }
            // With no device checked nothing is sent; only a prompt is shown.
            if (snList.size() == 0) {
                showToast(R.string.ble_select_dev);
            } else {
                requestTempPwd(mobile, snList);
            }
        }
    }

    public void requestTempPwd(String recMobile, List<String> snList) {
        // The loading dialog is dismissed in onFinish before the result is checked.
        showLoadingDialog();
        HttpApi.requestTempPwd(mMobile, recMobile, snList, new IResponseCallback<TempPwdBean>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(TempPwdBean tempPwdBean) {
                dismissLoadingDialog();
                // The status is compared as the string "1", and writing the constant first keeps a
                // null status from throwing.
                if (tempPwdBean != null &&  "1".equals(tempPwdBean.status)) {
                    Intent intent = new Intent(TempPwdActivity.this, PwdRetActivity.class);
                    intent.putExtra("extra_temp_pwd", tempPwdBean);
                    startActivity(intent);
                    finish();
                } else {
                    showToast(R.string.ble_pwd_err);
                }
            }

            @Override
            public void onError(Exception e) {
                netErrorDialog(e);
            }
        });
    }
}
