/*
 * Defines the in-process playback callbacks: state changes, sound preparation and switching,
 * buffering, progress and errors, with onError the only one that returns a value.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;

/** What the player reports while it plays a list. */
public interface IXmPlayerStatusListener {
    void onPlayStart();

    void onPlayPause();

    void onPlayStop();

    void onSoundPlayComplete();

    void onSoundPrepared();

    void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel);

    void onBufferingStart();

    void onBufferingStop();

    void onBufferProgress(int percent);

    void onPlayProgress(int currPos, int duration);

    /** Returns true when the error was handled. */
    boolean onError(XmPlayerException exception);
}
