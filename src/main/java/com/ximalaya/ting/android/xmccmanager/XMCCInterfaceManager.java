/*
 * Process-wide registry mapping a class to one implementation; registering the same class again
 * replaces the old entry, and an unregistered class returns null.
 */
package com.ximalaya.ting.android.xmccmanager;

import java.util.concurrent.ConcurrentHashMap;

public class XMCCInterfaceManager {

    private static final ConcurrentHashMap<Class, Object> SERVICE_MAP = new ConcurrentHashMap<>();

    public static <T> void registerService(Class<T> clazz, T object) {
        SERVICE_MAP.put(clazz, object);
    }

    public static <T> T getService(Class<T> clazz) {
        return (T) SERVICE_MAP.get(clazz);
    }
}
