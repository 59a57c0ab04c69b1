/*
 * Delivers login results by posting them to the given Handler, so onSuccess and onError run on
 * that handler's thread rather than the caller's. Each post wraps the result in a task tagged as
 * success or error. When the task runs, the tag picks which callback method to call, and the
 * result is dropped if the callback is null.
 */
package com.ximalaya.ting.android.loginservice;

import android.os.Handler;

import com.ximalaya.ting.android.loginservice.base.LoginCallbackBase;

import java.util.concurrent.Executor;

public class CallbackExecutor {
    private final Executor executor;

    public CallbackExecutor(final Handler handler) {
        executor = new Executor() {
            @Override
            public void execute(Runnable runnable) {
                handler.post(runnable);
            }
        };
    }

    public <T> void postResult(LoginCallbackBase<T> callback, T data) {
        // The success constructor leaves code at 0 and message null, which the success branch
        // never reads.
        executor.execute(new CallbackTask<>(RESULT_SUCCESS, data, callback));
    }

    public <T> void postError(int errorCode, String message, LoginCallbackBase<T> callback) {
        // data is null here because the error branch passes only the code and the message.
        executor.execute(new CallbackTask<>(RESULT_ERROR, errorCode, message, null, callback));
    }

    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_ERROR = 1;

    private class CallbackTask<T> implements Runnable {
        private int type;
        private int code;
        private String message;
        private LoginCallbackBase<T> callback;
        private T data;

        public CallbackTask(int type, int code, String message, T data, LoginCallbackBase<T> callback) {
            this.type = type;
            this.code = code;
            this.message = message;
            this.callback = callback;
            this.data = data;
        }

        public CallbackTask(int type, T data, LoginCallbackBase<T> callback) {
            this.type = type;
            this.callback = callback;
            this.data = data;
        }

        @Override
        public void run() {
            if (callback == null) {
                return;
            }
            if (type == RESULT_SUCCESS) {
                callback.onSuccess(data);
            } else if (type == RESULT_ERROR) {
                callback.onError(code, message);
            }
        }
    }
}
