/*
 * Requests audio focus when the player starts setting a source, resuming or scheduling, and turns
 * the system's focus changes into player barriers. Focus callbacks are posted to a handler on the
 * player looper. There they clear the pending-request flag, set or remove barriers and update the
 * gained flag. Listeners hear only real changes of that flag, plus its current value when they
 * register. onStart hands the state listener to the player; onStop drops all listeners and
 * abandons focus.
 */
package com.ximalaya.ting.kid.playerservice.internal.remote;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.baseutils.Preconditions;
import com.ximalaya.ting.kid.playerservice.callback.ErrorListener;
import com.ximalaya.ting.kid.playerservice.internal.PlayerComponents;
import com.ximalaya.ting.kid.playerservice.internal.event.PlayerManagerAdapter;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;

import java.util.HashSet;
import java.util.Set;

/**
 * Manages audio focus and notifies listeners when it changes.
 */
class AudioFocusController extends LifecycleComponent {

    private AudioManager.OnAudioFocusChangeListener focusChangeListener;
    private Handler handler;
    private AudioManager audioManager;

    /**
     * While focus is held or a request is in flight, state changes start no new request, so a run
     * of qualifying states requests focus once.
     */
    private ErrorListener playerListener = new ErrorListener() {
        @Override
        public void onPlayerStateChanged(PlayerState state) {
            if (focusGained || requestingFocus) {
                Logger2.info(tag, "ignore player state.");
                return;
            }
            if (state.isSettingSource() || state.isResuming() || state.isScheduling()) {
                requestFocus();
            }
        }
    };

    /**
     * Interface to listen to audio focus change.
     */
    public interface FocusListener {
        void onFocusChanged(boolean gained);
    }

    private boolean focusGained = false;
    private boolean requestingFocus = false;

    private Set<FocusListener> focusListeners = new HashSet<>();

    public AudioFocusController(PlayerManagerAdapter playerContext) {
        super(playerContext);
        // System callbacks are re-posted rather than handled inline, so the flags and barriers
        // change on the player looper.
        focusChangeListener = focusChange -> postFocusChange(focusChange);
        handler = new Handler(PlayerComponents.getLooper());
        audioManager = (AudioManager) PlayerComponents.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private void postFocusChange(int focusChange) {
        handler.post(() -> dispatchFocus(focusChange));
    }

    private void dispatchFocus(int focusChange) {
        handleFocusChange(focusChange);
    }

    private void handleFocusChange(int focusChange) {
        Logger2.info(tag, "OnAudioFocusChange:" + focusChange);
        // Any callback ends the pending request, so after a loss the next qualifying player state
        // can request focus again.
        requestingFocus = false;
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            setFocusGained(false);
            // Permanent loss sets a barrier with no resume flag, unlike the transient case below.
            player.setBarrier(Barrier.obtainBuilder().
                    setType("BARRIER_AUDIO_FOCUS_LOSS").
                    build());
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            setFocusGained(false);
            // Transient loss and ducking are treated alike: the barrier asks to resume when it
            // breaks, with a resume TTL of 300.
            player.setBarrier(Barrier.obtainBuilder().
                    setType("BARRIER_AUDIO_FOCUS_LOSS_TRANSIENT").
                    setResumeOnBreak(true).
                    setResumeTtl(300).
                    build());
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            setFocusGained(true);
            // Both barrier types are removed on gain, whichever loss set them.
            player.removeBarrier("BARRIER_AUDIO_FOCUS_LOSS_TRANSIENT");
            player.removeBarrier("BARRIER_AUDIO_FOCUS_LOSS");
        }
    }

    private void setFocusGained(boolean gained) {
        // Equal values return early, so listeners never hear the same gain or loss twice in a row.
        if (this.focusGained == gained) {
            return;
        }
        this.focusGained = gained;
        for (FocusListener focusListener : focusListeners) {
            focusListener.onFocusChanged(this.focusGained);
        }
    }

    @Override
    protected void onStart() {
        player.tryCommand(playerListener);
    }

    @Override
    protected void onStop() {
        focusListeners.clear();
        // Abandoning with the same listener instance that was passed to requestAudioFocus releases
        // this controller's request.
        audioManager.abandonAudioFocus(focusChangeListener);
    }

    public void addFocusListener(FocusListener focusListener) {
        Preconditions.checkMainThread(new Object[]{});
        focusListeners.add(focusListener);
        // A new listener gets the current value at once instead of waiting for the next change.
        focusListener.onFocusChanged(this.focusGained);
    }

    public void removeFocusListener(FocusListener focusListener) {
        Preconditions.checkMainThread(new Object[]{});
        focusListeners.remove(focusListener);
    }

    private void requestFocus() {
        Logger2.info(tag, "requesting audio focus...");
        // Set before the call because a granted request is handled inline, and handleFocusChange
        // clears this flag again.
        requestingFocus = true;
        int focusGranted = audioManager.requestAudioFocus(focusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (focusGranted == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Granted right away, apply the gain directly.
            handleFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        } else {
            // Denied: no callback follows, so a later state change must request again.
            requestingFocus = false;
        }
    }
}
