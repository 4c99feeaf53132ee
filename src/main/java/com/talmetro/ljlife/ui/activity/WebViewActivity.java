/*
 * Hosts an H5 page in an AdvancedWebView and bridges it to native features. Links with the "ljh"
 * or "ljhext" scheme, followed from an own page, are split by handleUri into a function name (the
 * host), a JS callback name (the path) and a query string of parameters. handleBaseFunction or
 * handleExtFunction then dispatches them to native handlers. Replies go back through callJs to the
 * page function named in mCallback, and every new bridge link overwrites that field. Camera and
 * album picking, uploads, sharing, two payment paths and token checks finish later through
 * onActivityResult, network callbacks or the two broadcast receivers, which are registered in
 * onCreate and unregistered in onDestroy.
 */
package com.talmetro.ljlife.ui.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.bean.BaseBean;
import com.app.common.http.IResponseCallback;
import com.app.common.parse.ParseHelper;
import com.app.common.util.AppLog;
import com.app.common.util.BitmapUtil;
import com.app.common.util.NetUtil;
import com.app.common.util.StorageUtil;
import com.app.common.util.ToastUtil;
import com.app.common.util.UIUtil;
import com.bigkoo.pickerview.TimePickerDialog;
import com.bigkoo.pickerview.YearPickerDialog;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.FileUpLoadBean;
import com.talmetro.ljlife.bean.PayBean;
import com.talmetro.ljlife.bean.WXPreOrderBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.listener.BaseUiListener;
import com.talmetro.ljlife.ui.crop.Crop;
import com.talmetro.ljlife.ui.crop.MediaFileTools;
import com.talmetro.ljlife.ui.dialog.PhotoChooseDialog;
import com.talmetro.ljlife.ui.view.AdvancedWebView;
import com.talmetro.ljlife.util.AppUtil;
import com.talmetro.ljlife.util.DialogUtil;
import com.talmetro.ljlife.util.PayService;
import com.talmetro.ljlife.util.SharedPrefs;
import com.talmetro.ljlife.util.UrlUtil;
import com.talmetro.ljlife.util.wx.WXShare;
import com.talmetro.ljlife.wxapi.WXEntryActivity;
import com.talmetro.ljlife.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the WebView listener, the time picker's listener and the click handler for the top bar
 * and the reload overlay.
 */
public class WebViewActivity extends BaseActivity implements AdvancedWebView.Listener, TimePickerDialog.OnTimeSelectListener, View.OnClickListener {
    /**
     * 进度变化动画时长
     */
    private static final int ANIMATION_DURATION = 200;
    /**
     * 加载进度为100
     */
    private static final int MAX_PROGRESS = 100;
    /**
     * 补间动画参数
     */
    private static final int PROGRESS_STEP = 100;

    ////////////////////
    /* 基础控件 */
    //////////////////////
    /**
     * H5加载失败时重新加载
     */
    private TextView mFresh;
    /**
     * 进度条
     */
    private ImageView mProgressView;
    /**
     * 通过裁剪进度条图片来实现进度条进度效果
     */
    private ClipDrawable mProgressDrawable;
    /**
     * 当前进度
     */
    private int mProgress;
    /**
     * 加载中或加载失败时的提示层，点击可重新加载
     */
    private View mH5Load;
    /**
     * 当前进度变化动画
     */
    private ValueAnimator mAnimator;
    /**
     * H5加载工具栏
     */
    private View mTopBar;
    /**
     * Goes back one step in the web history, or finishes the activity when there is none.
     */
    private ImageView mBack;
    /**
     * Shown by onReceivedTitle only while the web view has history to go back to; tapping it
     * always finishes the activity.
     */
    private ImageView mExit;
    private TextView mTvTitle;
    private AdvancedWebView mWebView;
    /**
     * Built on the first add_image call and reused afterwards, so its listener is attached only
     * once.
     */
    private PhotoChooseDialog mPhotoDialog;
    /**
     * Built on the first get_time call; later calls only re-show it in mode 1.
     */
    private TimePickerDialog timeDialog;
    private YearPickerDialog mYearPickerDialog;
    /**
     * Images prepared by handleImage, keyed by file name, waiting for the page to ask for them
     * through upload_image; emptied before each upload.
     */
    private Map<String, File> mUploadFiles;
    /**
     * 拍照图片Uri：系统返回了Uri时使用系统返回的Uri，否则使用自己指定的Uri
     */
    private Uri mCameraImgUri;
    /**
     * The code shown here never assigns or reads this field.
     */
    private Uri mCropImgUri;
    /**
     * Taken from the "extra_url" intent extra and reloaded when the user taps the reload overlay.
     */
    private String mUrl;
    /**
     * Host part of the last bridge URI, compared against the FUNCTION_ constants.
     */
    private String mFunction;
    /**
     * Query string of the last bridge URI, parsed as JSON by most handlers.
     */
    private String mParams;
    /**
     * Page-side JS function name taken from the URI path; every callJs reply goes to whatever
     * value it holds at the time of the reply.
     */
    private String mCallback;
    /**
     * Raw path of the last bridge URI, such as "/onShared", from which mCallback is cut.
     */
    private String mPath;

    /**
     * True while the last reported load progress is at or below 10. The 15-second timeout reads it
     * to decide whether loading stalled, and the end of the progress animation reads it to decide
     * whether to hide the overlay.
     */
    private boolean loadH5Flag = false;

    /**
     * Loaded from R.array.realmname. When the current page URL contains any of these entries, the
     * native top bar is hidden.
     */
    private String [] mRealmName;
    /**
     * Scheme for the base bridge functions, dispatched by handleBaseFunction.
     */
    private static final String SCHEME = "ljh";
    /**
     * Scheme for the extension functions, dispatched by handleExtFunction.
     */
    private static final String SCHEME_EXT = "ljhext";
    /**
     * Delay in milliseconds before isConnetService checks whether the page got past 10 percent.
     */
    private static final long outTime = 15000;

