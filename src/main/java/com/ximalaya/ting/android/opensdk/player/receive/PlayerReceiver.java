/*
 * Maps notification button broadcasts to calls on the running player service, found through
 * XmPlayerService.getPlayerSrvice. A trailing "_MAIN" is cut from the action first, so both forms
 * of each action reach the same case. Play/pause toggles on isPlaying, and close only pauses.
 */
package com.ximalaya.ting.android.opensdk.player.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;

/**
 * Takes the buttons of the player's notification (play/pause, next, previous, close) to the
 * player service. Actions end in "_MAIN" when sent by the main app package.
 */
public class PlayerReceiver extends BroadcastReceiver {
    public static final String ACTION_CONTROL_START_PAUSE = "com.ximalaya.ting.android.ACTION_CONTROL_START_PAUSE";
    public static final String ACTION_CONTROL_PLAY_NEXT = "com.ximalaya.ting.android.ACTION_CONTROL_PLAY_NEXT";
    public static final String ACTION_CONTROL_PLAY_PRE = "com.ximalaya.ting.android.ACTION_CONTROL_PLAY_PRE";
    public static final String ACTION_CLOSE = "com.ximalaya.ting.android.ACTION_CLOSE";

    @Override
    public void onReceive(Context context, Intent intent) {
        XmPlayerService service = XmPlayerService.getPlayerSrvice();
        // A broadcast that arrives while getPlayerSrvice returns null, or that has no action, is
        // dropped.
        if (service == null || intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        // Example: ACTION_CLOSE followed by "_MAIN" becomes ACTION_CLOSE; an action without the
        // suffix is kept as it is.
        if (action.endsWith("_MAIN")) {
            action = action.substring(0, action.length() - "_MAIN".length());
        }
        switch (action) {
            case ACTION_CONTROL_START_PAUSE:
                // Toggles on the service's current state: if it is playing, pause; otherwise
                // start.
                if (service.isPlaying()) {
                    service.pausePlay();
                } else {
                    service.startPlay();
                }
                break;
            case ACTION_CONTROL_PLAY_NEXT:
                service.playNext();
                break;
            case ACTION_CONTROL_PLAY_PRE:
                service.playPre();
                break;
            // Close calls pausePlay, the same call as the pause half of the toggle, not stopPlay.
            case ACTION_CLOSE:
                service.pausePlay();
                break;
            // Any other action is ignored.
            default:
                break;
        }
    }
}
