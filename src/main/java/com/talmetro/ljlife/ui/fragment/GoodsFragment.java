/*
 * Hosts the mall web page in a WebView and acts as a bridge between that page and native features.
 * Navigations to URLs with the ljh or ljhext scheme are intercepted. handleUri splits each one
 * into a function name (the host), parameters (the query) and a JavaScript callback name (the
 * path), and one of two dispatchers routes the call to a handler: image picking and upload,
 * sharing, payment, login checks or community selection. Handlers answer through callJs using the
 * stored callback, so mFunction, mParams and mCallback are shared state that each new call
 * overwrites. Two broadcast receivers, registered in onActivityCreated and removed in onDestroy,
 * bring share and WeChat pay results back to the page.
 */
package com.talmetro.ljlife.ui.fragment;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.app.common.bean.BaseBean;
import com.app.common.http.IResponseCallback;
import com.app.common.parse.ParseHelper;
import com.app.common.util.AppLog;
import com.app.common.util.BitmapUtil;
import com.app.common.util.StorageUtil;
import com.app.common.util.UIUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.AliConfigBean;
import com.talmetro.ljlife.bean.AliSignBean;
import com.talmetro.ljlife.bean.FileUpLoadBean;
import com.talmetro.ljlife.bean.PayBean;
import com.talmetro.ljlife.bean.WXPreOrderBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.ui.activity.BaseActivity;
import com.talmetro.ljlife.ui.activity.MainActivity;
import com.talmetro.ljlife.ui.activity.SignInActivity;
import com.talmetro.ljlife.ui.crop.Crop;
import com.talmetro.ljlife.ui.crop.MediaFileTools;
import com.talmetro.ljlife.ui.dialog.PhotoChooseDialog;
import com.talmetro.ljlife.ui.view.AdvancedWebView;
import com.talmetro.ljlife.util.DialogUtil;
import com.talmetro.ljlife.util.SharedPrefs;
import com.talmetro.ljlife.util.UrlUtil;
import com.talmetro.ljlife.util.ali.AliPayUtil;
import com.talmetro.ljlife.util.ali.PayResult;
import com.talmetro.ljlife.util.wx.WXShare;
import com.talmetro.ljlife.wxapi.WXEntryActivity;
import com.talmetro.ljlife.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城web
 */
public class GoodsFragment extends BaseFragment implements AdvancedWebView.Listener, View.OnClickListener {
    /** 方法scheme **/
    private static final String SCHEME = "ljh";
    /**
     * URLs with the ljhext scheme are dispatched by handleExtFunction and those with ljh by
     * handleBaseFunction; both are acted on only while the page currently shown passes
     * UrlUtil.isOwnPage.
     */
    private static final String SCHEME_EXT = "ljhext";
    /** 方法名称 **/
    private static final String FUNCTION_USER_TOKEN = "user_token";
    /**
     * Each name is compared with the host of an intercepted URI. The names up to show_toast are
     * dispatched for the ljh scheme, and the remaining ones, including user_pwd, for ljhext.
     */
    private static final String FUNCTION_ADD_IMAGE = "add_image";
    private static final String FUNCTION_UPLOAD_IMAGE = "upload_image";
    private static final String FUNCTION_SHARE_LINK = "share_link";
    private static final String FUNCTION_FINISH_PAGE = "finish_page";
    private static final String FUNCTION_PAY = "pay";
    private static final String FUNCTION_SHOW_TOAST = "show_toast";
    private static final String FUNCTION_RELATE_HOUSE_FINISH = "relate_house_finish";
    private static final String FUNCTION_RELATE_COMMUNITY_FINISH = "relate_community_finish";
    private static final String FUNCTION_UNRELATE_COMMUNITY_FINISH = "unrelate_community_finish";
    private static final String FUNCTION_SIGN_IN = "sign_in";
    private static final String FUNCTION_CURRENT_COMMUNITY_ID = "current_community_id";
    private static final String FUNCTION_EXT_USER_PWD = "user_pwd";
    /**
     * Assigned in initWebView; callJs does nothing while it is still null.
     */
    private AdvancedWebView mWebView;

    /**
     * Hidden in mWebViewClient.onPageFinished once a page has loaded.
     */
    private View mProgressLyt;
    /**
     * Holds the progress GIF; animateProgress hides it when the animated value reaches
     * MAX_PROGRESS and shows it again on the next smaller value.
     */
    private ImageView mProgressView;
    /**
     * The progress animation currently running; animateProgress ends it before starting the next
     * so that two never overlap.
     */
    private ValueAnimator mAnimator;
    /** 上传时选择图片弹框 **/
    private PhotoChooseDialog mPhotoDialog;
    private List<Uri> mThumbnailUris;
    /**
     * mCameraImgUri is the file the camera writes to, set in getPortraitFromCamera and replaced by
     * the data URI the camera result carries, if any; handleCrop deletes that file and clears the
     * field.
     */
    private Uri mCameraImgUri, mCropImgUri;
    /**
     * Images picked but not yet uploaded, keyed by file name, which is also the id sent to the
     * page. Created lazily in addFile, read and emptied by upload_image.
     */
    private Map<String, File> mUploadFiles;

    /**
     * Parsed by handleUri from the latest intercepted URI. Because each call overwrites them, an
     * asynchronous answer such as an upload or pay result goes to whichever callback the page
     * named last.
     */
    private String mFunction, mParams, mPath, mCallback;
    /**
     * At MAX_PROGRESS, animateProgress hides the progress view and resets mProgress to 0, so the
     * next page load animates up from zero.
     */
    private static final int MAX_PROGRESS = 100, PROGRESS_STEP = 100;
    /**
     * Duration in milliseconds of each progress animation step.
     */
    private static final int ANIMATION_DURATION = 200;

