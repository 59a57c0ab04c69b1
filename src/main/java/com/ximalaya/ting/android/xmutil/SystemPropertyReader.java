/*
 * Reads Android system properties by calling the hidden SystemProperties.get(String, String)
 * through reflection. The Method is looked up once, with double-checked locking on a volatile
 * field. An empty key returns the default directly, and any failure is logged through Logger2 and
 * also returns the default.
 */
package com.ximalaya.ting.android.xmutil;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class SystemPropertyReader {

    private static volatile Method getMethodCache;

    // 通过反射调用 android.os.SystemProperties.get 读取系统属性
    public static String getSystemProperty(String key, String defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            if (getMethodCache == null) {
                synchronized (SystemPropertyReader.class) {
                    if (getMethodCache == null) {
                        Class<?> sysBuildClass = Class.forName("android.os.SystemProperties");
                        getMethodCache = sysBuildClass.getMethod("get", String.class, String.class);
                        getMethodCache.setAccessible(true);
                    }
                }
            }
            // get is static, so the receiver passed to invoke is null.
            return (String) getMethodCache.invoke(null, key, defaultValue);
        } catch (Exception e) {
            Logger2.logException(e);
            return defaultValue;
        }
    }

    /**
     * Uses "" as the default when the property is unset or cannot be read.
     */
    public static String getSystemProperty(String key) {
        return getSystemProperty(key, "");
    }
}
