/*
 * Shows a TempPwdBean passed in the "extra_temp_pwd" extra: its msg as a heading, then one
 * inflated row per dev_list entry with the device name and its password. When the extra is missing
 * nothing is filled in, and when dev_list is null only the heading is set.
 */
package com.talmetro.ljlife.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.common.util.UIUtil;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.TempPwdBean;
import com.talmetro.ljlife.bean.TempPwdItem;

import java.util.List;

public class PwdRetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_ret);
        init();
    }

    private void init() {
        TempPwdBean tempPwd = (TempPwdBean) getIntent().getSerializableExtra("extra_temp_pwd");
        if(tempPwd != null) {
            TextView tv_ret = (TextView) findViewById(R.id.tv_ret);
            LinearLayout ll_pwds = (LinearLayout) findViewById(R.id.ll_pwd_ret);
            tv_ret.setText(tempPwd.msg);
            List<TempPwdItem> pwds = tempPwd.dev_list;
            if(pwds != null) {
                // Rows are appended to ll_pwd_ret in list order, so the on-screen order matches
                // dev_list.
                for (TempPwdItem item:pwds) {
                    View pwdsItemView = UIUtil.inflate(this,R.layout.item_pwd_ret,null);
                    TextView tv_name = (TextView) pwdsItemView.findViewById(R.id.tv_dev_name);
                    TextView tv_pwd = (TextView) pwdsItemView.findViewById(R.id.tv_dev_pwd);
                    tv_name.setText(item.name);
                    tv_pwd.setText(item.pwd);
                    // Each row is full width and ble_pwd_height tall, with a ble_pwd_margin gap
                    // below it. For example, three entries take three heights plus three gaps,
                    // counting the gap after the last row.
                    int height = getResources().getDimensionPixelSize(R.dimen.ble_pwd_height);
                    int margin_bt = getResources().getDimensionPixelSize(R.dimen.ble_pwd_margin);
                    LinearLayout.LayoutParams pwdsItemParam = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,height);
                    pwdsItemParam.setMargins(0,0,0,margin_bt);
                    ll_pwds.addView(pwdsItemView,pwdsItemParam);
                }
            }
        }
    }

    @Override
    public void onBackClick(View v){
        finish();
    }
}
