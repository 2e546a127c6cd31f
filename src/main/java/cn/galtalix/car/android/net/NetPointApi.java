/*
 * Fetches rental data from AppConfig.serverUrl. Each loader sets a busy flag in AppUtil; request
 * then calls onStart, reads the URL on a new thread and posts the outcome to the main looper.
 * There, reply.finish clears the flag and onResponseError receives the code and message. Only if
 * it returns true does the loader's onData turn the data into the result passed to onSuccess.
 * Network, HTTP-status and parse failures go to onFailure instead. The point-list loader also
 * caches the points per city and broadcasts a change, and MainActivity's receiver reloads from
 * that cache.
 */
package cn.galtalix.car.android.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.galtalix.car.android.config.AppConfig;
import cn.galtalix.car.android.entity.ECVCarNumInfo;
import cn.galtalix.car.android.entity.OperatorEntity;
import cn.galtalix.car.android.utils.AppUtil;
import cn.galtalix.car.android.utils.CacheUtil;
import cn.galtalix.car.android.utils.MapUtil;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * 网点接口：后台线程请求服务器，主线程回调
 */
public class NetPointApi {
    //网点数据更新的广播
    public static final String ACTION_NET_POINTS_CHANGED = "cn.galtalix.car.android.NET_POINTS_CHANGED";

    /**
     * 加载城市的网点列表，缓存后发出网点更新广播，tag 99 返回运营商列表
     */
    public static void loadNetPointList(final Context context, final String cityCode, String keyword,
                                        RequestCallback callback) {
        // Set on the calling thread and cleared in finish on the main thread whatever the outcome.
        // Tests poll it to know the reply has been handled.
        AppUtil.dataLoading = true;
        // Uri.encode escapes both values, so a keyword with spaces or Chinese characters reaches
        // the server as one parameter.
        request("netPointList?cityCode=" + Uri.encode(cityCode) + "&keyword=" + Uri.encode(keyword), 99,
                callback, new Reply() {
                    @Override
                    public void finish() {
                        AppUtil.dataLoading = false;
                    }

                    @Override
                    public Object onData(JsonElement data) {
                        JsonObject object = data.getAsJsonObject();
                        // Cached before the broadcast, and apply updates the in-memory preferences
                        // at once, so the receiver reading this key sees the new list. The stored
                        // value is the raw JSON array text.
                        CacheUtil.put(context, MapUtil.cityKey(cityCode), object.get("netPoints").toString());
                        // setPackage keeps the broadcast inside this app, matching the
                        // not-exported receiver in MainActivity.
                        context.sendBroadcast(new Intent(ACTION_NET_POINTS_CHANGED)
                                .setPackage(context.getPackageName()));
                        // The operator list becomes the onSuccess result for tag 99. The points
                        // themselves are handed over only through the cache.
                        return new Gson().fromJson(object.get("operators"),
                                new TypeToken<List<OperatorEntity>>() {
                                }.getType());
                    }
                });
    }

    /**
     * 加载各网点的车辆数，tag 15 返回 ECVCarNumInfo 列表
     */
    public static void loadCarNums(Context context, RequestCallback callback) {
        // This flag is separate from dataLoading, so both requests can be in flight and each is
        // cleared by its own reply.
        AppUtil.dataSyncing = true;
        request("carNums", 15, callback, new Reply() {
            @Override
            public void finish() {
                AppUtil.dataSyncing = false;
            }

            @Override
            public Object onData(JsonElement data) {
                List<ECVCarNumInfo> carNums = new Gson().fromJson(data,
                        new TypeToken<List<ECVCarNumInfo>>() {
                        }.getType());
                Map<String, String> evcNums = new HashMap<>();
                for (ECVCarNumInfo n : carNums) {
                    // Maps RLID to the available count. A repeated RLID keeps the value of its
                    // last entry.
                    evcNums.put(n.getRLID(), n.getEVCNum());
                }
                // Stored as JSON text; for example, ids A→"3" and B→"1" give an object with those
                // two pairs, in HashMap order.
                AppUtil.evcNumJson = new Gson().toJson(evcNums);
                return carNums;
            }
        });
    }

    /**
     * finish always runs before the callback, so the busy flags are already false when onSuccess
     * or onFailure runs.
     */
    private interface Reply {
        void finish();//请求结束，无论成功失败

        Object onData(JsonElement data);//返回码成功时处理数据
    }

    private static void request(final String path, final int tag, final RequestCallback callback,
                                final Reply reply) {
        // Runs synchronously on the caller's thread before the worker thread starts.
        callback.onStart(tag);
        // Bound to the main looper, so every later callback runs on the main thread whichever
        // thread called request.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception here goes to the catch branch: connection failure, timeout,
                    // HTTP error status, empty body or JSON that is not an object.
                    final JsonObject json = JsonParser.parseString(get(AppConfig.serverUrl + path))
                            .getAsJsonObject();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reply.finish();
                            // The body must carry string code and message fields.
                            // onResponseError's return value decides whether the data part is
                            // processed.
                            if (callback.onResponseError(tag, json.get("code").getAsString(),
                                    json.get("message").getAsString())) {
                                // onData runs on the main thread, so the cache write and Gson
                                // parsing happen there.
                                callback.onSuccess(tag, reply.onData(json.get("data")));
                            }
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reply.finish();
                            // The caught exception is wrapped in an xutils HttpException. Its
                            // message may be null.
                            callback.onFailure(tag, new HttpException(e), e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting gives up after 5 s and reading after 10 s; each timeout raises an exception
        // that reaches onFailure.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        // HttpURLConnection.getInputStream throws for statuses of 400 and up, so only successful
        // bodies are read.
        try (InputStream in = connection.getInputStream()) {
            // The "\\A" delimiter matches only the start of input, so the first token is the whole
            // body. An empty body throws NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            // Runs whether the read succeeded or threw.
            connection.disconnect();
        }
    }
}
