/*
 * Routes SDK requests, responses and results to listeners stored under transaction strings in one
 * process-wide map. Each dispatch looks up the key and calls the listener only if one is present.
 * Every dispatch except dispatchRequestTo also removes the entry, so a stored listener is normally
 * called once.
 */
package com.ximalaya.ting.android.wxcallback.wxsharelogin;

import androidx.collection.ArrayMap;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WxCallbackManager {
    private static class Holder {
        /**
         * Lazy holder: the instance is created the first time getInstance touches Holder.
         */
        private static WxCallbackManager INSTANCE = new WxCallbackManager();
    }

    private WxCallbackManager() {
    }

    /**
     * Keys are transaction strings. ArrayMap accepts a null key, so a response whose transaction
     * stays null looks up the null entry.
     */
    private ArrayMap<String, WxResultListener> callbacks = new ArrayMap<>();

    public static WxCallbackManager getInstance() {
        return Holder.INSTANCE;
    }

    public void removeCallback(String transaction) {
        callbacks.remove(transaction);
    }

    public void dispatchResult(String transaction, boolean success, String data, int errCode) {
        WxResultListener listener = callbacks.remove(transaction);
        if (listener != null) {
            listener.onResult(success, data, errCode);
        }
    }

    public void dispatchRequestTo(String transaction, BaseReq request) {
        // Uses get rather than remove, so the listener stays stored and can still receive later
        // dispatches under this key.
        WxResultListener listener = callbacks.get(transaction);
        if (listener != null) {
            listener.onRequest(request);
        }
    }

    public void dispatchRequest(BaseReq request) {
        WxResultListener listener = callbacks.remove(request.transaction);
        if (listener != null) {
            listener.onRequest(request);
        }
    }

    public void dispatchResponse(BaseResp response) {
        WxResultListener listener = callbacks.remove(response.transaction);
        if (listener != null) {
            listener.onResponse(response);
        }
    }

}
