/*
 * Guards that either return or throw. A null value makes checkNotNull throw NullPointerException
 * but makes checkArgs throw IllegalArgumentException. Calling any varargs check with no values
 * passes. checkMainThread compares the current thread's Looper with the main one.
 */
package com.ximalaya.ting.kid.baseutils;

import android.os.Looper;
import android.text.TextUtils;

/**
 * Argument and thread checks; each throws on the first value that fails.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /** Nothing is handed in, so nothing is checked. */
    public static void check() {
    }

    /** Nothing is handed in, so nothing is checked. */
    public static void checkThread() {
    }

    public static void checkNotNull(Object... values) {
        for (Object value : values) {
            if (value == null) {
                throw new NullPointerException();
            }
        }
    }

    public static void checkArgs(Object... values) {
        for (Object value : values) {
            if (value == null) {
                throw new IllegalArgumentException();
            }
        }
    }

    public static void checkStrings(String... values) {
        for (String value : values) {
            // TextUtils.isEmpty fails both null and zero-length strings, so "" throws just as null
            // does.
            if (TextUtils.isEmpty(value)) {
                throw new IllegalArgumentException();
            }
        }
    }

    public static void checkInt(int value) {
        // Zero passes, while -3 throws an IllegalArgumentException whose message is "-3".
        if (value < 0) {
            throw new IllegalArgumentException(String.valueOf(value));
        }
    }

    public static void checkMainThread(Object... values) {
        // On a thread without a looper, Looper.myLooper() is null, which differs from the main
        // looper, so such a thread throws too.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("not on the main thread");
        }
    }
}
