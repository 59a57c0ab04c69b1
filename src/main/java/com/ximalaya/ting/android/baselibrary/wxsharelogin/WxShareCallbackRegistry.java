/*
 * Singleton that keeps pending WeChat login, pay and share listeners keyed by a string and routes
 * outcomes to them. Each dispatch method removes the listener before calling it, so a listener
 * fires at most once and must be registered again for the next operation.
 */
package com.ximalaya.ting.android.baselibrary.wxsharelogin;

import androidx.collection.ArrayMap;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.Objects;

/**
 * 微信登录、支付、分享callback注册/回调中心
 */
public class WxShareCallbackRegistry {

    /**
     * Keyed by listener.getKey(); the entry activity dispatches with the SDK transaction strings
     * such as "5" or "7".
     */
    private ArrayMap<String, WxShareListener> listeners;

    private WxShareCallbackRegistry() {
        listeners = new ArrayMap<>();
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * loading makes that one-time creation thread-safe.
     */
    private static class SingletonHolder {
        private static WxShareCallbackRegistry INSTANCE = new WxShareCallbackRegistry();
    }

    public static WxShareCallbackRegistry getInstance() {
        return WxShareCallbackRegistry.SingletonHolder.INSTANCE;
    }

    /**
     * A null listener throws NullPointerException with the message; a key that is already present
     * has its listener replaced.
     */
    public void register(WxShareListener listener) throws NullPointerException {
        Objects.requireNonNull(listener, "注册监听器不能为空！");
        listeners.put(listener.getKey(), listener);
    }

    public void unregister(String key) {
        listeners.remove(key);
    }

    /**
     * remove both fetches and unregisters, so a second dispatch with the same key finds nothing;
     * an unknown key is ignored.
     */
    public void dispatchResult(String key, boolean success, String result, int code) {
        WxShareListener listener = listeners.remove(key);
        if (listener != null) {
            listener.onResult(success, result, code);
        }
    }

    /**
     * Keyed by the request's transaction, with the same one-shot removal.
     */
    public void dispatchReq(BaseReq baseReq) {
        WxShareListener listener = listeners.remove(baseReq.transaction);
        if (listener != null) {
            listener.onReq(baseReq);
        }
    }

    public void dispatchResp(BaseResp baseResp) {
        WxShareListener listener = listeners.remove(baseResp.transaction);
        if (listener != null) {
            listener.onResp(baseResp);
        }
    }
}
