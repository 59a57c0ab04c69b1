/*
 * Delivers risk verification results to a RiskVerifyCallback on the thread of the Handler given to
 * the constructor. Each post wraps the result in a CallbackTask and posts it to that Handler. The
 * callback therefore runs later, on the Handler's thread, rather than inside the post call.
 */
package com.ximalaya.ting.android.tool.risk;

import android.os.Handler;

import java.util.concurrent.Executor;

public class CallbackDispatcher {

    private final Executor mainThreadExecutor;

    public CallbackDispatcher(final Handler mainThreadHandler) {
        mainThreadExecutor = new Executor() {
            @Override
            public void execute(Runnable command) {
                mainThreadHandler.post(command);
            }
        };
    }

    public <T> void postSuccess(RiskVerifyCallback callback, String data) {
        // Mode 0 selects onVerifySuccess; the three-argument constructor leaves errorCode at 0 and
        // errorMessage null.
        CallbackTask task = new CallbackTask(0,data,callback);
        mainThreadExecutor.execute(task);
    }

    public <T> void postError(int code, String message, RiskVerifyCallback callback) {
        // Mode 1 selects onVerifyFailed with the given code and message.
        CallbackTask task = new CallbackTask(1,code, message, null, callback);
        mainThreadExecutor.execute(task);
    }

    private class CallbackTask implements Runnable {
        private int mode;
        private int errorCode;
        private String errorMessage;
        private String resultText;
        private RiskVerifyCallback callback;

        public CallbackTask(int mode, int errorCode, String errorMessage, String resultText, RiskVerifyCallback callback) {
            this.mode = mode;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.callback = callback;
            this.resultText = resultText;
        }

        public CallbackTask(int mode, String resultText, RiskVerifyCallback callback) {
            this.mode = mode;
            this.callback = callback;
            this.resultText = resultText;
        }


        @Override
        public void run() {
            // The null check happens here, on the Handler's thread, so posting with a null
            // callback does nothing.
            if (callback == null) return;
            if (mode == 0) {
                callback.onVerifySuccess(resultText);
            } else if (mode == 1) {
                callback.onVerifyFailed(errorCode, errorMessage);
            }
        }

    }
}
