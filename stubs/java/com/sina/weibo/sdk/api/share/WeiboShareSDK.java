// Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.share.WeiboShareSDK (not served by any registry).
// Weibo is never installed here: a share goes to Weibo's web share page in the browser, with the web page's
// title and url; no response or authorization is delivered.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
                BaseMediaObject page = ((SendMultiMessageToWeiboRequest) request).multiMessage.mediaObject;
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://service.weibo.com/share/share.php").buildUpon()
                        .appendQueryParameter("url", page.actionUrl).appendQueryParameter("title", page.title).build()));
                return true;
            }
        };
    }
}
