// Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (not served by any registry).
// It only records what it is given.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    public static final List<String> events = new ArrayList<String>();
    public static final List<String> resumed = new ArrayList<String>();

    public static void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    public static void onResume(Context context) {
        resumed.add(context.getClass().getSimpleName());
    }
}
