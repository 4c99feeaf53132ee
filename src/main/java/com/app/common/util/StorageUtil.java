package com.app.common.util;

import android.content.Context;

import java.io.File;

public class StorageUtil {

    /** The app's external files dir, or its internal files dir when there is no external storage. */
    public static String getStoragePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
