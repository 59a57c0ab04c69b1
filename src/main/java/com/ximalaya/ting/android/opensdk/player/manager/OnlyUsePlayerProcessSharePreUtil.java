/*
 * Wraps one preferences file, named by SP_NAME, behind a single process-wide instance for the ints
 * and strings the player process keeps. Reads go straight to the base class's mPreferences, which
 * the constructor sets up with SP_NAME. Writes go through apply, so the new value is readable at
 * once while the disk write finishes in the background.
 */
package com.ximalaya.ting.android.opensdk.player.manager;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.util.BaseSharedPreferencesUtil;

/** Preferences that only the player process reads and writes, so no other process races it. */
public class OnlyUsePlayerProcessSharePreUtil extends BaseSharedPreferencesUtil {
    private static final String SP_NAME = "player_process_share_pre";
    private static volatile OnlyUsePlayerProcessSharePreUtil sInstance;

    private OnlyUsePlayerProcessSharePreUtil(Context context) {
        super(context, SP_NAME);
    }

    public static OnlyUsePlayerProcessSharePreUtil getInstance(Context context) {
        if (sInstance == null) {
            synchronized (OnlyUsePlayerProcessSharePreUtil.class) {
                if (sInstance == null) {
                    // The application context is kept, not the caller's, so a singleton that lives
                    // as long as the process does not hold on to an activity or service.
                    sInstance = new OnlyUsePlayerProcessSharePreUtil(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void saveInt(String key, int value) {
        // apply returns before the value is on disk; a getInt right after still sees the new
        // value.
        mPreferences.edit().putInt(key, value).apply();
    }

    public void saveString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