    /*
     * 基础功能
     */
    private static final String FUNCTION_SHARE_LINK = "share_link";
    /**
     * These names are matched against the host of "ljh" links in handleBaseFunction; a name that
     * matches no constant is ignored.
     */
    private static final String FUNCTION_FINISH_PAGE = "finish_page";
    private static final String FUNCTION_PAY = "pay";
    private static final String FUNCTION_SHOW_TOAST = "show_toast";
    private static final String FUNCTION_SHOW_LOADING = "show_loading";
    private static final String FUNCTION_MOBILE_TEL = "mobile_tel";
    private static final String FUNCTION_GET_TIME = "get_time";
    private static final String FUNCTION_GETPROPERTY_TIME = "get_property_time";
    private static final String FUNCTION_GET_VERSIONCODE = "get_versioncode";

    ///////////////////////
    /* 高级用法，状态改变，需要传递回H5页面 */
    ///////////////////////
    private static final String FUNCTION_USER_TOKEN = "user_token";
    /**
     * Also dispatched from "ljh" links. Their results depend on native state such as the login
     * token or picked images, and are reported back to the page.
     */
    private static final String FUNCTION_ADD_IMAGE = "add_image";
    private static final String FUNCTION_UPLOAD_IMAGE = "upload_image";

    ///////////////////////
    /* 扩展功能 */
    ///////////////////////
    private static final String FUNCTION_RELATE_COMMUNITY_FINISH = "relate_community_finish";
    /**
     * Matched against the host of "ljhext" links in handleExtFunction.
     */
    private static final String FUNCTION_RELATE_HOUSE_FINISH = "relate_house_finish";
    private static final String FUNCTION_UNRELATE_COMMUNITY_FINISH = "unrelate_community_finish";
    private static final String FUNCTION_EXT_USER_PWD = "user_pwd";
    private static final String FUNCTION_SIGN_IN = "sign_in";
    private static final String FUNCTION_GOTO_GOODLIST = "goto_goodslist";
    private static final String FUNCTION_CURRENT_COMMUNITY_ID = "current_community_id";
    private static final String FUNCTION_OPEN_DOOR = "open_door";

