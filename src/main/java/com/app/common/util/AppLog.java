package com.app.common.util;

import android.util.Log;

public class AppLog {

    private static final String TAG = "ljlife";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /** Tags the line with the simple class name of who. */
    public static void e(Object who, String msg) {
        Log.e(who == null ? TAG : who.getClass().getSimpleName(), String.valueOf(msg));
    }
}
