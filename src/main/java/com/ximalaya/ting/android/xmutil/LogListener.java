/*
 * Callback receiving each log call's priority, tag, message and optional throwable.
 */
package com.ximalaya.ting.android.xmutil;

public interface LogListener {
    void log(int priority, String tag, String msg);

    void log(int priority, String tag, String msg, Throwable tr);
}
