/*
 * Static wrappers over org.json opt reads that also accept a null container and return the
 * defaults, so parsers can read optional fields without null checks.
 */
package com.app.common.parse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe reads on org.json: a null object, a missing key or a JSON null give the default
 * ("" / 0 / false / null).
 */
public class ParseHelper {

    public static boolean has(JSONObject obj, String key) {
        return obj != null && obj.has(key);
    }

    public static String getString(JSONObject obj, String key) {
        // isNull is checked first because optString would give the text "null" for a JSON null.
        return obj == null || obj.isNull(key) ? "" : obj.optString(key, "");
    }

    public static int getInt(JSONObject obj, String key) {
        // optInt also converts numeric strings, e.g. "12" gives 12; a value that cannot be
        // converted gives 0.
        return obj == null ? 0 : obj.optInt(key, 0);
    }

    public static long getLong(JSONObject obj, String key) {
        return obj == null ? 0 : obj.optLong(key, 0);
    }

    public static float getFloat(JSONObject obj, String key) {
        return obj == null ? 0 : (float) obj.optDouble(key, 0);
    }

    public static boolean getBoolean(JSONObject obj, String key) {
        return obj != null && obj.optBoolean(key, false);
    }

    public static JSONObject getJSONObject(JSONObject obj, String key) {
        // Also null when the key holds something other than an object.
        return obj == null ? null : obj.optJSONObject(key);
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONArray getJSONArray(JSONObject obj, String key) {
        return obj == null ? null : obj.optJSONArray(key);
    }
}
