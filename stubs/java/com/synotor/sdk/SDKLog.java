// Stand-in for the Synotor door-lock SDK's SDKLog (not served by any registry).
package com.synotor.sdk;

import android.util.Log;

class SDKLog {
    private static final String TAG = "SynotorSDK";

    static void debug(String msg) {
        Log.d(TAG, msg);
    }

    static void error(String msg) {
        Log.e(TAG, msg);
    }

    /** Logs a failed check with the caller's stack; it does not throw. */
    static void Assert(boolean condition) {
        if (!condition) Log.e(TAG, "assert failed", new Throwable());
    }
}
