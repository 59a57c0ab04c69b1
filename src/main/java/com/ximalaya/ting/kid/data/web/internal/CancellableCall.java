/*
 * Cancel token tied to an OkHttp call; when a delegate token is set, its cancelled state is
 * reported instead of this token's own.
 */
package com.ximalaya.ting.kid.data.web.internal;

import com.ximalaya.ting.kid.domain.service.ApiCallbacks;

import okhttp3.Call;

/**
 * 可终止的Call实现，存在委托对象时取消状态由委托对象决定。
 */
public class CancellableCall extends ApiCallbacks.CancelToken {

    private Call call;

    private ApiCallbacks.CancelToken delegate;

    public CancellableCall(Call call) {
        this.call = call;
    }

    @Override
    public synchronized boolean isCancelled() {
        if (delegate != null) {
            return delegate.isCancelled();
        }
        return super.isCancelled();
    }
}
