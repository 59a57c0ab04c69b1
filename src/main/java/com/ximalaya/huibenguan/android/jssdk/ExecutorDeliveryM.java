/*
 * Delivers IDataCallBack results through a Handler. Each post wraps the outcome in a
 * ResponseDeliveryRunnable and posts it with handler.post, so onSuccess or onError runs on the
 * handler's thread rather than the caller's. The success path also carries okhttp Headers along
 * with the response.
 */
package com.ximalaya.huibenguan.android.jssdk;

import android.os.Handler;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;

import java.util.concurrent.Executor;

import okhttp3.Headers;

public class ExecutorDeliveryM {
    private final Executor mResponsePoster;

    public ExecutorDeliveryM(final Handler handler) {
        // Executor adapter so delivery goes through one execute call; each command is queued on
        // the handler in post order.
        mResponsePoster = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    public <T> void postSuccess(final IDataCallBack<T> callBack, final T response, Headers headers) {
        mResponsePoster.execute(new ResponseDeliveryRunnable<T>(ResponseDeliveryRunnable.SUCCESS, response, callBack, headers));
    }

    public <T> void postError(int errCode, String errMsg, final IDataCallBack<T> callBack) {
        mResponsePoster.execute(new ResponseDeliveryRunnable<T>(ResponseDeliveryRunnable.ERROR, errCode, errMsg, null, callBack));
    }

    /**
     * postCode picks which callback method runs: SUCCESS (0) calls onSuccess with t, and ERROR (1)
     * calls onError with code and message, with t left null.
     */
    private class ResponseDeliveryRunnable<T> implements Runnable {
        private static final int SUCCESS = 0;
        private static final int ERROR = 1;
        private int postCode;
        private int code;
        private String message;
        private T t;
        private IDataCallBack<T> callback;
        private Headers headers;

        public ResponseDeliveryRunnable(int postCode, int code, String
                message, T t, IDataCallBack<T> callback) {
            this.postCode = postCode;
            this.code = code;
            this.message = message;
            this.callback = callback;
            this.t = t;
        }

        public ResponseDeliveryRunnable(int postCode, T t, IDataCallBack<T> callback, Headers headers) {
            this.postCode = postCode;
            this.callback = callback;
            this.t = t;
            this.headers = headers;
        }

        @Override
        public void run() {
            // A null callback makes delivery a no-op instead of throwing on the handler thread.
            if (callback == null) return;
            if (postCode == SUCCESS) {
                callback.onSuccess(t);
            } else if (postCode == ERROR) {
                callback.onError(code, message);
            }
        }
    }
}
