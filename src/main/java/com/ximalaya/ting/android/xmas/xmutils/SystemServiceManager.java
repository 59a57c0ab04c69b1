/*
 * Returns Android system services through a process-wide cache keyed by service name. Each service
 * is held by a WeakReference, so the cache alone does not keep it alive. The typed getters all
 * delegate to getSystemService, which casts the result to whatever type the caller expects, so a
 * mismatched type only fails at the caller's assignment.
 */
package com.ximalaya.ting.android.xmas.xmutils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SystemServiceManager {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    /**
     * ConcurrentHashMap lets threads read and fill the cache without extra locking. Concurrent
     * misses may each fetch the service and overwrite the entry.
     */
    private static Map<String, WeakReference<Object>> serviceCache;

    private static void ajc$preClinit() {
        Factory factory = new Factory("SystemServiceManager.java", SystemServiceManager.class);
        ajc$tjp_0 = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 221);
    }

    static {
        ajc$preClinit();
        serviceCache = new ConcurrentHashMap<>();
    }

    public static <T> T getSystemService(Context context, String name) {
        // A null context or an empty name returns null without touching the cache.
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }

        //窗口服务在Activity中获取时不缓存
        if (TextUtils.equals(Context.WINDOW_SERVICE, name)) {
            // The Activity check applies only to the window service. A window service requested
            // from any other context is cached like other services.
            if (context instanceof Activity) {
                // An Activity's WindowManager is tied to that Activity, so it is fetched from that
                // Activity each time and never shared with other Activities.
                return (T) context.getSystemService(name);
            }
        }
        // The cache is keyed by name only, so a hit returns the service fetched from whichever
        // context first filled that entry.
        WeakReference<Object> service = serviceCache.get(name);
        if (service != null && service.get() != null) {
            return (T) service.get();
        }
        Object obj = context.getSystemService(name);
        // A null service is not cached, so the next call asks the context again.
        if (obj != null) {
            serviceCache.put(name, new WeakReference<Object>(obj));
        }
        return (T) obj;
    }

    public static WindowManager getWindowManager(Context context) {
        return getSystemService(context, Context.WINDOW_SERVICE);
    }

    public static ConnectivityManager getConnectivityManager(Context context) {
        return getSystemService(context, Context.CONNECTIVITY_SERVICE);
    }

    public static TelephonyManager getTelephonyManager(Context context) {
        return getSystemService(context, Context.TELEPHONY_SERVICE);
    }
}
