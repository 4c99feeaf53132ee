/*
 * Hosts a web view that loads a bundled HTML page and serves that page's file chooser with a
 * cropped photo. getPortraitFromPhotos and getPortraitFromCamera start the picker, and
 * onActivityResult sends the result to beginCrop, which starts a square crop. handleCrop inserts
 * the crop into MediaStore and passes the resulting content URI to the web view as a file-picker
 * result. A cancelled activity result tells the web view that no file was chosen. The camera URI
 * is static, so it is shared across instances of this activity.
 */
package com.talmetro.ljlife;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.app.common.util.AppLog;
import com.app.common.util.StorageUtil;
import com.app.common.util.ToastUtil;
import com.talmetro.ljlife.ui.crop.Crop;
import com.talmetro.ljlife.ui.view.AdvancedWebView2;

import java.io.File;
import java.io.FileNotFoundException;

public class TestJsActivity extends Activity implements AdvancedWebView2.Listener {

    private AdvancedWebView2 mWebView;
    private static Uri mCameraImgUri;
    private static Uri mCropImgUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_js);

        mWebView = (AdvancedWebView2) findViewById(R.id.web_view);
        // The web view reports page, error and download events back through this activity's
        // Listener methods.
        mWebView.setListener(this, this);
        mWebView.setGeolocationEnabled(false);
        mWebView.setMixedContentAllowed(true);
        mWebView.setCookiesEnabled(true);
        mWebView.setThirdPartyCookiesEnabled(true);

        mWebView.loadUrl("file:///android_asset/file.html");
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the web view's onBackPressed returns true; otherwise the
        // web view is treated as having handled the press.
        if (mWebView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    public void onBtnClick(View view) {
        ToastUtil.show(this, "onBtnClick");
        // 调用js方法
        mWebView.loadUrl("javascript:show_a()");// 无参数
    }

    /**
     * Redirects the capture and crop files to the "/ljsh" folder under StorageUtil's storage path,
     * creating it when absent.
     */
    @Override
    public File getCacheDir() {
        File file = new File(StorageUtil.getStoragePath(getApplicationContext()) + "/ljsh");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public void getPortraitFromCamera() {
        mCameraImgUri = Uri.fromFile(new File(getCacheDir(),
                "capture_" + String.valueOf(SystemClock.elapsedRealtime()) + ".png"));
        Crop.picImageFromCamera(this, mCameraImgUri);
    }

    public void getPortraitFromPhotos() {
        Crop.pickImageFromFile(this);
    }

    private void beginCrop(Uri srcUri, int requestCode) {
        final Uri dstUri = Uri.fromFile(new File(getCacheDir(),
                "crop_" + SystemClock.elapsedRealtime() + ".png"));
        mCropImgUri = dstUri;

        final Uri tempSrcUri = srcUri;
        final int tempRequestCode = requestCode;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // withAspect(1, 1) asks the crop screen for a square result, unlike the crop in
                // SampleActivity.
                new Crop(tempSrcUri).output(dstUri).withAspect(1, 1).start(TestJsActivity.this, tempRequestCode);
            }
        });
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {// 裁剪成功
            Uri curResultUri = Crop.getOutput(result);
            if (curResultUri != null) {
                String path = curResultUri.getPath();
                AppLog.e(LjshApplication.get(), "handleCrop -- path = " + path);

                try {
                    // Copies the cropped file into the system image store and returns that entry's
                    // URI as a string; an unreadable path throws FileNotFoundException.
                    String uri = MediaStore.Images.Media.insertImage(getContentResolver(), path, "", "");
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(new File(path)));
                    sendBroadcast(intent);
                    AppLog.e(LjshApplication.get(), "handleCrop -- uri = " + uri);
                    // 将裁剪结果交给网页的文件选择
                    mWebView.onActivityResult(AdvancedWebView2.REQUEST_CODE_FILE_PICKER,
                            resultCode, new Intent().setData(Uri.parse(uri)));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // 不管用户有NO处理这张图片，只要有拍摄图片，都进行删除
            if (mCameraImgUri != null) {
                File file = new File(mCameraImgUri.getPath());
                if (file.exists()) {
                    file.delete();
                }
                mCameraImgUri = null;
            }
        } else if (resultCode == Crop.RESULT_ERROR) {// 裁剪失败
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        } else if (resultCode == Crop.RESULT_UNREADABLE) {// 重新发起上次的选择
            // Reads which source the crop screen came from and reopens the same picker; an absent
            // extra gives 0.
            int requestCode = result.getIntExtra("lastRequestCode", 0);
            if (requestCode == Crop.REQUEST_PICK) {
                getPortraitFromPhotos();
            } else if (requestCode == Crop.REQUEST_CAMERA){
                getPortraitFromCamera();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == Crop.REQUEST_PICK) {// 图库
                    // 裁剪
                    beginCrop(data.getData(), requestCode);
                } else if (requestCode == Crop.REQUEST_CAMERA) {// 相机
                    if (data != null && data.getData() != null) {
                        mCameraImgUri = data.getData();
                    }
                    // 不通知系统图库拍照图片文件

                    // 裁剪
                    beginCrop(mCameraImgUri, requestCode);
                }
            }
            else if (resultCode == RESULT_CANCELED) {
                mWebView.setReceiveNull();
            }
            if (requestCode == Crop.REQUEST_CROP) {// 裁剪
                handleCrop(resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These Listener callbacks are required by the interface, and this screen ignores page, error,
     * download and external-link events.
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
}
