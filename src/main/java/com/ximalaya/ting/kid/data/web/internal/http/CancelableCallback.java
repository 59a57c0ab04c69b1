/*
 * Base for OkHttp callbacks that hold a CancellableCall handle, which must be set before the
 * request is enqueued.
 */
package com.ximalaya.ting.kid.data.web.internal.http;

import com.ximalaya.ting.kid.data.web.internal.CancellableCall;

import okhttp3.Callback;

public abstract class CancelableCallback<T, W> implements Callback {

    protected CancellableCall callHandle;

    public void setCallHandle(CancellableCall handle) {
        synchronized (handle) {
            this.callHandle = handle;
        }
    }

}
