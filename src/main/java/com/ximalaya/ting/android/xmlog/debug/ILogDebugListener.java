/*
 * Single callback that receives the JSON string and returns nothing.
 */
package com.ximalaya.ting.android.xmlog.debug;

/**
 * Receives each debug log (JSON text) instead of the debug broadcast.
 */
public interface ILogDebugListener {
    void onLog(String data);
}
