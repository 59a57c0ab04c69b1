/*
 * Declares a mixer of several simple players. Each source lives in its own ISimplePlayerService,
 * made, found and released under a double key, and most calls take that key to act on one player.
 * The key-less start, pause, stop and isMixPlaying act on the whole mix. As an audio-focus
 * listener it also requests and gives up focus for the mix and records a focus loss.
 */
package com.ximalaya.ting.android.opensdk.player.simplePlayer.mixplay;

import android.content.Context;
import android.media.AudioManager;

import com.ximalaya.ting.android.opensdk.player.service.IMixPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.service.ISimplePlayerService;

import java.util.List;
import java.util.Map;

/**
 * Plays several sources together, each on its own simple player service under a numeric key, and
 * holds the audio focus for the mix.
 */
public interface IMixPlayerService extends AudioManager.OnAudioFocusChangeListener {
    void onCreateService(Context context);

    void onDestroy();

    void savePlayInfo();

    void clearPlayInfo();

    ISimplePlayerService getPlayerService(double key);

    ISimplePlayerService createPlayerService(double key);

    void releasePlayerService(double key);

    void setMixPlayerConfig(Map para);

    void addPlayerStatusListener(IMixPlayerStatusListener listener);

    void removePlayerStatusListener(IMixPlayerStatusListener listener);

    void setAudioFocusLoss(boolean loss);

    void requestAudioFocus();

    void abandonAudioFocus();

    void setDataSource(double key, String path);

    void setDataSource(double key, Map<String, Object> mapInfo);

    Map<String, Object> getDataSourceInfo(double key);

    void setVolume(double key, float leftVolume, float rightVolume);

    void setLooper(double key, boolean isLoop);

    void setSpeed(double key, float speed);

    void start(double key);

    void pause(double key);

    /**
     * Takes a delay in milliseconds rather than a key, so it acts on the whole mix.
     */
    void stopDelay(long milsLong);

    void seekTo(double key, int seek);

    void stop(double key);

    void setStartPosition(double key, int pos);

    long getCurPosition(double key);

    long getDuration(double key);

    /**
     * The keys of the players that the mix holds.
     */
    List<Double> getAllPlayerKeys();

    String getPlaySource(double key);

    int getMixCurPositon();

    Map<String, Long> getDelayMillsInfo();

    MixTrack getPlaySource();

    boolean isPlaying(double key);

    float getVolume();

    void pause();

    void pause(boolean notify);

    void start();

    void stop();

    boolean isMixPlaying();
}
