/*
 * Declares the player that the simple player drives. A source is set with setDataSource, then
 * prepare or prepareAsync, then start, pause, seekTo, stop and release. Results come back through
 * the nested listener interfaces, each of which is handed the player it came from as mp. Positions
 * and durations are long milliseconds here, while seekTo takes an int.
 */
package com.ximalaya.ting.android.opensdk.player.simplePlayer.base;

import android.os.Bundle;

/** A player of one sound source, with the listeners of the platform media player. */
public interface IMediaPlayer {

    long getCurrentPosition();

    String getDataSource();

    long getDuration();

    Bundle getExtra();

    boolean isPlaying();

    /** Whether the last seek landed at the end of the sound. */
    boolean isSeekToTheEnd();

    /** Whether the last seek landed at the start of the sound. */
    boolean isSeekToTheStart();

    void prepareAsync();

    void prepare() throws Exception;

    void start();

    void pause();

    void stop();

    void release();

    void reset();

    void seekTo(int milliseconds);

    /**
     * setDataSource is declared to throw, so callers must handle a source that cannot be set.
     */
    void setDataSource(String source) throws Exception;

    void setExtra(Bundle bundle);

    void setVolume(float leftVolume, float rightVolume);

    void setLooping(boolean isLooping);

    void setSpeed(float speed);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    interface OnBufferingUpdateListener {
        /**
         * percent is the share of the source buffered so far, from 0 to 100.
         */
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    /** Returns true when the error was handled. */
    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }
}