    /**
     * mProgress is the value the last animation headed for and the start of the next one. mPayType
     * is the option picked in the pay dialog (10 Alipay, 11 WeChat) and is echoed back as pay_type
     * in pay callbacks.
     */
    private int mProgress, mPayType = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout holds the web view, the progress views and iv_glide that the other
        // methods look up.
        return createView(inflater, container, savedInstanceState, R.layout.fragment_goods);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The WebView is set up before the receivers are registered, so a share or pay broadcast
        // finds it in place; the receivers stay registered until onDestroy.
        initWebView();
        registerShareReceiver();
        registerWXPayReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same two receivers that onActivityCreated registered on the host activity.
        unregisterShareReceiver();
        unregisterWXPayReceiver();
    }

    /**
     * Order id of the latest WeChat payment, set in wxPreOrder and sent by requestOrderQuery when
     * asking the server about that order.
     */
    String payOrderNO;

    /**
     * 初始化Webview
     */
    private void initWebView() {
        // Finds the progress overlay and web view, registers this fragment for page events and
        // clicks, enables cookies, and loads the mall start page.
        mProgressView = (ImageView) mFragmentView.findViewById(R.id.iv_progress);
        mProgressLyt = mFragmentView.findViewById(R.id.lyt_progress);

        mWebView = (AdvancedWebView) mFragmentView.findViewById(R.id.web_view);
        mWebView.setListener(this, this);
        mWebView.setGeolocationEnabled(false);
        mWebView.setMixedContentAllowed(true);

        mWebView.setCookiesEnabled(true);
        mWebView.setThirdPartyCookiesEnabled(true);

        // Installs the interceptor for bridge URLs and the OAuth authorize URL.
        mWebView.setWebViewClient(mWebViewClient);

        mWebView.loadUrl(UrlUtil.GOODS);

        // The GIF is cached on disk in its source form, so reloading it in onHiddenChanged reuses
        // the cached data.
        Glide.with(this).load(R.drawable.icon_progress).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mProgressView);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the GIF is reattached and the start page is
        // reloaded, so the page starts over rather than keeping its earlier state.
        if (!hidden) {// 激活
            Glide.with(this).load(R.drawable.icon_progress).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mProgressView);
            mWebView.loadUrl(UrlUtil.GOODS);
        }
    }

    public File getCacheDir() {
        // Folder "ljh" under the app storage path, created if absent; it holds camera shots and
        // the rotated copies made by rotateImage.
        File file = new File(StorageUtil.getStoragePath(getActivity().getApplicationContext()) + "/ljh");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 拍照
     */
    private void getPortraitFromCamera() {
        // elapsedRealtime makes each shot's name unique, for example capture_123456.jpg. This
        // matters because the name becomes the image id and addFile ignores an id it already
        // holds.
        mCameraImgUri = Uri.fromFile(new File(getCacheDir(), "capture_" + String.valueOf(SystemClock.elapsedRealtime()) + ".jpg"));
        Crop.picImageFromCamera(this, mCameraImgUri);
    }

    /**
     * 从相册选择
     */
    private void getPortraitFromPhotos() {
        // The result returns to onActivityResult with Crop.REQUEST_PICK.
        Crop.pickImageFromFile(this);
    }

    /**
     * 处理裁剪Result
     * 
     * @param resultCode
     * @param result
     */
    private void handleCrop(int resultCode, Intent result) {
        // Reached only for REQUEST_CROP. On success it shows the cropped image in iv_glide. On
        // RESULT_UNREADABLE it reopens the picker or camera that produced the unreadable image.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = Crop.getOutput(result);
            if (uri != null) {
                ImageView imageView = (ImageView) mFragmentView.findViewById(R.id.iv_glide);
                imageView.setImageURI(uri);
            }
            // The temporary camera file is removed once cropping succeeds, and the field is
            // cleared so a later crop does not delete it again.
            if (mCameraImgUri != null) {
                File file = new File(mCameraImgUri.getPath());
                if (file.exists()) {
                    file.delete();
                }
                mCameraImgUri = null;
            }
        } else if (resultCode == Crop.RESULT_UNREADABLE) {
            // 读取图片失败时，按上次的请求重新选择
            int requestCode = result.getIntExtra("lastRequestCode", 0);
            // A result without the lastRequestCode extra reads as 0, which matches neither
            // request, so nothing is reopened.
            if (requestCode == Crop.REQUEST_PICK) {
                getPortraitFromPhotos();
            } else if (requestCode == Crop.REQUEST_CAMERA) {
                getPortraitFromCamera();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 上传
     * 
     * @param files
     */
    private void upload(List<File> files) {
        // Shows a loading dialog, sends the files through HttpApi.uploadFile, and on completion
        // toasts the server message and passes the result to the page.
        HttpApi.uploadFile(new IResponseCallback<FileUpLoadBean>() {

            @Override
            public void onStart() {
                ((BaseActivity) getActivity()).showLoadingDialog("上传中");
            }

            @Override
            public void onFinish(FileUpLoadBean fileUpLoadBean) {
                AppLog.e("fileUpLoadBean = " + fileUpLoadBean);
                ((BaseActivity) getActivity()).dismissLoadingDialog();
                ((BaseActivity) getActivity()).showToast(fileUpLoadBean.message);
                // The page receives the bean's string form, sent to whatever mCallback holds when
                // the upload finishes.
                on_upload_image_callback(fileUpLoadBean.toString());
            }

            @Override
            public void onError(Exception e) {
                // On failure only a toast is shown; the page's callback is not called.
                AppLog.e("onError = ");
                ((BaseActivity) getActivity()).dismissLoadingDialog();
                ((BaseActivity) getActivity()).showToast("上传失败");
            }
        }, files);
    }

    /**
     * The first file stored for an id wins; a later file with the same name is ignored, for
     * example when the same gallery image is picked twice.
     */
    private void addFile(String id, File file) {
        if (mUploadFiles == null) {
            mUploadFiles = new HashMap<String, File>(3);
        }
        if (!mUploadFiles.containsKey(id)) {
            mUploadFiles.put(id, file);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Any exception, such as a null result intent on a pick, is printed and dropped, so the
        // page gets no image callback.
        try {
            if (resultCode == Activity.RESULT_OK) {
                // The gallery returns a content URI, which MediaFileTools resolves to a file path
                // before processing.
                if (requestCode == Crop.REQUEST_PICK) {
                    Uri uri = result.getData();
                    AppLog.e("uri = " + uri.toString());
                    String path = MediaFileTools.getPath(LjshApplication.get(), uri);
                    handleImage(path);
                } else if (requestCode == Crop.REQUEST_CAMERA) {
                    // If the camera result carries a data URI, it replaces the preset one;
                    // otherwise the file chosen in getPortraitFromCamera is read.
                    if (result != null && result.getData() != null) {
                        mCameraImgUri = result.getData();
                    }
                    handleImage(mCameraImgUri.getPath());
                }
            }
            // Checked for every result code, not only RESULT_OK, so handleCrop can also react to
            // RESULT_UNREADABLE.
            if (requestCode == Crop.REQUEST_CROP) {
                handleCrop(resultCode, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog, then on a worker thread rotates and re-saves the image, asks the media
     * scanner to index it, and makes a small base64 thumbnail. Back on the UI thread, where the
     * dialog and WebView must be touched, it sends the thumbnail to the page and stores the file
     * for a later upload_image.
     */
    private void handleImage(final String srcPath) {
        ((BaseActivity) getActivity()).showLoadingDialog("处理中");
        new Thread() {
            public void run() {
                String base64 = null;
                final File file = rotateImage(srcPath);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                getActivity().sendBroadcast(intent);

                // The thumbnail is decoded toward 120 by 120 and encoded at quality 100, which
                // keeps the base64 string passed through callJs short.
                Bitmap bitmap = BitmapUtil.getSmallBitmap(file.getAbsolutePath(), 120, 120);
                base64 = BitmapUtil.bitmapToString(bitmap, 100);
                AppLog.e("base64.length = " + base64.length());
                final String b64 = base64;
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ((BaseActivity) getActivity()).dismissLoadingDialog();
                        on_add_image_callback(file.getName(), b64);
                        // The file name is both the id the page receives and the key in
                        // mUploadFiles, so the ids the page later sends to upload_image find these
                        // files.
                        addFile(file.getName(), file);
                    }
                });
            }

        }.start();

    }

    /**
     * Decodes the source scaled toward the screen size, rotates it by the degree read from the
     * image, and saves it at quality 75 into the cache folder under the source file name. For a
     * camera shot the source already lives in that folder, so the copy overwrites it.
     */
    public File rotateImage(String srcPath) {
        int screenW = UIUtil.getScreenWidth(LjshApplication.get());
        int screenH = UIUtil.getScreenHeight(LjshApplication.get());
        Bitmap srcBmp = BitmapUtil.getSmallBitmap(srcPath, screenW, screenH);
        int degree = BitmapUtil.readImageDegree(srcPath);
        srcBmp = BitmapUtil.recreateBitmap(degree, srcBmp);

        File srcFile = new File(srcPath);
        // Returns the file produced by BitmapUtil.saveBitmap; handleImage uses its name as the
        // image id.
        return BitmapUtil.saveBitmap(srcBmp, getCacheDir() + "/" + srcFile.getName(), 75);
    }

    /**
     * Returning true stops the WebView from loading a URL that is handled natively, and false lets
     * it load normally.
     */
    WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppLog.e(this, "shouldOverrideUrlLoading = " + url);
            boolean events = true;
            // An authorize URL is only intercepted when the URL itself is an own page; bridge
            // calls below check the current page instead, because the ljh URL never has an own
            // host.
            if (url.contains("common/oauth2/authorize") && UrlUtil.isOwnPage(url)) {
                handleOauth(url);
                events = true;
            } else {
                Uri uri = Uri.parse(url);
                if (SCHEME.equals(uri.getScheme())) {
                    events = true;
                    // Bridge URLs are always consumed, but handlers run only when the visible page
                    // is an own page; calls from other pages are swallowed with no effect.
                    if (UrlUtil.isOwnPage(view.getUrl())) {
                        handleUri(uri);
                        handleBaseFunction();
                    }
                } else if (SCHEME_EXT.equals(uri.getScheme())) {
                    events = true;
                    if (UrlUtil.isOwnPage(view.getUrl())) {
                        handleUri(uri);
                        handleExtFunction();
                    }
                } else {
                    // Ordinary http(s) and any other scheme load in the WebView as usual.
                    events = false;
                }
            }
            return events;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The overlay covers the page until the first load finishes.
            mProgressLyt.setVisibility(View.GONE);
        }

    };
    /**
     * Passes load progress, 0 to 100, to animateProgress.
     */
    WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            animateProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

    };

    /**
     * AdvancedWebView.Listener callbacks that take no action here.
     */
    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

    }

    @Override
    public void onExternalPageRequest(String url) {
    }

    /**
     * 获取图片
     * 
     * @param params
     */
    private void add_image(String params) {
        // Params are ignored. The dialog is built once and reused. The chosen camera or gallery
        // result travels through onActivityResult and handleImage to on_add_image_callback.
        if (mPhotoDialog == null) {
            mPhotoDialog = new PhotoChooseDialog(getActivity());
            mPhotoDialog.setListener(new PhotoChooseDialog.PhotoChooseListener() {

                @Override
                public void onSelect(int type) {
                    switch (type) {
                    case PhotoChooseDialog.TAKE_PHOTO:
                        getPortraitFromCamera();
                        break;

                    case PhotoChooseDialog.CHOOSE_ALBUM:
                        getPortraitFromPhotos();
                        break;

                    default:
                        break;
                    }
                }
            });
        }
        mPhotoDialog.showDialog();
    }

    /**
     * Sends {"img_list":[{"id":name,"content":base64}]} to the page, for example
     * javascript:onImage('{"img_list":[...]}'); unlike callJs it does not check mWebView for null.
     */
    public void on_add_image_callback(String name, String content) {
        try {
            JSONObject jsonObj = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("id", name);
            jsonItem.put("content", content);
            jsonArray.put(jsonItem);
            jsonObj.put("img_list", jsonArray);
            AppLog.e("jsonObj.toString() = " + jsonObj.toString());
            AppLog.e("mCallback = " + mCallback);
            mWebView.loadUrl("javascript:" + mCallback + "('" + jsonObj.toString() + "')");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取小区ID
     * 
     * @param params
     */
    private void current_community_id(String params) {
        // Logged-in users get the inherited mCommunityId, visitors the id saved in SharedPrefs.
        // JSONObject.put with a null value drops the key, so the page would then receive {}.
        JSONObject json = new JSONObject();
        try {
            if (isLogin()) {
                json.put("community_id", mCommunityId);
            } else {
                json.put("community_id", SharedPrefs.getVisitorsCommunityId());
            }
            callJs(json.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户登录校验
     * 
     * @param params
     */
    private void user_token(String params) {
        // Empty params count as login required; otherwise the login_required flag is read, and
        // malformed JSON leaves it false.
        boolean required = false;
        if (TextUtils.isEmpty(params)) {
            required = true;
        } else {
            try {
                JSONObject jsonObj = new JSONObject(params);
                required = ParseHelper.getBoolean(jsonObj, "login_required");
            } catch (JSONException e) {
            }
        }
        final boolean loginRequired = required;
        // Without a token: when login is required, sign-in opens and the page gets no answer;
        // otherwise it receives an empty user_token.
        if (TextUtils.isEmpty(mToken)) {
            if (loginRequired) {
                startActivity(new Intent(getActivity(), SignInActivity.class));
            } else {
                on_user_token_callback("{\"user_token\":\"\"}");
            }
        } else {
            // With a token, the server checks it first. A valid token is sent to the page; a false
            // boolStatus sends nothing; a network error shows a dialog when login is required and
            // an empty token otherwise.
            HttpApi.requestCheckUserToken(mToken, new IResponseCallback<BaseBean>() {

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish(BaseBean baseBean) {
                    if (baseBean.boolStatus) {
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("user_token", mToken);
                            on_user_token_callback(jsonObj.toString());
                        } catch (Exception e) {
                            on_user_token_callback("{\"user_token\":\"\"}");
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (loginRequired) {
                        ((BaseActivity) getActivity()).netErrorDialog(e);
                    } else {
                        on_user_token_callback("{\"user_token\":\"\"}");
                    }
                }
            });
        }
    }

    /**
     * Kept as a named entry so each bridge function has a matching callback method.
     */
    public void on_user_token_callback(String response) {
        callJs(response);
    }

    /**
     * 上传图片
     * 
     * @param params
     */
    private void upload_image(String params) {
        // Does nothing unless images are waiting. Files are collected in the order of the page's
        // id_list. Malformed JSON or an empty list leaves the map untouched.
        if (mUploadFiles != null && mUploadFiles.size() > 0) {
            try {
                JSONObject jsonObj = new JSONObject(params);
                JSONArray jsonArray = jsonObj.getJSONArray("id_list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<File> files = new ArrayList<File>(mUploadFiles.size());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        files.add(mUploadFiles.get(jsonArray.get(i)));
                    }
                    // Every waiting file is dropped, listed or not. For example, if a.jpg and
                    // b.jpg were picked and the page sends {"id_list":["b.jpg"]}, only b.jpg is
                    // uploaded and a.jpg is forgotten.
                    mUploadFiles.clear();
                    upload(files);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void on_upload_image_callback(String response) {
        callJs(response);
    }

    /**
     * 分享
     * 
     * @param params
     */
    private void share_link(String params) {
        // optString returns an empty string for missing keys, so sharing proceeds even with
        // incomplete params; malformed JSON shows no dialog.
        try {
            JSONObject jsonObj = new JSONObject(params);
            final String url = jsonObj.optString("url");
            final String title = jsonObj.optString("title");
            final String description = jsonObj.optString("description");
            AppLog.e("url = " + url + ", title = " + title + ", description = " + description);
            WXShare.dialog(getActivity(), new WXShare.OnDialogClickListener() {

                @Override
                public void onDialogClick(int position) {
                    switch (position) {
                    case WXShare.SHARE_WEIXIN_FRIEND:
                        WXShare.share(getActivity(), WXShare.SHARE_WEIXIN_FRIEND, url, title, description, R.drawable.icon_wx);
                        break;

                    case WXShare.SHARE_WEIXIN_CIRCLE:
                        WXShare.share(getActivity(), WXShare.SHARE_WEIXIN_CIRCLE, url, title, description, R.drawable.icon_wx);
                        break;

                    default:
                        break;
                    }
                    // Set after any dialog choice to the action mShareReceiver listens for, so the
                    // share result comes back as a broadcast to on_share_link_callback.
                    WXEntryActivity.actionFrom = "action.share.WebViewActivity";
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享回调
     * 
     * @param status
     */
    private void on_share_link_callback(int status) {
        // Status 1 is reported as success and every other value, including the 0 default for a
        // missing extra, as failure; status is sent as a string, e.g.
        // {"status":"1","message":...}.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("status", "" + status);
            if (status == 1) {
                jsonObj.put("message", "分享成功");
            } else {
                jsonObj.put("message", "分享失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJs(jsonObj.toString());
    }

    /**
     * 关闭页面请求，此处不做处理
     * 
     * @param params
     */
    private void finish_page(String params) {
    }

    /**
     * 支付
     * 
     * @param params
     */
    private void pay(String params) {
        // Reads order_id, subject, detail and total_fee. Malformed JSON returns silently with no
        // dialog and no page callback.
        final PayBean payBean = new PayBean();
        try {
            JSONObject jsonObj = new JSONObject(params);
            payBean.order_id = ParseHelper.getString(jsonObj, "order_id");
            payBean.subject = ParseHelper.getString(jsonObj, "subject");
            payBean.detail = ParseHelper.getString(jsonObj, "detail");
            payBean.total_fee = ParseHelper.getString(jsonObj, "total_fee");
        } catch (JSONException e) {
            return;
        }
        // 10为支付宝，11为微信
        DialogUtil.payDialog2(getActivity(), payBean, new DialogUtil.OnDialogClickListener() {

            @Override
            public void onDialogClick(int position) {
                // Stored before dispatch so later pay callbacks can echo it as pay_type.
                // WXPayEntryActivity.actionFrom is set to the action mWXPayReceiver listens for,
                // routing the WeChat result back here.
                mPayType = position;
                switch (mPayType) {
                case 11:
                    wxPreOrder(payBean);
                    WXPayEntryActivity.actionFrom = "action.pay.WebViewActivity";
                    break;
                case 10:
                    aliConfig(payBean);
                    break;

                default:
                    break;
                }
            }
        });
    }

    /**
     * 显示toast
     * 
     * @param params
     */
    private void show_toast(String params) {
        // Malformed JSON is ignored and no toast appears.
        try {
            JSONObject jsonObj = new JSONObject(params);
            ((BaseActivity) getActivity()).showToast(ParseHelper.getString(jsonObj, "message"));
        } catch (JSONException e) {
        }
    }

    /**
     * 关联房屋流程结束后调用
     * 
     * @param params
     */
    private void relate_house_finish(String params) {
        ((BaseActivity) getActivity()).showToast("关联房屋完成");
    }

    /**
     * 关联小区流程结束后调用
     * 
     * @param params
     */
    private void relate_community_finish(String params) {
        // firstLocation is decided before anything is saved, so it reflects whether a visitor had
        // no community before this call.
        boolean firstLocation = false;
        try {
            JSONObject jsonObj = new JSONObject(params);
            String cummunityId = ParseHelper.getString(jsonObj, "community_id");
            String cummunityName = ParseHelper.getString(jsonObj, "community_name");

            // Logged-in users save through updateCommunityIDSQLite and visitors through
            // SharedPrefs; then the two location screens are closed.
            if (TextUtils.isEmpty(SharedPrefs.getVisitorsCommunityId())) {
                firstLocation = true;
            }
            if (isLogin()) {
                ((BaseActivity) getActivity()).updateCommunityIDSQLite(cummunityName, cummunityId);
            } else {
                SharedPrefs.setVisitorsCommunityId(cummunityId);
                SharedPrefs.setVisitorsCommunityName(cummunityName);
            }
            LjshApplication.get().finishActivity("LocationActivity");
            LjshApplication.get().finishActivity("LocationSearchActivity");
        } catch (JSONException e) {
        }
        // Only a visitor choosing a community for the first time is sent on to MainActivity. The
        // success toast below appears even if the params failed to parse.
        if (firstLocation && !isLogin()) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
        }
        ((BaseActivity) getActivity()).showToast(R.string.location_attention_success);
    }

    /**
     * 取消关联小区流程结束后调用
     * 
     * @param params
     */
    private void unrelate_community_finish(String params) {
        // The id is saved under cancleCommunityId only when non-empty; on malformed JSON neither
        // the save nor the toast happens.
        try {
            JSONObject jsonObj = new JSONObject(params);
            String cummunityId = ParseHelper.getString(jsonObj, "community_id");
            String cummunityName = ParseHelper.getString(jsonObj, "community_name");

            if (!TextUtils.isEmpty(cummunityId)) {
                SharedPrefs.putString("cancleCommunityId", cummunityId);
            }
            ((BaseActivity) getActivity()).showToast(R.string.location_cancle_success);
        } catch (JSONException e) {
        }
    }

    /**
     * 跳转到登录页面
     * 
     * @param params
     */
    private void sign_in(String params) {
        ((BaseActivity) getActivity()).setIntentLogin();
    }

    /**
     * 获取密码
     * 
     * @param params
     */
    private void ext_user_pwd(String params) {
        // Sends {"user_pwd": stored encoded value}; if put throws, the page receives {}.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("user_pwd", SharedPrefs.getEncodedPwd());
        } catch (Exception e) {
        }
        on_ext_user_pwd_callback(jsonObj.toString());
    }

    private void on_ext_user_pwd_callback(String response) {
        callJs(response);
    }

    /**
     * Alipay result codes: 1 success, 2 failure, 3 cancelled, 4 processing; any other status gets
     * no message. Example output: {"status":"1","pay_type":"10","message":...}.
     */
    private void on_pay_callback(int status) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("status", "" + status);
            jsonObj.put("pay_type", "" + mPayType);// 10为支付宝，11为微信
            switch (status) {
            case 1:
                jsonObj.put("message", "支付成功");
                break;
            case 2:
                jsonObj.put("message", "支付失败");
                break;
            case 3:
                jsonObj.put("message", "支付已取消");
                break;
            case 4:
                jsonObj.put("message", "支付处理中");
                break;
            default:
                break;
            }
        } catch (JSONException e) {
        }
        callJs(jsonObj.toString());
    }

    /**
     * WeChat codes differ from on_pay_callback: 1 success, 2 cancelled, 3 processing, 0 failure.
     * The pay_type field tells the page which table applies.
     */
    private void on_wxpay_callback(int status) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("status", "" + status);
            jsonObj.put("pay_type", "" + mPayType);// 10为支付宝，11为微信
            switch (status) {
            case 1:
                jsonObj.put("message", "支付成功");
                break;
            case 2:
                jsonObj.put("message", "支付已取消");
                break;
            case 3:
                jsonObj.put("message", "支付处理中");
                break;
            case 0:
                jsonObj.put("message", "支付失败");
                break;
            default:
                break;
            }
        } catch (JSONException e) {
        }
        callJs(jsonObj.toString());
    }

    /**
     * Builds javascript:callback('response'). The response sits between single quotes unescaped,
     * so it must not contain a single quote.
     */
    private void callJs(String response) {
        if (mWebView != null) {
            AppLog.e("callJs = " + mCallback);
            mWebView.loadUrl("javascript:" + mCallback + "('" + response + "')");
        }
    }

    /**
     * 微信支付预下单接口
     */
    public void wxPreOrder(PayBean payBean) {
        // Converts the amount to the smallest unit. For example, "12.34" times 100 gives about
        // 1233.9999999999998 in double arithmetic, and Math.round yields 1234. An empty amount is
        // passed unchanged; a non-numeric one throws NumberFormatException.
        String totalPrice = payBean.total_fee;
        if (!TextUtils.isEmpty(totalPrice)) {
            // 元转为分
            totalPrice = "" + Math.round(Double.parseDouble(totalPrice) * 100);
        }
        // Kept so requestOrderQuery can ask about this order later.
        payOrderNO = payBean.order_id;
        HttpApi.requestWXPreOrder(mToken, payBean.subject, payBean.detail, payBean.order_id, totalPrice, new IResponseCallback<WXPreOrderBean>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(WXPreOrderBean preOrderBean) {
                // wxPay starts only when the response, its status and its data are all present;
                // otherwise a toast appears and the page gets no callback.
                if (preOrderBean != null && preOrderBean.boolStatus && preOrderBean.data != null) {
                    wxPay(preOrderBean.data);
                } else {
                    ((BaseActivity) getActivity()).showToast("支付调用失败");
                }
            }

            @Override
            public void onError(Exception e) {
                ((BaseActivity) getActivity()).netErrorDialog(e);
            }
        });
    }

    /**
     * 微信支付接口
     */
    public void wxPay(WXPreOrderBean.WXPreOrder preOrder) {
        // Copies the server's prepay fields one to one into a PayReq and sends it through the
        // WeChat API. The outcome arrives later as a broadcast handled by mWXPayReceiver.
        PayReq req = new PayReq();
        req.appId = preOrder.appid;
        req.partnerId = preOrder.partnerid;
        req.prepayId = preOrder.prepayid;
        req.nonceStr = preOrder.noncestr;
        req.timeStamp = preOrder.timestamp;
        req.packageValue = preOrder.packageValue;
        req.sign = preOrder.sign;
        req.extData = "";
        // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
        IWXAPI msgApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");
        msgApi.registerApp("YOUR_WX_APP_ID");
        msgApi.sendReq(req);
    }

    /**
     * 获取阿里信息
     */
    public void aliConfig(final PayBean payBean) {
        // Fetches partner, seller and notify URL for Alipay. All three must be non-empty to
        // continue; any failure shows a toast or dialog without calling the page.
        HttpApi.requestAliConfig(mToken, new IResponseCallback<AliConfigBean>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(AliConfigBean aliConfigBean) {
                if (aliConfigBean != null && aliConfigBean.boolStatus && aliConfigBean.data != null) {
                    // One empty field is enough to stop the payment here.
                    if (TextUtils.isEmpty(aliConfigBean.data.partner) || TextUtils.isEmpty(aliConfigBean.data.seller)
                            || TextUtils.isEmpty(aliConfigBean.data.notifyUrl)) {
                        ((BaseActivity) getActivity()).showToast("支付调用失败");
                    } else {
                        aliPay(aliConfigBean.data.partner, aliConfigBean.data.seller, aliConfigBean.data.notifyUrl, payBean);
                    }
                } else {
                    ((BaseActivity) getActivity()).showToast("支付调用失败");
                }
            }

            @Override
            public void onError(Exception e) {
                ((BaseActivity) getActivity()).netErrorDialog(e);
            }
        });
    }

    /**
     * 阿里支付
     */
    public void aliPay(String partner, String seller, String notifyUrl, PayBean payBean) {
        // Builds the unsigned order string and sends it for signing; any exception is printed and
        // the flow stops with no message.
        String orderInfo;
        try {
            orderInfo = AliPayUtil.getOrderInfo(partner, seller, notifyUrl, payBean.order_id, payBean.subject, payBean.detail, payBean.total_fee);
            AppLog.e("originInfo = " + orderInfo);
            aliSign(orderInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has the server sign the order string, URL-encodes the signature as UTF-8, and appends it and
     * the sign type. Both the unsigned and signed strings go on, so the unsigned one can be
     * compared with the SDK result later.
     */
    private void aliSign(final String orderInfo) {
        HttpApi.requestAliSign(mToken, orderInfo, new IResponseCallback<AliSignBean>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(AliSignBean aliSignBean) {
                String sign = aliSignBean.data;
                if (!TextUtils.isEmpty(sign)) {
                    AppLog.e("sign = " + sign);

                    // 对sign编码
                    try {
                        sign = URLEncoder.encode(sign, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        ((BaseActivity) getActivity()).showToast("签名失败");
                        return;
                    }
                    // Result shape: orderInfo + &sign="<encoded signature>"& +
                    // AliPayUtil.getSignType().
                    final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + AliPayUtil.getSignType();

                    doAliPay(orderInfo, payInfo);
                } else {
                    ((BaseActivity) getActivity()).showToast("签名失败");
                }
            }

            @Override
            public void onError(Exception e) {
                ((BaseActivity) getActivity()).netErrorDialog(e);
            }
        });
    }

    /**
     * PayTask.pay blocks until the user finishes, so it runs on a new thread. NotifyHandler is
     * created here, bound to the looper of the calling thread, so the result is handled back on
     * that thread.
     */
    private void doAliPay(final String unsignedInfo, final String signedInfo) {
        final NotifyHandler notifyHandler = new NotifyHandler(unsignedInfo);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(getActivity());
                // 调用支付接口，获取支付结果
                String result = alipay.pay(signedInfo, true);/* true为显示loading */
                // 支付宝完成回调
                Message msg = new Message();
                // 1 is the only message code NotifyHandler acts on.
                msg.what = 1;
                msg.obj = result;
                notifyHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Carries the unsigned order string so aliVerify can check it against the order info returned
     * in the SDK result.
     */
    @SuppressLint("HandlerLeak")
    private class NotifyHandler extends Handler {
        private String originInfo = "";

        public NotifyHandler(String unsignedInfo) {
            this.originInfo = unsignedInfo;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1: {
                PayResult payResult = new PayResult((String) msg.obj);
                // 验证签名
                aliVerify(payResult, originInfo);
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * Checks the Alipay outcome. Status 6001 is treated as cancelled at once, without a server
     * call; every other status is sent to the server for verification before the page is told.
     */
    private void aliVerify(final PayResult payResult, final String originInfo) {
        final String result = payResult.getResult();
        // 支付结果状态码
        final String status = payResult.getResultStatus();

        final String unsigned = payResult.getUnsigned();
        final String signed = payResult.getSigned();
        final String success = payResult.getSuccess();// true
        final String orderInfo = payResult.getOrderInfo();
        // Reports code 3 to the page immediately.
        if (TextUtils.equals(status, "6001")) {
            ((BaseActivity) getActivity()).showToast("支付已取消");
            on_pay_callback(3);
            return;
        }
        HttpApi.requestAliVerify(mToken, unsigned, signed, new IResponseCallback<BaseBean>() {

            @Override
            public void onStart() {
                ((BaseActivity) getActivity()).showLoadingDialog("处理中");
            }

            @Override
            public void onFinish(BaseBean baseBean) {
                // Success needs all of these: a non-empty result, status 9000, a success field
                // containing true, returned order info equal to what was sent, and a true server
                // status. Otherwise 8000 maps to processing (4) and anything else to failure (2).
                if (!TextUtils.isEmpty(result) && TextUtils.equals(status, "9000")
                        && success.contains("true") && originInfo.equals(orderInfo) && baseBean.boolStatus) {
                    ((BaseActivity) getActivity()).showToast("支付成功");
                    on_pay_callback(1);
                } else if (TextUtils.equals(status, "8000")) {
                    ((BaseActivity) getActivity()).showToast("支付结果确认中");
                    on_pay_callback(4);
                } else if (TextUtils.equals(status, "6001")) {
                    ((BaseActivity) getActivity()).showToast("支付已取消");
                    on_pay_callback(3);
                } else {
                    ((BaseActivity) getActivity()).showToast("支付失败");
                    on_pay_callback(2);
                }
                ((BaseActivity) getActivity()).dismissLoadingDialog();
            }

            @Override
            public void onError(Exception e) {
                ((BaseActivity) getActivity()).dismissLoadingDialog();
                ((BaseActivity) getActivity()).showToast("支付结果验证失败");
                // A failed verification request is reported to the page as failure (2).
                on_pay_callback(2);

            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Animates the progress view from the last value to the new one over ANIMATION_DURATION. For
     * example, 30 then 70 animates 30 to 70; 100 then animates 70 to 100, hides the view and
     * resets mProgress to 0.
     */
    private void animateProgress(int newProgress) {
        // Repeated values are skipped. end() jumps the running animation to its final value, which
        // fires its last update before the new one starts.
        if (mProgress != newProgress) {// 防止多次setProgress
            if (mAnimator != null) {
                mAnimator.end();
            }
            mAnimator = ValueAnimator.ofInt(mProgress, newProgress);
            mAnimator.setTarget(mProgressView);
            mAnimator.setDuration(ANIMATION_DURATION);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    // getAnimatedValue returns an Integer here because the animator was built with
                    // ofInt.
                    if ((Integer) animation.getAnimatedValue() == MAX_PROGRESS) {
                        mProgressView.setVisibility(View.GONE);
                        mProgress = 0;
                    } else if (mProgressView.getVisibility() == View.GONE) {
                        mProgressView.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Set before start so the next call begins from this target, unless the update at 100
            // has already reset it to 0.
            mProgress = newProgress;
            mAnimator.start();
        }
    }

    /**
     * Unknown names in the ljh scheme are ignored silently.
     */
    private void handleBaseFunction() {
        if (FUNCTION_USER_TOKEN.equals(mFunction)) {
            user_token(mParams);
        } else if (FUNCTION_ADD_IMAGE.equals(mFunction)) {
            add_image(mParams);
        } else if (FUNCTION_UPLOAD_IMAGE.equals(mFunction)) {
            upload_image(mParams);
        } else if (FUNCTION_SHARE_LINK.equals(mFunction)) {
            share_link(mParams);
        } else if (FUNCTION_FINISH_PAGE.equals(mFunction)) {
            finish_page(mParams);
        } else if (FUNCTION_PAY.equals(mFunction)) {
            pay(mParams);
        } else if (FUNCTION_SHOW_TOAST.equals(mFunction)) {
            show_toast(mParams);
        }
    }

    /**
     * Unknown names in the ljhext scheme are ignored silently.
     */
    private void handleExtFunction() {
        if (FUNCTION_EXT_USER_PWD.equals(mFunction)) {
            ext_user_pwd(mParams);
        } else if (FUNCTION_RELATE_HOUSE_FINISH.equals(mFunction)) {
            relate_house_finish(mParams);
        } else if (FUNCTION_RELATE_COMMUNITY_FINISH.equals(mFunction)) {
            relate_community_finish(mParams);
        } else if (FUNCTION_UNRELATE_COMMUNITY_FINISH.equals(mFunction)) {
            unrelate_community_finish(mParams);
        } else if (FUNCTION_SIGN_IN.equals(mFunction)) {
            sign_in(mParams);
        } else if (FUNCTION_CURRENT_COMMUNITY_ID.equals(mFunction)) {
            current_community_id(mParams);
        }
    }

    /**
     * Without a token, sign-in opens and the authorize URL is not loaded. With a token the server
     * checks it first; only a valid token reloads the same URL with a token header.
     */
    private void handleOauth(final String url) {
        if (TextUtils.isEmpty(mToken)) {
            startActivity(new Intent(getActivity(), SignInActivity.class));
        } else {
            HttpApi.requestCheckUserToken(mToken, new IResponseCallback<BaseBean>() {

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish(BaseBean baseBean) {
                    if (baseBean.boolStatus) {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("token", mToken);
                        // This load carries the header but is intercepted again by
                        // shouldOverrideUrlLoading if it redirects.
                        mWebView.loadUrl(url, headers);
                    }
                }

                @Override
                public void onError(Exception e) {
                    ((BaseActivity) getActivity()).netErrorDialog(e);
                }
            });
        }
    }

    /**
     * 处理Uri
     * 
     * @param uri
     */
    private void handleUri(Uri uri) {
        mFunction = uri.getHost();
        mPath = uri.getPath();// ljh://get/path?key=value时，路径为“/path”
        // Android's getQuery returns the query already decoded, so JSON params arrive as plain
        // text.
        mParams = uri.getQuery();
        if (!TextUtils.isEmpty(mParams)) {
            try {
                URLDecoder.decode(mParams, "utf-8");
                AppLog.e("handleFunction -- params = " + mParams);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        // Drops the leading slash: /onShare becomes onShare, /a/b becomes a/b, and an empty path
        // gives an empty callback.
        if (mPath.length() > 0) {
            mCallback = mPath.substring(1, mPath.length());
        } else {
            mCallback = "";
        }
    }

    /**
     * Listens for the action string share_link writes into WXEntryActivity.actionFrom.
     */
    private void registerShareReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.share.WebViewActivity");
        getActivity().registerReceiver(mShareReceiver, filter);
    }

    /**
     * Listens for the action string pay writes into WXPayEntryActivity.actionFrom.
     */
    private void registerWXPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.pay.WebViewActivity");
        getActivity().registerReceiver(mWXPayReceiver, filter);
    }

    private void unregisterShareReceiver() {
        getActivity().unregisterReceiver(mShareReceiver);
    }

    private void unregisterWXPayReceiver() {
        getActivity().unregisterReceiver(mWXPayReceiver);
    }

    /**
     * 分享广播接收者
     */
    BroadcastReceiver mShareReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            // A missing status extra reads as 0 and is reported as a failed share.
            on_share_link_callback(intent.getIntExtra("status", 0));
        }
    };
    /**
     * 微信支付广播接收者
     */
    BroadcastReceiver mWXPayReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            // A missing status extra reads as 0, which on_wxpay_callback reports as a failed
            // payment.
            int status = intent.getIntExtra("status", 0);
            on_wxpay_callback(status);
        }
    };

    /**
     * Asks the server about payOrderNO. A confirmed order reports success (1); any other answer or
     * an error reports processing (3), never failure.
     */
    private void requestOrderQuery() {
        HttpApi.requestWXOrderQuery(mToken, payOrderNO, new IResponseCallback<BaseBean>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(BaseBean baseBean) {
                if (baseBean != null && baseBean.boolStatus) {
                    on_wxpay_callback(1);
                } else {
                    on_wxpay_callback(3);
                }
            }

            @Override
            public void onError(Exception e) {
                on_wxpay_callback(3);
            }
        });
    }
}
