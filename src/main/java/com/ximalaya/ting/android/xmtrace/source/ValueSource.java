/*
 * Returns an object for each integer key; implementations decide what each key maps to.
 */
package com.ximalaya.ting.android.xmtrace.source;

public interface ValueSource {
    Object valueAt(int key);
}
