/*
 * Callbacks for foreground and background changes, each given the intent of the activity involved.
 */
package com.ximalaya.ting.android.xmas.xmutils.app;

import android.content.Intent;

public interface AppStateListener {

    void onForeground(Intent intent);
    void onBackground(Intent intent);
}
