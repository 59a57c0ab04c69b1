/*
 * Handles ACTION_MEDIA_BUTTON broadcasts by reading the KeyEvent extra and acting only on key
 * down, so the down and up events of one press lead to a single call. Play/pause and the headset
 * hook toggle on isPlaying. The play, pause, stop, next and previous keys each map to the matching
 * service call.
 */
package com.ximalaya.ting.android.opensdk.player.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;

/** Takes the media buttons of headsets and other devices to the player service, on key down. */
public class WireControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other broadcasts that reach this receiver are ignored.
        if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        XmPlayerService service = XmPlayerService.getPlayerSrvice();
        // Up events are dropped here, and so is every key while no player service exists.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || service == null) {
            return;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            // A single-button headset sends KEYCODE_HEADSETHOOK, so that button toggles like the
            // play/pause key.
            case KeyEvent.KEYCODE_HEADSETHOOK:
                if (service.isPlaying()) {
                    service.pausePlay();
                } else {
                    service.startPlay();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                service.startPlay();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                service.pausePlay();
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                service.stopPlay();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                service.playNext();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                service.playPre();
                break;
            default:
                break;
        }
    }
}
