/*
 * Stores strings in the private "cache" preferences file. get returns null for a missing key. put
 * writes to disk asynchronously with apply, but the new value is readable at once.
 */
package cn.galtalix.car.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 数据缓存
 */
public class CacheUtil {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
