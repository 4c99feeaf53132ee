/*
 * Presents an app update described by an UpdateVersionBean and runs it in one of two modes set by
 * setForceUpdate. In forced mode the dialog cannot be cancelled, cancel closes the activity, and
 * the update button downloads the APK in place. Download callbacks become handler messages that
 * drive the progress bar and then start installation. In optional mode the update button hands the
 * URL to a download service and closes the dialog. setForceUpdate must be called after
 * construction, since the views it touches are found during the base constructor's inflateView
 * call.
 */
package com.talmetro.ljlife.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.common.http.IDownloadCallback;
import com.app.common.util.LeAnalytics;
import com.app.common.util.StorageUtil;
import com.app.common.util.ToastUtil;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.UpdateVersionBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.server.DownloadVersionServer;
import com.talmetro.ljlife.util.AppUtil;

/**
 * <p/>
 * Desc: 版本更新
 */
public class UpdateVersionDialog extends BaseDialog<UpdateVersionBean> implements View.OnClickListener {
    private TextView tvCancel;
    private TextView tvUpdate;
    private View dividerLine;
    private TextView forceNotice;
    private LinearLayout lyProgress;
    private TextView tvProgress;
    private ProgressBar progressBar;
    /**
     * Starts true, but the download handler is created only when setForceUpdate(true) is called.
     */
    private boolean isForceUpdate = true;
    private final int MAX_PROGRESS = 100;
    private DownLoadHandler mHandler;

    private Activity activity;
    /**
     * Set when a forced download finishes; the update button then installs the saved file instead
     * of downloading again.
     */
    private boolean isComplete;
    private String appFilePath;

    public UpdateVersionDialog(Activity ac, UpdateVersionBean bean) {
        super(ac, R.layout.dialog_update, bean);
        activity = ac;
    }

    @Override
    public void inflateView(View view) {
    }

    @Override
    public void inflateView(View view, UpdateVersionBean bean) {
        tvCancel = (TextView) view.findViewById(R.id.cancel);
        tvCancel.setOnClickListener(this);
        tvUpdate = (TextView) view.findViewById(R.id.update);
        tvUpdate.setOnClickListener(this);

        dividerLine = view.findViewById(R.id.divider);

        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(bean.data.appContent);

        forceNotice = (TextView) view.findViewById(R.id.notice);

        lyProgress = (LinearLayout) view.findViewById(R.id.lyt_progress);
        tvProgress = (TextView) view.findViewById(R.id.tv_progress);
        progressBar = (ProgressBar) view.findViewById(R.id.download_progress);
    }

    /**
     * @param isForceUpdate true 表示务必更新，false 推荐更新
     */
    public void setForceUpdate(boolean isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
        if (isForceUpdate) {
            tvCancel.setText(R.string.logout);
            forceNotice.setVisibility(View.VISIBLE);
            setCancelable(false);
            // Created here, so its messages are handled on the looper of the thread calling
            // setForceUpdate, which must be the thread that owns the dialog views.
            mHandler = new DownLoadHandler();
        } else {
            forceNotice.setVisibility(View.GONE);
            lyProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.cancel:
                LeAnalytics.onEvent(activity, "event_do_not_update_app");
                dismissDialog();
                // In forced mode declining the update also finishes the host activity.
                if (isForceUpdate) {
                    activity.finish();
                }
                break;
            case R.id.update:
                LeAnalytics.onEvent(activity, "event_update_app");
                if (isComplete) {
                    AppUtil.installApk(appFilePath, activity);
                } else {
                    updateApp();
                }
                break;
        }
    }

    private void updateApp() {
        if (isForceUpdate) {
            if (getBean() != null && getBean().data != null && !TextUtils.isEmpty(getBean().data.url)) {
                downloadApp(getBean().data.url);
            }
        } else {
            Intent intent = new Intent(activity, DownloadVersionServer.class);
            if (getBean() != null && getBean().data != null && !TextUtils.isEmpty(getBean().data.url)) {
                // Without a usable URL the service is still started, just with no downUrl extra.
                intent.putExtra("downUrl", getBean().data.url);
            }
            activity.startService(intent);
            dismissDialog();
        }
    }

    private void downloadApp(String url) {
        isComplete = false;
        // Each download targets the same fixed file name under the app's storage path, which the
        // install step later reads.
        appFilePath = StorageUtil.getStoragePath(activity) + "/ljh.apk";
        HttpApi.downloadNewVersion(url, appFilePath, new IDownloadCallback() {
            @Override
            public void onStart() {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onProgress(long contentLength, int readLength, byte[] buffer) {
                // For example, 512 of 2048 bytes read gives round(0.25 * 100) = 25. A message is
                // sent only when this is at least one point above the bar, so repeated chunks
                // within the same percent send nothing.
                int percent = Math.round((float) readLength / (float) contentLength * MAX_PROGRESS);
                if (percent - progressBar.getProgress() >= 1) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 2;
                    msg.arg1 = percent;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFinish() {
                mHandler.sendEmptyMessage(3);
            }

            @Override
            public void onError(Exception e) {
                mHandler.sendEmptyMessage(4);
            }
        });
    }

    private class DownLoadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes are 1 for download started, 2 for progress carried in arg1, 3 for
            // finished and 4 for failed.
            switch (msg.what) {
                case 1:
                    lyProgress.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    // Both buttons stay unclickable while downloading, so neither cancel nor a
                    // second download can start mid-transfer.
                    tvCancel.setClickable(false);
                    tvUpdate.setClickable(false);
                    break;
                case 2:
                    Log.e("-----", msg.arg1 + "");
                    progressBar.setProgress(msg.arg1);
                    // Shows the percent, e.g. 25%.
                    tvProgress.setText(String.format("%d%s", msg.arg1, "%"));
                    break;
                case 3:
                    isComplete = true;
                    tvCancel.setClickable(true);
                    tvUpdate.setText(R.string.install_app);
                    tvUpdate.setClickable(true);
                    // Installation starts automatically; the relabeled button lets the user start
                    // it again.
                    AppUtil.installApk(appFilePath, activity);
                    break;
                case 4:
                    ToastUtil.show(activity, R.string.download_fair);
                    tvCancel.setClickable(true);
                    // After a failure the update button reads retry, and tapping it calls
                    // updateApp, which starts a new download.
                    tvUpdate.setText(R.string.retry);
                    tvUpdate.setClickable(true);
                    break;
            }
        }
    }
}
