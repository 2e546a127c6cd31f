/*
 * Receives the outcome of a request identified by its tag. NetPointApi calls onStart on the
 * calling thread and onResponseError, onSuccess and onFailure on the main thread. It ignores every
 * return value except onResponseError's.
 */
package cn.galtalix.car.android.net;

import com.lidroid.xutils.exception.HttpException;

/**
 * 网络请求回调，均在主线程调用
 */
public interface RequestCallback {
    boolean onStart(Object tag);

    /**
     * 每个返回码都先到这里，返回 true 才继续调用 onSuccess
     */
    boolean onResponseError(Object tag, String code, String message);

    boolean onFailure(Object tag, HttpException error, String msg);

    boolean onSuccess(Object tag, Object result);

    boolean onLoading(Object tag, long current, long count, boolean isUpLoading);

    boolean onCancelled(Object tag);
}
