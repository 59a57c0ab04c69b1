/*
 * Abstracts the playback engine behind the player. The caller configures stream type, surface,
 * data source, volume, speed and progress interval, then drives the engine with prepare, play,
 * pause, seekTo, reset and release. The engine reports back through Listener: preparation,
 * progress, pause, stop, completion, errors, video size and buffering. Callback2 is set separately
 * and declares no methods.
 */
package com.ximalaya.ting.kid.playerservice.component;

import android.view.Surface;

public interface PlaybackControl {

    void setCallback(Callback2 callback);

    void setListener(Listener listener);

    void setStreamType(int streamType);

    void setSurface(Surface surface);

    void setDataSource(String dataSource);

    void prepare();

    void seekTo(int mInt);

    void play();

    void pause();

    void setVolume(float v);

    void release();

    void reset();

    void setProgressInterval(int intervalMs);

    void setPlaybackSpeed(float speed);


    /**
     * Empty marker type; callers pass implementations without any required methods.
     */
    interface Callback2 {

    }

    /**
     * What the engine reports back; positions and durations in milliseconds.
     */
    interface Listener {

        void onPreparing();

        void onPrepared();

        void onProgress(int position, int duration);

        void onPaused();

        void onStopped();

        void onError(Throwable error);

        void onComplete();

        void onVideoSizeChanged(int width, int height);

        void onBufferingStart();

        void onBufferingEnd();

        void onBufferingProgress(int percent);
    }

}
