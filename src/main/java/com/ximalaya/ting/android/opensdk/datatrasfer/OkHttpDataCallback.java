/*
 * Wraps another IDataCallBack together with a request url and tag, passing each onSuccess and
 * onError straight through to it.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

/**
 * 包装IDataCallBack，附带请求的url和tag
 */
public class OkHttpDataCallback<T> implements IDataCallBack<T> {

    private IDataCallBack<T> callback;

    private String url;
    private String tag;

    public OkHttpDataCallback(IDataCallBack<T> callback, String url, String tag) {
        this.callback = callback;
        this.url = url;
        this.tag = tag;
    }

    @Override
    public void onSuccess(T object) {
        // A null wrapped callback makes both methods drop the result without reporting anything.
        if (callback != null) {
            callback.onSuccess(object);
        }
    }

    @Override
    public void onError(int code, String message) {
        if (callback != null) {
            callback.onError(code, message);
        }
    }
}
