/*
 * Splits mix events in two: the whole mix's start, pause, stop, completion, progress and errors,
 * and the status and completion of each source, named by a double key.
 */
package com.ximalaya.ting.android.opensdk.player.service;

/** What the mix player reports: the mix as a whole and each keyed source in it. */
public interface IMixPlayerStatusListener {
    void onMixStart();

    void onMixPause();

    void onMixStop();

    void onMixComplete();

    void onMixStatusChanged(double key, boolean isPlay, String playerStatus, long position);

    void onMixSoundComplete(double key);

    void onMixProgressUpdate(int percent);

    void onMixError(String msg, int what, String source);
}
