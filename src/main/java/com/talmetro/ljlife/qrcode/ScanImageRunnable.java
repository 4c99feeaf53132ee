/*
 * Runnable that decodes a QR code from an image file and reports back to MipcaActivityCapture by
 * sending messages to its handler.
 */
package com.talmetro.ljlife.qrcode;

import android.os.Message;

import com.google.zxing.Result;

class ScanImageRunnable implements Runnable {

    final MipcaActivityCapture activity;

    ScanImageRunnable(MipcaActivityCapture activity) {
        this.activity = activity;
    }

    // Decodes the chosen image and posts the result (300) or a failure (303) to the activity's handler.
    @Override
    public void run() {
        // photo_path is read when run executes, not when the runnable is built, so the activity
        // must set it first.
        Result result = activity.scanningImage(activity.photo_path);
        if (result != null) {
            // Sending through mHandler moves the outcome onto that handler's thread.
            Message m = activity.mHandler.obtainMessage();
            m.what = 300;
            m.obj = result.getText();
            activity.mHandler.sendMessage(m);
        } else {
            Message m = activity.mHandler.obtainMessage();
            m.what = 303;
            m.obj = "Scan failed!";
            activity.mHandler.sendMessage(m);
        }
    }

}
