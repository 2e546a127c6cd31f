/*
 * Builds per-city cache keys and computes great-circle distance with the haversine formula on a
 * 6371 km sphere.
 */
package cn.galtalix.car.android.utils;

import java.util.Locale;

/**
 * 地图相关方法
 */
public class MapUtil {
    /**
     * 城市网点列表的缓存键
     */
    public static String cityKey(String cityCode) {
        return "NetPoints_" + cityCode;
    }

    /**
     * 两点间的球面距离，单位公里，保留两位小数
     */
    public static String calculateDistance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        // For example, two points one degree of latitude apart give "111.19". Locale.US keeps the
        // dot separator.
        return String.format(Locale.US, "%.2f", 6371 * 2 * Math.asin(Math.sqrt(a)));
    }
}
