// Stand-in for JPush's cn.jpush.android.api.JPushInterface (not served by any registry).
// It only records the alias it is given.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    public static String alias;

    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
        JPushInterface.alias = alias;
    }
}
