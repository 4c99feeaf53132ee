/*
 * Demo screen whose two click handlers start choosing a portrait from the gallery or the camera.
 * Every picker and crop result comes back through onActivityResult. A gallery or camera result
 * goes to beginCrop, which queues the Crop activity on the main looper. The crop result goes to
 * handleCrop, which shows the image, shows an error, or restarts the last source. mCameraImgUri
 * carries the capture file from launch to result so it can be cropped and then deleted. The other
 * private helpers exercise the dialog, Glide, HTTP and download utilities.
 */
package com.talmetro.ljlife;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.common.http.IDownloadCallback;
import com.app.common.http.IResponseCallback;
import com.app.common.util.AppLog;
import com.app.common.util.StorageUtil;
import com.app.common.widget.CommonDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.talmetro.ljlife.bean.TestBean;
import com.talmetro.ljlife.bean.TestItem;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.ui.activity.BaseActivity;
import com.talmetro.ljlife.ui.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SampleActivity extends BaseActivity {

    /**
     * Static, so the count is shared by all instances of this activity and survives recreation
     * within the process.
     */
    static int loadingCount = 0;

    private Uri mCameraImgUri;
    private Uri mCropImgUri;
    private OutputStream outputStream;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClickMe(View view) {
        getPortraitFromPhotos();
    }

    public void onClickMe2(View view) {
        getPortraitFromCamera();
    }

    private void testCrashHandler() {
        throw new RuntimeException("throws by myself");
    }

    private void testCommonDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this)
                .setTitle("title")
                .setMessage("message")
                .setPositive("ok", null)
                .setNegative("cancel", null);
        builder.build().show();
    }

    private void testLoadingDialog() {
        // Post-increment gives the labels "0", "1", "2" on successive calls.
        showLoadingDialog("" + (loadingCount++));
    }

    private void testGlide() {
        ImageView imageView = (ImageView) findViewById(R.id.iv_glide);
        // setResource is empty, so this target gets the decoded image without drawing it on the
        // view.
        Glide.with(this).load("http://pic.nipic.com/2007-09-30/200793010294716_2.jpg").into(new ImageViewTarget<GlideDrawable>(imageView) {
            @Override
            protected void setResource(GlideDrawable resource) {

            }

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                super.onResourceReady(resource, glideAnimation);
            }
        });
        // This second load targets the same view, so it replaces the first request; SOURCE caches
        // the original GIF bytes on disk.
        Glide.with(this).load("http://pic41.nipic.com/20140529/18243620_101015342117_2.gif")
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    private void testOkHttp() {
        // onStart shows the loading dialog before the request and onFinish dismisses it before
        // logging each returned item's id and name.
        HttpApi.requestTest(new IResponseCallback<TestBean>() {
            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onFinish(TestBean testBean) {
                dismissLoadingDialog();
                for (TestItem testItem : testBean.data) {
                    AppLog.e(testItem.id+", "+testItem.name);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                netErrorDialog(e);
            }
        });
    }

    /**
     * Stores the stream in the outputStream field so the download callbacks below can write to it
     * and close it.
     */
    private OutputStream initDownloadFile() throws FileNotFoundException {
        String fileName = "test_000.pdf";
        File file = new File(getCacheDir(), fileName);
        if (file.exists()) {// 如果文件存在则删除
            file.delete();
        }
        // Deletion above plus a fresh FileOutputStream means every download starts from an empty
        // file in the directory from getCacheDir.
        outputStream = new FileOutputStream(file);
        return outputStream;
    }

    private void testDownload() {
        // Callbacks must run in order: onStart opens outputStream, onProgress appends each chunk,
        // and onFinish flushes, closes and clears it.
        HttpApi.download(new IDownloadCallback() {
            @Override
            public void onStart() {
                try {
                    initDownloadFile();
                } catch (FileNotFoundException e) {
                    onError(e);
                }
            }

            @Override
            public void onProgress(long totalLength, int readLength, byte[] bytes) {
                // 写文件
                if (readLength != -1) {
                    try {
                        outputStream.write(bytes, 0, readLength);
                    } catch (IOException e) {
                        onError(e);
                    }
                }
            }

            @Override
            public void onFinish() {
                try {
                    outputStream.flush();
                    outputStream.close();
                    // Clearing the field lets the next download open a new stream.
                    outputStream = null;
                } catch (IOException e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Overridden so the capture, crop and download files all go under StorageUtil's storage path
     * plus "/ljsh" rather than the platform cache; the directory is created on demand.
     */
    @Override
    public File getCacheDir() {
        File file = new File(StorageUtil.getStoragePath(getApplicationContext()) + "/ljsh");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    private void getPortraitFromCamera() {
        // Elapsed time in the name gives each capture its own file, and the field keeps it for
        // onActivityResult when the camera returns no URI.
        mCameraImgUri = Uri.fromFile(new File(getCacheDir(),
                "capture_" + String.valueOf(SystemClock.elapsedRealtime()) + ".png"));
        Crop.picImageFromCamera(this, mCameraImgUri);
    }

    private void getPortraitFromPhotos() {
        Crop.pickImageFromFile(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (resultCode == Activity.RESULT_OK) {
                // A gallery result with null data would throw NullPointerException here, which the
                // catch below only prints.
                if (requestCode == Crop.REQUEST_PICK) {// 图库
                    // 裁剪
                    beginCrop(data.getData(), requestCode);
                } else if (requestCode == Crop.REQUEST_CAMERA) {// 相机
                    // A URI in the camera result takes precedence over the file URI given at
                    // launch.
                    if (data != null && data.getData() != null) {
                        mCameraImgUri = data.getData();
                    }
                    // 通知系统图库刷新
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(mCameraImgUri);
                    sendBroadcast(intent);

                    // 裁剪
                    beginCrop(mCameraImgUri, requestCode);
                }
            }
            // Checked outside the RESULT_OK block so error and unreadable crop results also reach
            // handleCrop.
            if (requestCode == Crop.REQUEST_CROP) {// 裁剪
                handleCrop(resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始裁剪
     * @param srcUri 原始图片
     * @param requestCode 请求类型 （图库/相机）
     */
    private void beginCrop(Uri srcUri, int requestCode) {
        // Each crop gets a timestamped output file in the same directory as the capture.
        final Uri dstUri = Uri.fromFile(new File(getCacheDir(),
                "crop_" + SystemClock.elapsedRealtime() + ".png"));
        mCropImgUri = dstUri;

        // Final copies let the anonymous Runnable capture the arguments.
        final Uri tempSrcUri = srcUri;
        final int tempRequestCode = requestCode;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Posting queues the crop launch until after the current onActivityResult call returns,
        // instead of starting it inside that call.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                new Crop(tempSrcUri).output(dstUri).start(SampleActivity.this, tempRequestCode);
            }
        });
    }

    /**
     * 处理裁剪后的图片
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {// 裁剪成功
            Uri curResultUri = Crop.getOutput(result);
            if (curResultUri != null) {
                ImageView imageView = (ImageView) findViewById(R.id.iv_glide);
                imageView.setImageURI(curResultUri);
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
            // The crop screen reports which source it came from; a missing extra yields 0, and a
            // value that matches neither request code does nothing.
            int requestCode = result.getIntExtra("lastRequestCode", 0);
            if (requestCode == Crop.REQUEST_PICK) {
                getPortraitFromPhotos();
            } else if (requestCode == Crop.REQUEST_CAMERA){
                getPortraitFromCamera();
            }
        }
    }
}
