/*
 * Callbacks of a simple player service, one per playback event; most pass the url of the source
 * they concern, while the buffering-stop, buffer-progress, play-progress and seek callbacks pass
 * none.
 */
package com.ximalaya.ting.android.opensdk.player.simplePlayer.service;

/** What a simple player service reports while it plays a source. */
public interface ISimplePlayerStatusListener {
    void onSoundPrepared(String url);

    void onPlayStart(String url);

    void onPlayPause(String url);

    void onPlayStop(String url);

    void onPlayComplete(String url);

    void onBufferingStart(String url);

    void onBufferingStop();

    void onBufferProgress(int progress);

    void onPlayProgress(int currPos, int duration);

    void onSeekComplete();

    /** Returns true when the error was handled. */
    boolean onError(int what, String msg);
}