    /**
     * Set to the option picked in the pay dialog, and sent back to the page as "pay_type" in both
     * payment callbacks.
     */
    private int mPayType = DialogUtil.PAY_ALI; //支付宝

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the realm names must be loaded before initWebView starts a load,
        // because onProgressChanged iterates them.
        super.onCreate(savedInstanceState);
        mRealmName = getResources().getStringArray(R.array.realmname);
        // finish() does not stop this method. The layout, web view and receivers below are still
        // set up, which keeps the unregister calls in onDestroy balanced.
        if(!NetUtil.isNetAvailable(LjshApplication.get())){
            showToast(LjshApplication.get().getString(R.string.error_net_unavailable));
            finish();
        }
        setContentView(R.layout.activity_webview);
        // Starts the 15-second stall check before the first load begins.
        isConnetService();
        initWebView();
        registerShareReceiver();
        registerWXPayReceiver();
    }

    /**
     * 检测H5拉取是否加载出来
     */
    private void isConnetService(){
        // The Handler is created here on the main thread, so the check runs on the UI thread and
        // may touch views.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If progress is still at or below 10 after 15 seconds, the load counts as failed:
                // the overlay switches to its refresh text and becomes clickable, and the web view
                // is hidden.
                if(loadH5Flag){
                   setViewGone();
                }
            }
        }, outTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in onCreate; unregistering a receiver that was never
        // registered would throw.
        unregisterShareReceiver();
        unregisterWXPayReceiver();
    }

    private void initWebView(){
        /*基础共用控件*/
        mFresh = (TextView)findViewById(R.id.tv_fresh);
        mH5Load = findViewById(R.id.h5_load);
        mTopBar = findViewById(R.id.top_bar);
        mBack = (ImageView) findViewById(R.id.iv_back);
        mExit = (ImageView) findViewById(R.id.iv_exit);
        mTvTitle = (TextView) findViewById(R.id.tv_center);
        mProgressView = (ImageView) findViewById(R.id.iv_progress);
        // The progress image's background must be a ClipDrawable. animateProgress sets its level
        // in the range 0 to 10000 to reveal the bar.
        mProgressDrawable = (ClipDrawable) mProgressView.getBackground();
        /*WebView*/
        mWebView = (AdvancedWebView) findViewById(R.id.web_view);
        // The activity is passed for both listener arguments of AdvancedWebView.
        mWebView.setListener(this, this);
        mWebView.setGeolocationEnabled(false);
        mWebView.setMixedContentAllowed(true);
        mWebView.setCookiesEnabled(true);
        mWebView.setThirdPartyCookiesEnabled(true);

        // These clients intercept bridge links and report progress and titles, so they must be
        // installed before the first loadUrl.
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);

        // With no "extra_url" extra, a bundled asset page is loaded instead.
        mUrl = getIntent().getStringExtra("extra_url");
        AppLog.e("WevViewActivity ----  mUrl = "+mUrl);
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }else{
            mWebView.loadUrl("file:///android_asset/ljlife2/baoxiu/fix-test2.html");
        }

        mExit.setOnClickListener(this);
        mBack.setOnClickListener(this);
        // The overlay's click handler only retries once setViewGone has made it clickable.
        mH5Load.setOnClickListener(this);

        mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色

    }

    WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean flag = true;
            AppLog.e(this, "shouldOverrideUrlLoading---2 = " + url);
            /**
             * 授权登录
             */
            if (url.contains("common/oauth2/authorize") && UrlUtil.isOwnPage(url)) {
                handleOauth(url);
            } else {
                Uri uri = Uri.parse(url);
                if (SCHEME.equals(uri.getScheme())) {
                    if (UrlUtil.isOwnPage(view.getUrl())) {
                        handleUri(uri);
                        handleBaseFunction();
                    }
                } else if (SCHEME_EXT.equals(uri.getScheme())) {
                    if (UrlUtil.isOwnPage(view.getUrl())) {
                        handleUri(uri);
                        handleExtFunction();
                    }
                } else {
                    flag = false;
                }
            }
            return flag;
        }
    };

    /**
     * Keeps the top bar, the stall flag and the animated progress bar in step with the page load.
     */
    WebChromeClient mWebChromeClient = new WebChromeClient() {
        //		Progress Action
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // Each entry that does not match sets the bar visible, and the first entry that
            // matches hides it and stops the loop. The bar therefore ends hidden when any entry
            // matches and visible otherwise. An empty array leaves the bar unchanged.
            for(String urlRelanName : mRealmName){
                String url = view.getUrl();
                if(url!=null && url.contains(urlRelanName)){
                    mTopBar.setVisibility(View.GONE);
                    break;
                }
                mTopBar.setVisibility(View.VISIBLE);
            }

            AppLog.e("newProgress====" + newProgress);

            // Progress at or below 10 marks the load as not yet really started, for the stall
            // timeout and for the overlay logic in animateProgress.
            if (newProgress <= 10 ){
                loadH5Flag = true;
            }else{
                loadH5Flag = false;
            }
            animateProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        // Shows the page title in the top bar and refreshes whether the exit button is offered.
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            mTvTitle.setText(title);
            if (mWebView.canGoBack()) {
                mExit.setVisibility(View.VISIBLE);
            } else {
                mExit.setVisibility(View.INVISIBLE);
            }
        }
    };

    /*图片缓存目录*/
    @Override
    public File getCacheDir() {
        File file = new File(StorageUtil.getStoragePath(getApplicationContext()) + "/ljh");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    private void getPortraitFromCamera() {
        // The name includes elapsedRealtime so each capture gets its own file. The Uri is kept in
        // a field because the camera may return no data, and onActivityResult then falls back to
        // this path.
        mCameraImgUri = Uri.fromFile(new File(getCacheDir(), "capture_" + String.valueOf(SystemClock.elapsedRealtime()) + ".jpg"));
        Crop.picImageFromCamera(this, mCameraImgUri);
    }

    private void getPortraitFromPhotos() {
        Crop.pickImageFromFile(this);
    }

    /**
     * Runs only for REQUEST_CROP. On success it shows the cropped image in iv_glide and deletes
     * the temporary camera file. On RESULT_UNREADABLE it re-launches whichever picker the
     * "lastRequestCode" extra names, and it does nothing on RESULT_ERROR.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            final Uri cropOutputPath = Crop.getOutput(result);
            if (cropOutputPath != null) {
                ImageView img = (ImageView) findViewById(R.id.iv_glide);
                img.setImageURI(cropOutputPath);
            }
            if (mCameraImgUri != null) {
                File file = new File(mCameraImgUri.getPath());
                if (file.exists()) {
                    file.delete();
                }
                mCameraImgUri = null;
            }
        } else if (resultCode == Crop.RESULT_ERROR) {

        } else {
            // 权限被拒绝后重新发起上一次的请求
            if (resultCode == Crop.RESULT_UNREADABLE) {
                int lastRequestCode = result.getIntExtra("lastRequestCode", 0);
                if (lastRequestCode == Crop.REQUEST_PICK) {
                    getPortraitFromPhotos();
                } else if (lastRequestCode == Crop.REQUEST_CAMERA) {
                    getPortraitFromCamera();
                }
            }
        }
    }

    /**
     * 屏幕方向改变时调用
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sends the selected files through HttpApi.uploadFile, blocking with a loading dialog
     * meanwhile. On success it toasts the server message and passes the bean's toString() to the
     * page through callJs; on error it only toasts.
     */
    private void upload(final List<File> files) {
        HttpApi.uploadFile(new IResponseCallback<FileUpLoadBean>() {
            @Override
            public void onStart() {
                showLoadingDialog("\u4e0a\u4f20\u4e2d");
            }

            @Override
            public void onFinish(FileUpLoadBean fileUpLoadBean) {
                AppLog.e("fileUpLoadBean = " + fileUpLoadBean);
                dismissLoadingDialog();
                showToast(fileUpLoadBean.message);
                on_upload_image_callback(fileUpLoadBean.toString());
            }

            @Override
            public void onError(Exception e) {
                AppLog.e("onError = ");
                dismissLoadingDialog();
                showToast("\u4e0a\u4f20\u5931\u8d25");
            }
        }, files);
    }

    /**
     * The map is created on first use. The first file stored under a name wins, and a later file
     * with the same name is ignored.
     */
    private void addFile(String fileName, File file) {
        if (mUploadFiles == null)
            mUploadFiles = new HashMap<String, File>(3);
        if (!mUploadFiles.containsKey(fileName))
            mUploadFiles.put(fileName, file);
    }

    /**
     * 调用图库，摄像头，tencent平台
     *
     * @param requestCode
     * @param resultCode
     * @param result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        try {
            if (resultCode == RESULT_OK) {
                if (requestCode == Crop.REQUEST_PICK) {
                    Uri uri = result.getData();
                    AppLog.e("uri = " + uri.toString());
                    String srcPath = MediaFileTools.getPath(LjshApplication.get(), uri);
                    handleImage(srcPath);
                } else if (requestCode == Crop.REQUEST_CAMERA) {
                    // Uses the Uri the camera returned when there is one; otherwise the Uri chosen
                    // in getPortraitFromCamera is used.
                    if (result != null && result.getData() != null)
                        mCameraImgUri = result.getData();
                    handleImage(mCameraImgUri.getPath());
                } else if (requestCode == 10103) {
                    // This request code's results are passed to the Tencent SDK with a
                    // BaseUiListener.
                    Tencent.onActivityResultData(requestCode, resultCode, result, new BaseUiListener
                            ());
                }
            }

            if (requestCode == Crop.REQUEST_CROP) {
                handleCrop(resultCode, result);
            } else if (requestCode == AdvancedWebView.REQUEST_CODE_FILE_PICKER) {
                mWebView.onActivityResult(requestCode, resultCode, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Image processing runs on a worker thread because decoding, rotating and saving are slow. The
     * flow is: rotate and save into the cache dir, broadcast a media scan for the new file, then
     * encode a thumbnail of at most 120x120 to base64. After that it returns to the UI thread to
     * dismiss the dialog, send the page the thumbnail under the file name and remember the full
     * file for a later upload_image.
     */
    private void handleImage(final String srcPath) {
        showLoadingDialog("\u5904\u7406\u4e2d");
        new Thread() {
            @Override
            public void run() {
                final File file = rotateImage(srcPath);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                sendBroadcast(intent);
                final String base64 = BitmapUtil.bitmapToString(BitmapUtil.getSmallBitmap(file.getAbsolutePath(), 120, 120), 100);
                AppLog.e("base64.length = " + base64.length());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        on_add_image_callback(file.getName(), base64);
                        addFile(file.getName(), file);
                    }
                });
            }
        }.start();
    }

    /**
     * Decodes the image scaled to at most the screen size, reads its EXIF rotation, rotates the
     * bitmap by that many degrees and saves it at quality 75 into the cache dir under the source
     * file name. A camera capture already lives in that dir, so its file is overwritten in place.
     */
    public File rotateImage(String srcPath) {
        int screenW = UIUtil.getScreenWidth(LjshApplication.get());
        int screenH = UIUtil.getScreenHeight(LjshApplication.get());

        Bitmap srcBmp = BitmapUtil.getSmallBitmap(srcPath, screenW, screenH);
        int degree = BitmapUtil.readImageDegree(srcPath);
        Bitmap desBmp = BitmapUtil.recreateBitmap(degree, srcBmp);

        File srcFile = new File(srcPath);
        return BitmapUtil.saveBitmap(desBmp, getCacheDir() + "/" + srcFile.getName(), 75);
    }

    @Override
    public void onBackPressed() {
        // The activity's own back handling runs only when mWebView.onBackPressed() returns true.
        if (mWebView.onBackPressed())
            super.onBackPressed();
    }

    /**
     * 加载错误显示隐藏显示
     *
     */
    private void setViewVisVible() {
        // Clears the last error so animateProgress may hide the overlay when the reload reaches
        // 100. The overlay is made non-clickable so the load cannot be restarted while in
        // progress.
        mErrorCode = 0;
        mFresh.setText(getResources().getString(R.string.h5_loading));
        mH5Load.setClickable(false);
        mWebView.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the overlay into retry mode: refresh text, clickable, and the web view hidden beneath
     * it.
     */
    private void setViewGone(){
        /*refreash*/
        mFresh.setText(getResources().getString(R.string.h5_refresh));
        mH5Load.setClickable(true);
        mWebView.setVisibility(View.GONE);
    }



    /*实现WebViewListener 接口*/
    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    /**
     * Nonzero after onPageError and reset by setViewVisVible. While nonzero, reaching 100 percent
     * does not hide the overlay.
     */
    private int mErrorCode;
    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // Records the failure, steps back in web history and shows the retry overlay.
        mErrorCode = errorCode;
        mWebView.onBackPressed();
        setViewGone();
    }

    @Override
    public void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    /**
     * The params are not read. Once a source is chosen, requestPermission(..., 1 or 2) decides the
     * next step: when it returns true the picker opens at once, otherwise the result arrives later
     * in onRequestPermissionsResult under the same request code.
     */
    private void add_image(String params) {
        if (mPhotoDialog == null) {
            mPhotoDialog = new PhotoChooseDialog(this);
            mPhotoDialog.setListener(new PhotoChooseDialog.PhotoChooseListener() {
                @Override
                public void onSelect(int type) {
                    switch (type) {
                        case PhotoChooseDialog.TAKE_PHOTO:
                            if (requestPermission(Manifest.permission.CAMERA, 1)) {
                                getPortraitFromCamera();
                            }
                            break;
                        case PhotoChooseDialog.CHOOSE_ALBUM:
                            if (requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 2)) {
                                getPortraitFromPhotos();
                            }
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
     * 调用图库和摄像头，权限处理
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1 and 2 match the camera and album requests made in add_image.
        switch (requestCode) {
            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPortraitFromCamera();
                } else {
                    // When the system no longer shows a rationale after a refusal, a hint to
                    // enable the camera is shown; otherwise a plain cancel message appears.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        ToastUtil.show(this, R.string.open_camera);
                    } else {
                        ToastUtil.show(this, R.string.cancel_take_photo);
                    }
                }
                break;
            case 2:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPortraitFromPhotos();
                } else {
                    // For the album, a message appears only when a rationale would still be shown;
                    // otherwise nothing is shown.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        ToastUtil.show(this, R.string.cancel_choose_album);
                    }
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sends the page {"img_list":[{"id":name,"content":base64}]}. The id is the same file name
     * under which addFile stores the file, so the page can pass it back in upload_image's id_list.
     */
    public void on_add_image_callback(String name, String base64) {
        try {
            JSONObject jsonObj = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("id", name);
            jsonItem.put("content", base64);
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
     * Broadcasts "action.goto.ShoppingFragment" for a receiver elsewhere in the app, then closes
     * this page.
     */
    private void goto_goodlist() {
        Intent intent = new Intent();
        intent.setAction("action.goto.ShoppingFragment");
        sendBroadcast(intent);
        finish();
    }

    /**
     * A logged-in user gets the inherited mCommunityId and mCommunityName; a visitor gets the
     * community saved in SharedPrefs. In both cases the reply is
     * {"community_id","community_name"}.
     */
    private void current_community_id(String params) {
        JSONObject json = new JSONObject();
        try {
            if (isLogin()) {
                json.put("community_id", mCommunityId);
                json.put("community_name", mCommunityName);
            } else {
                json.put("community_id", SharedPrefs.getVisitorsCommunityId());
                json.put("community_name", SharedPrefs.getVisitorsCommunityName());
            }
            callJs(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty params mean login is required. Malformed JSON leaves loginRequired false, because the
     * exception is swallowed. With no token, the user is sent to SignInActivity if login is
     * required, with no JS reply; otherwise the page gets an empty token. With a token, the server
     * check replies with the token when the status is true, and sends no reply when it is false. A
     * network error either closes the page, when login is required, or replies with an empty
     * token.
     */
    private void user_token(String params) {
        boolean loginRequired = false;
        if (TextUtils.isEmpty(params)) {
            loginRequired = true;
        } else {
            try {
                JSONObject jsonObj = new JSONObject(params);
                loginRequired = ParseHelper.getBoolean(jsonObj, "login_required");
            } catch (JSONException e) {
            }
        }

        if (TextUtils.isEmpty(mToken)) {
            if (loginRequired) {
                Intent intent = new Intent(this, SignInActivity.class);
                startActivity(intent);
            } else {
                on_user_token_callback("{\"user_token\":\"\"}");
            }
        } else {
            final boolean finalLoginRequired = loginRequired;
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
                    if (finalLoginRequired) {
                        netErrorDialog(e);
                        WebViewActivity.this.finish();
                    } else {
                        on_user_token_callback("{\"user_token\":\"\"}");
                    }
                }
            });
        }
    }

    /**
     * Token replies use the shared callJs path, so they go to the current mCallback.
     */
    public void on_user_token_callback(String response) {
        callJs(response);
    }

    /**
     * Expects {"id_list":[names]}, where the names are those sent earlier by
     * on_add_image_callback. It returns silently, with no reply, when nothing was picked. The map
     * is cleared before upload starts, so a repeated call cannot send the same files twice. A
     * missing id_list throws JSONException, which is printed.
     */
    private void upload_image(String params) {
        if (mUploadFiles == null || mUploadFiles.size() <= 0)
            return;

        try {
            JSONObject jsonObj = new JSONObject(params);
            JSONArray jsonArray = jsonObj.getJSONArray("id_list");
            if (jsonArray != null && jsonArray.length() > 0) {
                List<File> files = new ArrayList<>(mUploadFiles.size());
                for (int i = 0; i < jsonArray.length(); i++) {
                    files.add(mUploadFiles.get(jsonArray.get(i)));
                }
                mUploadFiles.clear();
                upload(files);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void on_upload_image_callback(String response) {
        callJs(response);
    }

    /**
     * 分享H5页面和分享结果回调
     *
     * @param params
     */
    private void share_link(final String params) {
        String url = "";
        String title = "";
        String description = "";
        try {
            JSONObject jsonObj = new JSONObject(params);
            url = jsonObj.optString("url");
            title = jsonObj.optString("title");
            description = jsonObj.optString("description");
            AppLog.e("url = " + url + ", title = " + title + ", description = " + description);

            final String finalUrl = url;
            final String finalTitle = title;
            final String finalDescription = description;
            WXShare.dialog(this, new WXShare.OnDialogClickListener() {
                @Override
                public void onDialogClick(int which) {
                    switch (which) {
                        case WXShare.SHARE_WEIXIN_FRIEND:
                            WXShare.share(WebViewActivity.this, WXShare.SHARE_WEIXIN_FRIEND,
                                    finalUrl, finalTitle, finalDescription, R.drawable.icon_wx);
                            break;
                        case WXShare.SHARE_WEIXIN_CIRCLE:
                            WXShare.share(WebViewActivity.this, WXShare.SHARE_WEIXIN_CIRCLE,
                                    finalUrl, finalTitle, finalDescription, R.drawable.icon_wx);
                            break;
                        case WXShare.SHARE_QQ:
                            WXShare.shareToQQ(WebViewActivity.this, finalUrl, finalTitle, finalDescription);
                            break;
                        case WXShare.SHARE_QQZONE:
                            WXShare.shareToQQZone(WebViewActivity.this, finalUrl, finalTitle, finalDescription);
                            break;
                        case WXShare.SHARE_WEIBO:
                            ToastUtil.show(WebViewActivity.this, "\u6682\u672a\u5f00\u901a");
                            break;
                    }
                    WXEntryActivity.actionFrom = "action.share.WebViewActivity";
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only status 1 counts as success. Any other value, including the 0 the receiver uses when the
     * extra is missing, is reported as failure, and the status is sent as a string.
     */
    private void on_share_link_callback(int status) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("status", "" + status);
            if (status == 1) {
                jsonObj.put("message", "\u5206\u4eab\u6210\u529f");
            } else {
                jsonObj.put("message", "\u5206\u4eab\u5931\u8d25");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJs(jsonObj.toString());
    }

    private void finish_page(String params) {
        // mIsDestroy is inherited from BaseActivity; this check avoids finishing a page that is
        // already being torn down.
        if (!mIsDestroy) {
            finish();
        }
    }

    /**
     * Needs order_id, subject, detail and total_fee in the params; bad JSON aborts with no reply.
     * If the shared DialogUtil.dialog is already showing, the call is ignored, so repeated taps do
     * not stack pay dialogs. The chosen type is stored for the callbacks. The second branch also
     * sets WXPayEntryActivity.actionFrom to the action that mWXPayReceiver listens for.
     */
    private void pay(String params) {
        PayBean payBean = new PayBean();
        try {
            JSONObject jsonObject = new JSONObject(params);
            payBean.order_id = ParseHelper.getString(jsonObject, "order_id");
            payBean.subject = ParseHelper.getString(jsonObject, "subject");
            payBean.detail = ParseHelper.getString(jsonObject, "detail");
            payBean.total_fee = ParseHelper.getString(jsonObject, "total_fee");
        } catch (JSONException e) {
            return;
        }

        if (DialogUtil.dialogIsShow(DialogUtil.dialog))
            return;

        DialogUtil.payDialog2(this, payBean, new DialogUtil.OnDialogClickListener() {
            @Override
            public void onDialogClick(int type) {
                mPayType = type;
                switch (type) {
                    case DialogUtil.PAY_ALI:
                        payAli(payBean.order_id);
                        break;
                    case DialogUtil.PAY_WX:
                        wxPreOrder(payBean);
                        WXPayEntryActivity.actionFrom = "action.pay.WebViewActivity";
                        break;
                }
            }
        });
    }

    /**
     * PayService.startAliPay starts the payment with the user token and order id, and the listener
     * hands the final status to on_pay_callback.
     */
    private void payAli(String order_id) {
        PayService payService = new PayService(this);
        payService.startAliPay(mToken, order_id);
        payService.setPayListener(new PayService.PayListener() {
            @Override
            public void onFinish(int status) {
                on_pay_callback(status);
            }
        });
    }

    /**
     * Expects {"message":...}; malformed JSON is silently ignored.
     */
    private void show_toast(String params) {
        try {
            JSONObject jsonObj = new JSONObject(params);
            String message = ParseHelper.getString(jsonObj, "message");
            showToast(message);
        } catch (JSONException e) {
        }
    }

    /**
     * Expects {"show":true|false} to show or dismiss the shared loading dialog; malformed JSON is
     * ignored.
     */
    private void show_loading(String params) {
        try {
            JSONObject jsonObj = new JSONObject(params);
            boolean show = ParseHelper.getBoolean(jsonObj, "show");
            if(show){
                showLoadingDialog();
            }else{
                dismissLoadingDialog();
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Expects {"mobile_number":...}. ACTION_DIAL only opens the dialer with the number filled in,
     * so no call permission is needed. An empty number shows a toast instead.
     */
    private void get_mobile_tel(String params) {
        try {
            JSONObject jsonObj = new JSONObject(params);
            String message = ParseHelper.getString(jsonObj, "mobile_number");
            if(TextUtils.isEmpty(message)){
               ToastUtil.show(this,getResources().getString(R.string.mobile_tel_null));
            }else{
                Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + message));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Toasts and closes the page; the params are not read.
     */
    private void relate_house_finish(String params) {
        showToast("\u5173\u8054\u623f\u5c4b\u5b8c\u6210");
        finish();
    }

    private void relate_community_finish(String params) {
        // noVisitorCommunity is computed before the prefs are written, so it tells whether a
        // visitor community existed before this call. A logged-in user's choice goes to
        // updateCommunityIDSQLite, and a visitor's goes to SharedPrefs. The location screens are
        // then closed by name. A visitor picking a community for the first time is sent to
        // MainActivity. If the JSON fails, the toast and finish still happen but MainActivity is
        // not opened.
        boolean noVisitorCommunity = false;
        try {
            JSONObject jsonObj = new JSONObject(params);
            String cummunityId = ParseHelper.getString(jsonObj, "community_id");
            String cummunityName = ParseHelper.getString(jsonObj, "community_name");
            noVisitorCommunity = TextUtils.isEmpty(SharedPrefs.getVisitorsCommunityId());
            if (isLogin()) {
                updateCommunityIDSQLite(cummunityName, cummunityId);
            } else {
                SharedPrefs.setVisitorsCommunityId(cummunityId);
                SharedPrefs.setVisitorsCommunityName(cummunityName);
            }
            LjshApplication.get().finishActivity("LocationActivity");
            LjshApplication.get().finishActivity("LocationSearchActivity");
        } catch (JSONException e) {
        }
        showToast(R.string.location_attention_success);
        if(noVisitorCommunity && !isLogin()){
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }



    /**
     * Saves a non-empty community_id under the "cancleCommunityId" key; community_name is read but
     * not used. The page finishes even when parsing fails.
     */
    private void unrelate_community_finish(String params) {
        try {
            JSONObject jsonObj = new JSONObject(params);
            String communityId = ParseHelper.getString(jsonObj, "community_id");
            ParseHelper.getString(jsonObj, "community_name");
            if(!TextUtils.isEmpty(communityId)){
                SharedPrefs.putString("cancleCommunityId", communityId);
            }
            showToast(R.string.location_cancle_success);
        } catch (JSONException e) {
        }
        finish();
    }

    /**
     * Calls the inherited setIntentLogin, then closes this page.
     */
    private void sign_in(String params) {
        setIntentLogin();
        finish();
    }

    /**
     * Replies {"user_pwd":...} with the value from SharedPrefs.getEncodedPwd.
     */
    private void ext_user_pwd(String params) {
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
     * Optional {"time":...} presets the picker. On the first call the dialog is only constructed
     * with mode 1; later calls re-show it. The chosen value returns through onSelect(Date).
     */
    private void get_time(String params) {
        String time = null;
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObj = new JSONObject(params);
                time = ParseHelper.getString(jsonObj, "time");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (timeDialog == null) {
            timeDialog = new TimePickerDialog(this, 1);
            timeDialog.setListener(this);
        } else {
            timeDialog.showDialog(1);
        }

        if (!TextUtils.isEmpty(time)) {
            timeDialog.setPicker(time);
        }
    }

    /**
     * Optional {"start_time":...} falls back to a fixed default. The dialog is built only once, so
     * on later calls a different start_time does not reach it. The select listener is set again on
     * every call and replies {"end_time":data}.
     */
    private void get_property_time(String params) {
        String time = null;
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObj = new JSONObject(params);
                time = ParseHelper.getString(jsonObj, "start_time");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(TextUtils.isEmpty(time)){
            time = "2016.07";
        }

        if (mYearPickerDialog == null) {
            mYearPickerDialog = new YearPickerDialog(this, time);
        }
        mYearPickerDialog.showDialog();
        mYearPickerDialog.setOnSelectListener(new YearPickerDialog.OnSelectListener() {
            @Override
            public void onSelect(String data) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("end_time",  data);
                } catch (Exception e) {
                }
                callJs(jsonObj.toString());
            }
        });
    }

    /**
     * Replies {"versioncode":...} with the value from AppUtil.getAppVersion.
     */
    private void get_versioncode(String params) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("versioncode",  AppUtil.getAppVersion(this));
        } catch (Exception e) {
        }
        callJs(jsonObj.toString());
    }

    /**
     * TimePickerDialog listener. The reply is {"time":...} in "yyyy-MM-dd HH:mm" form, using the
     * device's default locale.
     */
    @Override
    public void onSelect(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String time = format.format(date);

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("time",  time);
        } catch (Exception e) {
        }
        callJs(jsonObj.toString());
    }

    /**
     * Only status 1 reaches the page: it closes the pay dialog and replies with status, pay_type
     * and a message. Statuses 2, 3 and 4 only show toasts and leave the page without an answer,
     * and any other value does nothing.
     */
    private void on_pay_callback(int status) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("status", "" + status);
            jsonObj.put("pay_type", "" + mPayType);
            switch (status) {
                case 1:
                    DialogUtil.dialogDismiss(DialogUtil.dialog);
                    jsonObj.put("message", "\u652f\u4ed8\u6210\u529f");
                    callJs(jsonObj.toString());
                    break;
                case 2:
                    showToast("\u652f\u4ed8\u5931\u8d25");
                    break;
                case 3:
                    showToast("\u652f\u4ed8\u5df2\u53d6\u6d88");
                    break;
                case 4:
                    showToast("\u652f\u4ed8\u5904\u7406\u4e2d");
                    break;
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Status codes here differ from on_pay_callback: 0 is failure, 1 success and 2 cancel. Only
     * success is reported to the page. The receiver's default of 0 for a missing extra is treated
     * as failure.
     */
    private void on_wxpay_callback(int status) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("status", "" + status);
            jsonObj.put("pay_type", "" + mPayType);

            switch (status) {
                case 0:
                    showToast("\u652f\u4ed8\u5931\u8d25");
                    break;
                case 1:
                    DialogUtil.dialogDismiss(DialogUtil.dialog);
                    jsonObj.put("message", "\u652f\u4ed8\u6210\u529f");
                    callJs(jsonObj.toString());
                    break;
                case 2:
                    showToast("\u652f\u4ed8\u5df2\u53d6\u6d88");
                    break;
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Sends a JSON reply to the page as the single string argument of mCallback.
     */
    private void callJs(String response) {
        if (mWebView != null) {
            AppLog.e("callJs = " + mCallback);
            // 转义后作为JS单引号字符串参数传入
            String escaped = response.replace("\\", "\\\\").replace("'", "\\'");
            mWebView.loadUrl("javascript:" + mCallback + "('" + escaped + "')");
        }
    }

    /**
     * Converts the decimal amount into whole hundredths before the preorder request. For "12.34",
     * 12.34 * 100 evaluates to 1233.9999999999998, and Math.round gives "1234"; truncating would
     * lose one unit. An empty total_fee is sent unchanged.
     */
    public void wxPreOrder(final PayBean payBean) {
        String total_fee = payBean.total_fee;
        if (!TextUtils.isEmpty(total_fee)) {
            double price = Double.parseDouble(total_fee) * 100;
            total_fee = "" + Math.round(price);
        }

        HttpApi.requestWXPreOrder(mToken, payBean.subject, payBean.detail, payBean.order_id, total_fee, new IResponseCallback<WXPreOrderBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(WXPreOrderBean preOrderBean) {
                // A null bean, a false status or missing data all stop the flow here with a toast,
                // before any payment request is built.
                if (preOrderBean == null || !preOrderBean.boolStatus || preOrderBean.data == null) {
                    showToast("\u652f\u4ed8\u8c03\u7528\u5931\u8d25");
                    return;
                }

                wxPay(preOrderBean.data);
            }

            @Override
            public void onError(Exception e) {
                netErrorDialog(e);
            }
        });
    }


    /**
     * Copies the server-signed preorder fields into a PayReq unchanged and sends it through
     * IWXAPI. The result does not return here; it arrives later as the
     * "action.pay.WebViewActivity" broadcast handled by mWXPayReceiver.
     */
    public void wxPay(WXPreOrderBean.WXPreOrder preOrder) {
        PayReq req = new PayReq();
        req.appId = preOrder.appid;
        req.partnerId = preOrder.partnerid;
        req.prepayId = preOrder.prepayid;
        req.nonceStr = preOrder.noncestr;
        req.timeStamp = preOrder.timestamp;
        req.packageValue = preOrder.packageValue;
        req.sign = preOrder.sign;
        req.extData = "";

        final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        msgApi.registerApp("YOUR_WX_APP_ID");
        msgApi.sendReq(req);
    }

    @Override
    public void onClick(View view) {
        if (view == mBack) {
            if (mWebView.canGoBack())
                mWebView.goBack();
            else
                finish();
        } else if (view == mExit)
            finish();
        else if (view == mH5Load) {
            // A retry resets the stall flag and restarts the 15-second check before the overlay
            // returns to loading mode and mUrl is reloaded.
            loadH5Flag = false;
            isConnetService();
            setViewVisVible();
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * 当前进度变化动画
     *
     * @param newProgress
     */

    private void animateProgress(int newProgress) {
        // A repeat of the same progress value is ignored. Ending the running animator jumps it to
        // its end value and fires the update listener. If that value was 100, mProgress is reset
        // to 0 before the next line reads it as the new start.
        if (mProgress != newProgress) {
            if (mAnimator != null)
                mAnimator.end();

            mAnimator = ValueAnimator.ofInt(mProgress, newProgress);
            mAnimator.setTarget(mProgressView);
            mAnimator.setDuration(ANIMATION_DURATION);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int p = (Integer) animation.getAnimatedValue();
                    // The level is the progress times 100. For example, 42 percent gives level
                    // 4200, and 100 percent gives 10000, the ClipDrawable's full range.
                    mProgressDrawable.setLevel(p * PROGRESS_STEP);
                    // At 100 the bar hides, and mProgress returns to 0 so the next page's bar
                    // grows from empty. The overlay is removed only if the load did not stall and
                    // no page error was recorded.
                    if (p == MAX_PROGRESS) {
                        mProgressView.setVisibility(View.GONE);
                        mProgress = 0;
                        if(!loadH5Flag && mErrorCode==0){
                            mH5Load.setVisibility(View.GONE);
                        }
                    } else if (mProgressView.getVisibility() == View.GONE) {
                            mProgressView.setVisibility(View.VISIBLE);
                    }
                }
            });
            // mProgress is updated before the animation starts, so the next call animates from
            // this target even if the animation has not finished.
            mProgress = newProgress;
            mAnimator.start();
        }
    }


    /**
     * 控制HT界面跳转本地
     *
     * @param uri
     */

    private void handleUri(Uri uri) {
        mFunction = uri.getHost();
        mPath = uri.getPath();
        mParams = uri.getQuery();
        if (!TextUtils.isEmpty(mParams))
            try {
                URLDecoder.decode(mParams, "utf-8");
                AppLog.e("handleFunction -- params = " + mParams);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        // Drops the leading slash of the path to get the JS function name; an empty path leaves no
        // callback.
        if (mPath.length() > 0)
            mCallback = mPath.substring(1, mPath.length());
        else
            mCallback = "";
    }

    /**
     * Dispatches an "ljh" link to its handler by name; names that match no constant are ignored.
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
        }else if (FUNCTION_GET_TIME.equals(mFunction)) {
            get_time(mParams);
        }else if (FUNCTION_GETPROPERTY_TIME.equals(mFunction)) {
            get_property_time(mParams);
        } else if (FUNCTION_SHOW_LOADING.equals(mFunction)) {
            show_loading(mParams);
        } else if (FUNCTION_MOBILE_TEL.equals(mFunction)) {
            get_mobile_tel(mParams);
        } else if (FUNCTION_GET_VERSIONCODE.equals(mFunction)) {
            get_versioncode(mParams);
        }
    }

    /**
     * Dispatches an "ljhext" link to its handler by name. open_door and unknown names lead to no
     * call.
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
        } else if (FUNCTION_OPEN_DOOR.equals(mFunction)) {
        } else if (FUNCTION_GOTO_GOODLIST.equals(mFunction)) {
            goto_goodlist();
        }
    }

    /**
     * 授权登录处理
     *
     * @param url
     */

    private void handleOauth(final String url) {
        // Without a token the user is sent to sign in and this page closes. With a token that the
        // server accepts, the same authorize URL is loaded again with the token in a "token"
        // header. If the server rejects the token nothing happens, and on a network error the page
        // closes after an error dialog.
        if (TextUtils.isEmpty(mToken)) {
            Intent intent = new Intent(this, SignInActivity.class);
            startActivity(intent);
            finish();
        } else {
            HttpApi.requestCheckUserToken(mToken, new IResponseCallback<BaseBean>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish(BaseBean baseBean) {
                    if (baseBean.boolStatus) {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("token", mToken);
                        mWebView.loadUrl(url, headers);
                    }
                }

                @Override
                public void onError(Exception e) {
                    netErrorDialog(e);
                    WebViewActivity.this.finish();
                }
            });
        }
    }

    /**
     * Share results return by this broadcast, whose action matches the one share_link sets in
     * WXEntryActivity.actionFrom.
     */
    private void registerShareReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("action.share.WebViewActivity");
        registerReceiver(mShareReceiver, filter);
    }

    /**
     * Second-option payment results return by this broadcast, whose action matches the one pay
     * sets in WXPayEntryActivity.actionFrom.
     */
    private void registerWXPayReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("action.pay.WebViewActivity");
        registerReceiver(mWXPayReceiver, filter);
    }

    private void unregisterShareReceiver() {
        unregisterReceiver(mShareReceiver);
    }

    private void unregisterWXPayReceiver() {
        unregisterReceiver(mWXPayReceiver);
    }

    BroadcastReceiver mShareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a "status" extra reads as 0 and is reported to the page as a
            // failed share.
            on_share_link_callback(intent.getIntExtra("status", 0));
        }
    };

    BroadcastReceiver mWXPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a "status" extra reads as 0, which on_wxpay_callback treats as a
            // failed payment.
            on_wxpay_callback(intent.getIntExtra("status", 0));
        }
    };

}
