/*
 * Sends the community id a visitor picked, read from SharedPrefs, to the server with the logged-in
 * user's token as a background job. On a successful reply it copies the visitor's community into
 * the in-memory user when that user has none yet, then saves the user to the local database. It
 * then clears the stored visitor selection so it is not sent again.
 */
package com.talmetro.ljlife.server;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.app.common.bean.BaseBean;
import com.app.common.http.IResponseCallback;
import com.app.common.util.AppLog;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.bean.UserBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.util.SharedPrefs;

/**
 * 上传游客选择的小区Id给服务器
 */
public class UpLoadCommunityIdService extends IntentService {

    public UpLoadCommunityIdService() {
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent's contents are ignored; the id comes only from preferences, and an empty
        // value means no request is made.
        String communityId = SharedPrefs.getVisitorsCommunityId();

        String mToken = LjshApplication.get().getLoginUser().getToken();
        if (!TextUtils.isEmpty(communityId)) {
            requestAttentionCommunity(communityId, mToken);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.e("销毁服务");
    }

    /**
     * 请求关注小区   用于用户登录用
     */
    private void requestAttentionCommunity(String communityId, String mToken) {
        HttpApi.requestAttentionByLogin(new IResponseCallback<BaseBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(BaseBean baseBean) {
                if (baseBean != null && baseBean.boolStatus) {
                    UserBean userBean = LjshApplication.get().mUserBean;
                    // An existing attention community is kept; only a blank one is filled from the
                    // visitor's choice.
                    if (userBean != null && TextUtils.isEmpty(userBean.getAttentionCommunityId())) {
                        LjshApplication.get().mUserBean.setAttentionCommunityName(SharedPrefs.getVisitorsCommunityName());
                        LjshApplication.get().mUserBean.setAttentionCommunityId(SharedPrefs.getVisitorsCommunityId());
                        // The row to update is matched by the mobile number stored in preferences.
                        String strWhere = "mobile=" + SharedPrefs.getString("mobile");
                        LjshApplication.get().mFinalDb.update(LjshApplication.get().mUserBean, strWhere);
                    }
                    // Cleared on any successful reply, even when the user already had a community.
                    SharedPrefs.setVisitorsCommunityName(null);
                    SharedPrefs.setVisitorsCommunityId(null);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        }, communityId, mToken);
    }
}
