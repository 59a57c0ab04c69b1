/*
 * Wraps a native library, loaded when the class is first initialized, that encrypts login text. A
 * single shared instance is created lazily through a holder class.
 */
package com.ximalaya.ting.android.loginservice;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

public class LoginEncryptUtil {

    static {
        // If the library cannot be found, loading throws UnsatisfiedLinkError and the class cannot
        // be used.
        System.loadLibrary("login_encrypt");
    }

    private static class InstanceHolder {
        private final static LoginEncryptUtil INSTANCE = new LoginEncryptUtil();
    }

    public static LoginEncryptUtil getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Sorts the parameters by key, joins them as "key=value&" pairs and encrypts the result natively.
     */
    public String encryptParams(Context context, boolean get, Map<String, String> params) {
        // A null or empty map yields null without reaching native code.
        if (params == null || params.isEmpty()) {
            return null;
        }
        // The TreeMap copy leaves the caller's map untouched and fixes the order: {b=2, a=1}
        // yields "a=1&b=2&", trailing separator kept. A null key throws here.
        params = new TreeMap<>(params);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            sb.append(param.getKey()).append("=").append(param.getValue()).append("&");
        }
        return Pprzfphalc(context, get, sb.toString());
    }

    public String encrypt(String text) {
        return jpyXBQyEFD(text);
    }

    private native String Pprzfphalc(Context context, boolean get, String sb);

    private native String jpyXBQyEFD(String text);

    private native String rHSEpmoDBO(Context context, Map<String, String> params);

}
