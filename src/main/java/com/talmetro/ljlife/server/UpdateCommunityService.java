/*
 * Background job that passes a community id and token from the starting intent to the server's
 * update-community request. The reply is not used: every callback is empty, so success and failure
 * look the same to whoever started the service.
 */
package com.talmetro.ljlife.server;

import android.app.IntentService;
import android.content.Intent;

import com.app.common.bean.BaseBean;
import com.app.common.http.IResponseCallback;
import com.app.common.util.AppLog;
import com.talmetro.ljlife.http.HttpApi;

/**
 * 更新游客小区的服务
 */
public class UpdateCommunityService extends IntentService {

    public UpdateCommunityService() {
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String communityId = intent.getStringExtra("communityId");
            String mToken = intent.getStringExtra("token");
            // Extras are passed as read, so missing ones arrive as null.
            requestUpdateCommunity(communityId, mToken);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.e("销毁服务");
    }

    private void requestUpdateCommunity(String communityId, String mToken) {
        HttpApi.requestUpdateCommunity(communityId, mToken, new IResponseCallback<BaseBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(BaseBean baseBean) {

            }

            @Override
            public void onError(Exception e) {

            }
        });
    }
}
