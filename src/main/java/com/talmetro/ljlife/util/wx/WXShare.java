/*
 * Sends a web page link to WeChat, QQ, QQ Zone or Weibo, and shows a bottom dialog for choosing
 * the target. The dialog only reports the chosen SHARE_ code to the caller's
 * OnDialogClickListener, and the caller then calls the matching share method. The share method
 * itself covers only the two WeChat scenes. Weibo uses the installed client when it supports the
 * API; otherwise it uses a web request carrying a token that is read from AccessTokenKeeper and
 * saved back there. QQ and QQ Zone use the tencent object and the icon path held by the
 * application object.
 */
package com.talmetro.ljlife.util.wx;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.app.common.util.UIUtil;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.listener.BaseUiListener;
import com.talmetro.ljlife.util.AccessTokenKeeper;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class WXShare {

    public static final String WEIXIN_APPID = "YOUR_WEIXIN_APP_ID"; //应用id
    /**
     * These codes are what dialog passes to onDialogClick, one per button in the share layout.
     */
    public static final int SHARE_WEIXIN_FRIEND = 0;  //微信好友
    public static final int SHARE_WEIXIN_CIRCLE = 1;  //微信朋友圈
    public static final int SHARE_QQ = 2;  //qq好友
    public static final int SHARE_QQZONE = 3;  //qq空间
    public static final int SHARE_WEIBO = 4;  //微博

    /**
     * 全局分享接口
     *
     * @param flag
     * @param url
     * @param title
     * @param description
     * @param shareUploadId
     */
    public static void share(final Activity context, final int flag, final String url, final String title, final String description, final int shareUploadId) {
        final IWXAPI wxapi = WXAPIFactory.createWXAPI(context, WEIXIN_APPID);
        // When WeChat is missing or too old to support the API, the method returns without sending
        // anything or telling the caller.
        boolean isShareSupported = wxapi.isWXAppInstalled()
                && wxapi.isWXAppSupportAPI();
        if (!isShareSupported) {
            return;
        }
        // The app id is registered with WeChat before sendReq is called.
        wxapi.registerApp(WEIXIN_APPID);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg;
        msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // shareUploadId must be a drawable resource id; it is decoded into the thumbnail bitmap.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), shareUploadId);
        msg.setThumbImage(bmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id, as it does in
        // shareToWeiBo.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Only SHARE_WEIXIN_FRIEND maps to a chat session. Any other flag, SHARE_QQ included,
        // posts to the timeline, so callers must send the QQ and Weibo codes to their own methods.
        req.scene = flag == SHARE_WEIXIN_FRIEND ? SendMessageToWX.Req.WXSceneSession

                : SendMessageToWX.Req.WXSceneTimeline;
        wxapi.sendReq(req);
    }

    /**
     * Builds the QQ SDK's parameter bundle: req_type 1 is the image-and-text share, the image is
     * the local icon path from the application object, and BaseUiListener receives the result.
     */
    public static void shareToQQ(final Activity context, String url, String title, String description){
        Bundle params = new Bundle();
        params.putInt("req_type", 1);// 默认图文分享
        params.putString("title", title);// 标题
        params.putString("summary", description);// 摘要
        params.putString("targetUrl", url);// 内容地址
        params.putString("imageLocalUrl", LjshApplication.get().iconUrl);// 本地图片地址
        params.putString("appName", "" + context.getResources().getString(R.string.app_name));// 应用名称
        LjshApplication.get().tencent.shareToQQ(context, params, new BaseUiListener());
    }

    /**
     * QQ Zone takes its images as a list under imageUrl, here holding the single icon path, plus a
     * cflag control value of 1.
     */
    public static void shareToQQZone(final Activity context, String url, String title, String description){
        Bundle params = new Bundle();
        params.putInt("req_type", 1);// 图文分享
        params.putString("title", title);// 标题
        params.putString("summary", description);// 摘要
        params.putString("targetUrl", url);// 内容地址

        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(LjshApplication.get().iconUrl); // 网络图片地址
        params.putStringArrayList("imageUrl", imageUrls);
        params.putInt("cflag", 1); //QZONE分享的控制内容，可以多选
        LjshApplication.get().tencent.shareToQzone(context, params, new BaseUiListener());
    }

    // 分享到微博
    public static void shareToWeiBo(IWeiboShareAPI mWeiboShareAPI, Activity context, String url, String title, String description){
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = getWebpageObj(context, url, title, description);
        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // A client that supports the API gets the request directly; otherwise the request goes
        // through the web flow with authorisation.
        boolean weiboSupport = mWeiboShareAPI.isWeiboAppSupportAPI();
        if(weiboSupport){
            sendMultiMessage(mWeiboShareAPI, context, request);
        }else{
            shareToWeb(mWeiboShareAPI, context, request);
        }

    }
    //未安装客户端分享微博
    private static void shareToWeb(IWeiboShareAPI mWeiboShareAPI, final Activity context, SendMultiMessageToWeiboRequest request){
        AuthInfo authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // 3. 发送请求消息到微博，唤起微博分享界面
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context);
        // The token stays an empty string when nothing is stored.
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        mWeiboShareAPI.sendRequest(context, request, authInfo, token, new WeiboAuthListener() {

            @Override
            public void onComplete(Bundle bundle) {
                // Parses the token issued during this share and saves it, so the next web share
                // sends it; cancel and errors are ignored.
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(context, newToken);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onWeiboException(WeiboException e) {
            }
        });
    }
    //安装客户端分享微博
    private static void sendMultiMessage(IWeiboShareAPI mWeiboShareAPI, Activity context, SendMultiMessageToWeiboRequest request){
        // The client route passes no auth info or token.
        mWeiboShareAPI.sendRequest(context, request);
    }
    private static BaseMediaObject getWebpageObj(Activity context, String url, String title, String description) {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID identifies each media object.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = description;

        // 设置缩略图
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        // The thumbnail is always the launcher icon, unlike the WeChat path, where the caller
        // chooses the image.
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = url;
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
    }


    public static void dialog(final Activity context, final OnDialogClickListener onDialogClickListener) {
        View view = UIUtil.inflate(context, R.layout.share_choose_dialog, null);
        // Uses the share layout at full width and wrapped height, with the transparent frame
        // style.
        final Dialog dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // x of 0 and y equal to the screen height, applied through onWindowAttributesChanged, set
        // where the window is drawn.
        wl.y = UIUtil.getScreenHeight(context);
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // 设置显示位置
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        // The listeners are attached after show; the views already exist by then, so clicks still
        // reach them.
        dialog.show();
        // 下方都是按钮事件
        view.findViewById(R.id.lyt_weixin_circle).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each share button reports its code first and only then dismisses the
                        // dialog.
                        onDialogClickListener.onDialogClick(SHARE_WEIXIN_CIRCLE);
                        dialog.dismiss();
                    }
                });
        view.findViewById(R.id.lyt_weixin_friend).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDialogClickListener.onDialogClick(SHARE_WEIXIN_FRIEND);
                        dialog.dismiss();
                    }
                });
        view.findViewById(R.id.lyt_qq).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDialogClickListener.onDialogClick(SHARE_QQ);
                        dialog.dismiss();
                    }
                });
        view.findViewById(R.id.lyt_qzone).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDialogClickListener.onDialogClick(SHARE_QQZONE);
                        dialog.dismiss();
                    }
                });
        view.findViewById(R.id.lyt_weibo).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDialogClickListener.onDialogClick(SHARE_WEIBO);
                        dialog.dismiss();
                    }
                });
        view.findViewById(R.id.lyt_pull).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // lyt_pull only closes the dialog and does not call the listener.
                        dialog.dismiss();
                    }
                });

    }

    /**
     * Receives one of the SHARE_ codes from dialog; deciding what to do with it is left to the
     * caller.
     */
    public interface OnDialogClickListener {
        public void onDialogClick(int which);
    }

}
