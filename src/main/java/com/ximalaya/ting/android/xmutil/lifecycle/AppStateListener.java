/*
 * Callbacks that ActivityTracker calls when the app enters the foreground or background, passing
 * that activity's intent.
 */
package com.ximalaya.ting.android.xmutil.lifecycle;

import android.content.Intent;

public interface AppStateListener {

    /**
     * 本app回到前台
     */
    void onForeground(Intent intent);

    /**
     * 本app进入后台
     */
    void onBackground(Intent intent);
}
