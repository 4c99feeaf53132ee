/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent pass each incoming intent to
 * IWXAPI.handleIntent, which calls onReq or onResp. A response becomes a broadcast with the action
 * in actionFrom, limited to this app's package and carrying ok, cancel or error under
 * EXTRA_STATUS. The activity then finishes. A request only finishes it.
 */
package com.talmetro.ljlife.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.common.util.AppLog;
import com.talmetro.ljlife.constant.IntentConstant;
import com.talmetro.ljlife.util.wx.WXShare;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Relays each WeChat share response to this app as a broadcast, then closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    /**
     * Action of the result broadcast; the sharing screen sets it before sharing.
     */
    public static String actionFrom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WXShare.WEIXIN_APPID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest intent when the running activity is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        AppLog.e("share resp.errCode = " + resp.errCode);
        Intent intent = new Intent(actionFrom);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        // Only 0 counts as success; any code other than 0 and -2 is reported as an error.
        if (resp.errCode == 0) {
            intent.putExtra(IntentConstant.EXTRA_STATUS, IntentConstant.VALUE_OK);
        } else if (resp.errCode == -2) {//取消
            intent.putExtra(IntentConstant.EXTRA_STATUS, IntentConstant.VALUE_CANCEL);
        } else {
            intent.putExtra(IntentConstant.EXTRA_STATUS, IntentConstant.VALUE_ERROR);
        }
        sendBroadcast(intent);
        finish();
    }
}
