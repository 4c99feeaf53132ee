package com.talmetro.ljlife.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.talmetro.ljlife.ui.crop.MediaFileTools;

import java.io.File;

public class AppUtil {

    /** The versionCode, sent as the apiversion header. */
    public static String getApiVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    /** The package name, sent as the appkey header. */
    public static String getAppKey(Context context) {
        return context.getPackageName();
    }

    /** The versionName from the manifest. */
    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Opens the system installer on the apk; from Android 7 on the file is shared through the
     * FileProvider "&lt;package&gt;.fileprovider".
     */
    public static void installApk(String filePath, Context context) {
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /** The file path of a picked image. */
    public static String queryPhotoUrl(Context context, Uri uri) {
        return MediaFileTools.getPath(context, uri);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
