/*
 * Wraps one IMediaPlayer for a single source and adds what the bare player lacks: a start
 * position, a buffered percent, a player state, a progress frequency and listeners of its own.
 * Because it extends both listener interfaces, one object can be its player's info listener and
 * also be told of status changes.
 */
package com.ximalaya.ting.android.opensdk.player.simplePlayer.service;

import android.os.Bundle;

import com.ximalaya.ting.android.opensdk.player.simplePlayer.base.IMediaPlayer;

/**
 * Plays one source on its own media player and keeps the player's state; it listens to its own
 * player's events, so it is a status listener and an info listener too.
 */
public interface ISimplePlayerService extends ISimplePlayerStatusListener, IMediaPlayer.OnInfoListener {
    IMediaPlayer getMediaPlayer();

    void onCreateService();

    int getBufferedPercent();

    long getCurrentPosition();

    String getDataSource();

    long getDuration();

    int getMediaPlayerState();

    int getStartPosition();

    float getVolume();

    boolean isPlaying();

    void pause();

    /**
     * delay sets how often progress is reported.
     */
    void setProgressFrequency(int delay);

    void reset();

    void seekTo(int mesc);

    void setDataSource(String path);

    void setDataSource(String path, Bundle bundle);

    void setLooping(boolean loop);

    boolean isLooping();

    void setSpeed(float speed);

    void setStartPosition(int startPosition);

    void setVolume(float volume);

    void setVolume(float l, float r);

    void start();

    void stop();

    void addPlayerStatusListener(ISimplePlayerStatusListener listener);

    void removePlayerStatusListener(ISimplePlayerStatusListener listener);
}
