/*
 * Callback that receives each log call's Android priority, its tag and its message text.
 */
package com.ximalaya.ting.android.xmas.xmutils;

public interface LogListener {
    void onLog(int type, String tag, String content);
}
