/*
 * Wraps another IDataCallBack and forwards success and error results to it unchanged. Nothing is
 * forwarded when the wrapped callback is null. The url and tag passed to the constructor are kept
 * in fields next to it.
 */
package com.ximalaya.huibenguan.android.jssdk;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;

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
