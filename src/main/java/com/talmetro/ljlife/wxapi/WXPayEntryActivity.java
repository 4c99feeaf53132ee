/*
 * Receives WeChat SDK callbacks and turns a payment response into a broadcast limited to this
 * package, whose action is the static actionFrom, then closes itself. onCreate and onNewIntent
 * both hand their intent to handleIntent, which dispatches to onReq or onResp.
 */
package com.talmetro.ljlife.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.common.util.AppLog;
import com.app.common.util.ToastUtil;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.constant.IntentConstant;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    /**
     * The caller must set this before payment so the result broadcast carries the action its
     * receiver expects. Being static, it is shared across instances.
     */
    public static String actionFrom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        api.handleIntent(getIntent(), this);
        AppLog.e("onCreate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent before that intent is handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        String msg = "resp.getType() = " + baseReq.getType();
        AppLog.e(msg);
        // Requests are only logged and toasted. Nothing is broadcast and the activity stays open.
        ToastUtil.show(LjshApplication.get(), msg);
    }

    @Override
    public void onResp(BaseResp resp) {
        String msg = "resp.getType() = " + resp.getType() + ", resp.errCode = " + resp.errCode;
        AppLog.e(msg);
        sendRespBroadcast(resp.errCode);
    }

    private void sendRespBroadcast(int errCode) {
        Intent intent = new Intent();
        intent.setAction(actionFrom);
        intent.setPackage(getPackageName());
        // errCode 0 maps to VALUE_OK, -2 maps to VALUE_CANCEL, and any other code, such as -1,
        // maps to VALUE_ERROR.
        if (errCode == 0) {
            intent.putExtra(IntentConstant.EXTRA_STATUS, IntentConstant.VALUE_OK);
        } else if (errCode == -2) {//取消
            intent.putExtra(IntentConstant.EXTRA_STATUS, IntentConstant.VALUE_CANCEL);
        } else {
            intent.putExtra(IntentConstant.EXTRA_STATUS, IntentConstant.VALUE_ERROR);
        }
        sendBroadcast(intent);
        // The activity finishes after each response.
        finish();
    }
}
