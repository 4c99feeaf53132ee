/*
 * Holds process-wide state: the single Application instance reachable through get(), the database,
 * the QQ SDK object, the cached login user, the last location fix and a map of open activities by
 * name. onCreate sets these up: it stores the instance, can point every server address at one host
 * from a system property, opens the database, copies the launcher icon to storage and installs a
 * crash handler. Callers drive location with startLocation and track activities with the add,
 * remove and finish calls.
 */
package com.talmetro.ljlife;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.app.common.util.AppLog;
import com.app.common.util.StorageUtil;
import com.talmetro.ljlife.bean.UserBean;
import com.talmetro.ljlife.constant.IntentConstant;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.util.MapUtil;
import com.talmetro.ljlife.util.SharedPrefs;
import com.tencent.tauth.Tencent;

import net.tsz.afinal.FinalDb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class LjshApplication extends Application {
    /**
     * Set in onCreate; get() returns null before that.
     */
    private static LjshApplication instance;

    public FinalDb mFinalDb;
    /** 当前登录用户，getLoginUser() 从数据库读出后缓存在这里 */
    public UserBean mUserBean;
    public Tencent tencent;
    /** 应用图标的本地路径，QQ 分享用 */
    public String iconUrl;

    /**
     * Stay 0 until a location fix succeeds.
     */
    private double mLat, mLon;
    /**
     * Keyed by a name the caller chooses; adding under an existing name replaces the earlier
     * activity without finishing it.
     */
    private final Map<String, Activity> mActivities = new HashMap<String, Activity>();

    public static LjshApplication get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so the later steps, and anything they trigger, can reach the instance
        // through get().
        instance = this;
        // When the property is unset, useServer returns at once and the HttpApi defaults stay.
        useServer(System.getProperty("ljlife.server"));
        mFinalDb = FinalDb.create(this, "ljsh.db");
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        // null when the icon could not be copied.
        iconUrl = saveIcon();
        // Captured before it is replaced, so main-thread crashes can still be passed on to it.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // The broadcast is limited to this package and carries the Throwable as a
                // Serializable extra.
                Intent intent = new Intent(IntentConstant.ACTION_CRASH);
                intent.setPackage(getPackageName());
                intent.putExtra("extra_crash_ex", e);
                sendBroadcast(intent);
                // 主线程已无法继续运行，交给系统处理
                if (t == Looper.getMainLooper().getThread() && defaultHandler != null) {
                    // For crashes on other threads the default handler is not called; only the
                    // broadcast is sent and that thread ends.
                    defaultHandler.uncaughtException(t, e);
                }
            }
        });
    }

    /** 设置 ljlife.server（如 http://127.0.0.1:8080/）时，所有接口都改用该服务器 */
    private static void useServer(String server) {
        if (TextUtils.isEmpty(server)) {
            return;
        }
        HttpApi.base_url_haitao = server + "api/";
        HttpApi.base_fileupload = server + "fileupload/";
        HttpApi.base_pengyoushuo = server + "oauth/token?grant_type=password&username=";
        // The chained assignment gives all three fields the same value.
        HttpApi.ZJ_BJZY = HttpApi.ZJ_HJYH = HttpApi.ZJ_HOST = server + "lock/api/v1";
    }

    /** 登录用户：SharedPrefs 中的 mobile 对应的 UserBean，未登录为 null */
    public UserBean getLoginUser() {
        // Cached after the first lookup that finds a user; while nobody is logged in, each call
        // reads SharedPrefs again.
        if (mUserBean == null) {
            String mobile = SharedPrefs.getString("mobile");
            if (!TextUtils.isEmpty(mobile)) {
                mUserBean = mFinalDb.findById(mobile, UserBean.class);
            }
        }
        return mUserBean;
    }

    /**
     * 定位一次：成功发 MSG_LOCATION_FINISH（obj 为 AMapLocation）并记下经纬度，失败发 MSG_LOCATION_STOP（obj 为带错误码的 AMapLocation）
     */
    public void startLocation(final Handler handler) {
        AMapLocationClient client = new AMapLocationClient(this);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // Error code 0 means success; only then are mLat and mLon updated, so getLat and
                // getLon keep the last good fix.
                if (location.getErrorCode() == 0) {
                    mLat = location.getLatitude();
                    mLon = location.getLongitude();
                    // obtainMessage targets the given handler, so the message is handled on that
                    // handler's thread.
                    handler.obtainMessage(MapUtil.MSG_LOCATION_FINISH, location).sendToTarget();
                } else {
                    AppLog.e(MapUtil.getLocationStr(location));
                    handler.obtainMessage(MapUtil.MSG_LOCATION_STOP, location).sendToTarget();
                }
            }
        });
        client.startLocation();
    }

    /**
     * Last latitude recorded by startLocation, or 0 before any fix.
     */
    public double getLat() {
        return mLat;
    }

    public double getLon() {
        return mLon;
    }

    public void addActivity(String name, Activity activity) {
        mActivities.put(name, activity);
    }

    public void removeActivity(String name) {
        mActivities.remove(name);
    }

    public void finishActivity(String name) {
        // Removed before finishing, so a name is finished only once and later calls find nothing.
        Activity activity = mActivities.remove(name);
        if (activity != null) {
            activity.finish();
        }
    }

    private String saveIcon() {
        File file = new File(StorageUtil.getStoragePath(this), "icon.png");
        // Copied only once; later starts reuse the existing file.
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        // try-with-resources closes both streams whether the copy succeeds or fails.
        try (InputStream in = getResources().openRawResource(R.mipmap.ic_launcher);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            AppLog.e(this, e.toString());
            // A null result leaves iconUrl null for QQ sharing.
            return null;
        }
        return file.getAbsolutePath();
    }
}
