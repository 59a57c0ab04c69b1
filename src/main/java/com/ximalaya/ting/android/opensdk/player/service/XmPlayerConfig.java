/*
 * Reads two player switches from a private SharedPreferences file through one instance shared by
 * the whole process. A key that was never written reads as true, so both switches start on.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import android.content.Context;
import android.content.SharedPreferences;

/** Settings of the player, kept in the player's preferences: both default to on. */
public class XmPlayerConfig {
    private static final String SP_NAME = "xm_player_config";
    private static final String KEY_BREAKPOINT_RESUME = "breakpoint_resume";
    private static final String KEY_SHOW_MEDIA_SESSION_BG_VIEW = "show_media_session_bg_view";

    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile XmPlayerConfig sInstance;
    private final SharedPreferences mPreferences;

    private XmPlayerConfig(Context context) {
        mPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static XmPlayerConfig getInstance(Context context) {
        if (sInstance == null) {
            synchronized (XmPlayerConfig.class) {
                if (sInstance == null) {
                    // The application context is kept so the instance holds no Activity alive.
                    // Only the first caller's context is used; later calls get the same instance.
                    sInstance = new XmPlayerConfig(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /** Whether a sound resumes where it was left. */
    public boolean isBreakpointResume() {
        return mPreferences.getBoolean(KEY_BREAKPOINT_RESUME, true);
    }

    /** Whether the lock screen shows the sound's cover behind the media controls. */
    public boolean isShowMediaSessionBgView() {
        return mPreferences.getBoolean(KEY_SHOW_MEDIA_SESSION_BG_VIEW, true);
    }
}
