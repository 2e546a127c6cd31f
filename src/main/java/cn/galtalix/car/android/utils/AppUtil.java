/*
 * Holds app-wide static state shared by the screens, NetPointApi and the tests, plus small helpers
 * for response codes, cached point lists and starting activities.
 */
package cn.galtalix.car.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.galtalix.car.android.entity.RentalLocationListEntity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局状态和常用方法
 */
public class AppUtil {
    public static String cityCode;//当前城市编码
    /**
     * Set and cleared by NetPointApi. Tests wait while either this flag or dataSyncing is true.
     */
    public static boolean dataLoading = false;//网点列表正在加载
    public static boolean dataSyncing = false;//车辆数正在同步
    /**
     * Written by loadCarNums as a JSON object from point id to available-count text.
     */
    public static String evcNumJson;//网点ID到可用车辆数的JSON
    public static double currentLatitude;
    public static double currentLongitude;

    /**
     * 服务器返回码是否成功
     */
    public static boolean isResponseOk(Context context, String code, String message) {
        // Only the exact string "0" passes; null or any other code fails. context and message do
        // not affect the result.
        return "0".equals(code);
    }

    /**
     * 读取缓存的网点列表，没有时返回空列表
     */
    public static List<RentalLocationListEntity> queryNetPoints(Context context, String cityKey) {
        String json = (String) CacheUtil.get(context, cityKey);
        // A missing (null) or empty cache entry gives a new empty list instead of null.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<List<RentalLocationListEntity>>() {
        }.getType());
    }

    public static void startActivity(Context context, Intent intent) {
        // Starting an activity from a non-activity context requires a new task; Android throws
        // otherwise.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
