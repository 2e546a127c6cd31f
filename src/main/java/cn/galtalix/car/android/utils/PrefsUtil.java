/*
 * Opens the private "settings" preferences file, which is separate from CacheUtil's "cache" file.
 * Tests store the "CityCode" key here.
 */
package cn.galtalix.car.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置（CityCode 等）
 */
public class PrefsUtil {
    public static SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }
}
