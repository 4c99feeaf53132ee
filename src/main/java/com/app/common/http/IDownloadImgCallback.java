package com.app.common.http;

import android.graphics.Bitmap;

/**
 * onStart runs on the calling thread; onFinsh and onError run on the main thread.
 */
public interface IDownloadImgCallback {

    void onStart();

    void onFinsh(Bitmap bitmap);

    void onError(Exception e);
}
