/*
 * Takes a context and a library name; how and from where the library is loaded is left to the
 * implementation.
 */
package com.ximalaya.ting.android.encryptservice;

import android.content.Context;

/**
 * Loads a native library in place of System.loadLibrary, e.g. from a downloaded file.
 */
public interface NativeLoader {

    void load(Context context, String libName);
}
