/*
 * Forwards media button broadcasts to the session last passed to setSession. It uses the androidx
 * helper, which turns the intent's key event into session transport callbacks.
 */
package com.ximalaya.ting.kid.playerservice.internal.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.ximalaya.ting.kid.baseutils.Logger2;

/**
 * Used to receive media button events.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    private static final String TAG = "MediaButtonReceiver";
    private static MediaSessionCompat mediaSession;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.info(TAG, "onReceive:" + intent);
        MediaSessionCompat session = mediaSession;
        // Button presses are dropped while no session has been set.
        if (session == null) {
            return;
        }
        // The helper's returned key event is only logged here.
        KeyEvent keyEvent = androidx.media.session.MediaButtonReceiver.handleIntent(session, intent);
        Logger2.info(TAG, "event:" + keyEvent);
    }

    public static void setSession(MediaSessionCompat session) {
        mediaSession = session;
    }

}
