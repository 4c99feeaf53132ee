/*
 * Downloads a new app package from the "downUrl" intent extra into app storage, shows its progress
 * in one notification, and installs the file on success. onStartCommand sets up the handler and
 * notification builder before it starts the download. The download callbacks only post messages to
 * DownHandler, which updates the builder, reposts the notification and stops the service when the
 * download finishes or fails. The field num is shared: the handler records the last percentage
 * shown, and the progress callback compares against it to skip small steps.
 */
package com.talmetro.ljlife.server;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.app.common.http.IDownloadCallback;
import com.app.common.util.StorageUtil;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.util.AppUtil;

/**
 * 版本升级 自动下载服务
 */
public class DownloadVersionServer extends Service {

    /**
     * Scale of the progress bar; percentages are computed against this value.
     */
    private static final int MAX_PROGRESS = 100;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mManager;
    /**
     * Fixed notification id, so each notify call replaces the same notification instead of adding
     * a new one.
     */
    private static final int NOTIFICATIONID = R.id.bt_cancel;
    private String appFilePath;
    private Context context;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        // A null intent or a missing or empty extra starts nothing, and init is skipped as well.
        String url = intent == null ? null : intent.getStringExtra("downUrl");
        if (!TextUtils.isEmpty(url)) {
            // init must run before downloadVersion because the callbacks post to mHandler, and the
            // handler uses mBuilder and mManager.
            init();
            downloadVersion(url);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void init() {
        this.mHandler = new DownHandler();
        this.mManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        this.mBuilder = new NotificationCompat.Builder(this);
        this.mBuilder.setContentTitle("下载中") //设置通知栏标题
                .setSmallIcon(
                        R.mipmap.ic_launcher)
                .setOngoing(false)
                .setProgress(MAX_PROGRESS, 0, false);
    }

    private DownHandler mHandler;
    public static final int START_DOWN = 1;
    public static final int UPDATE_PROGRESS = 2;
    public static final int FINISH_DOWN = 3;
    public static final int DOWN_ERROR = 4;
    /**
     * Last percentage shown in the notification; it starts at 0 and only the handler updates it.
     */
    private int num;

    private class DownHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_DOWN:
                    break;
                case UPDATE_PROGRESS:
                    num = msg.arg1;
                    mBuilder.setProgress(MAX_PROGRESS, num, false);
                    break;
                case FINISH_DOWN:
                    mBuilder.setContentText("下载完成");
                    // A max of 0 removes the progress bar, so only the result text remains.
                    mBuilder.setProgress(0, 0, false);
                    AppUtil.installApk(appFilePath, DownloadVersionServer.this);
                    stopSelf();
                    break;
                case DOWN_ERROR:
                    stopSelf();
                    mBuilder.setContentText("下载失败");
                    mBuilder.setProgress(0, 0, false);
                    break;
            }
            // Runs after every message, including START_DOWN, so the notification is posted again
            // for each state.
            mManager.notify(NOTIFICATIONID, mBuilder.build());
        }
    }

    /**
     * 下载app
     */
    private void downloadVersion(String downloadUrl) {
        // The file name is fixed, so each download writes to the same path, which FINISH_DOWN then
        // passes to installApk.
        this.appFilePath = StorageUtil.getStoragePath(context) + "/ljh.apk";
        HttpApi.downloadNewVersion(downloadUrl, appFilePath, new IDownloadCallback() {
            @Override
            public void onStart() {
                mHandler.sendEmptyMessage(START_DOWN);
            }

            @Override
            public void onProgress(long total, int down, byte[] datas) {
                Message msg = mHandler.obtainMessage();
                // Example: down 4500 of total 10000 gives 0.45 × 100 = 45.
                int pro = Math.round((float) down / (float) total * MAX_PROGRESS);
                // Sends only when the value is at least 5 points above the last one shown: with
                // num 40, pro 44 is dropped and 45 is sent, which limits notification updates.
                if (pro - num >= 5) {
                    msg.arg1 = pro;
                    msg.what = UPDATE_PROGRESS;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFinish() {
                mHandler.sendEmptyMessage(FINISH_DOWN);
            }

            @Override
            public void onError(Exception e) {
                mHandler.sendEmptyMessage(DOWN_ERROR);
            }
        });
    }

}
