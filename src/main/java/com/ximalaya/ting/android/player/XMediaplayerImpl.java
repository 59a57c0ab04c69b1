/*
 * Engine-neutral player contract: the service sets a source, prepares, controls playback and tunes
 * output through these calls, and hears back through the XMediaPlayer listeners registered by the
 * setters.
 */
package com.ximalaya.ting.android.player;

import com.ximalaya.ting.android.player.model.HttpConfig;

import java.io.FileDescriptor;
import java.util.Map;

/**
 * An audio player: the operations the player service drives, whatever engine plays the sound.
 */
public interface XMediaplayerImpl {
    int getPlayState();

    /**
     * One of the XMediaplayerJNI.AudioType kinds, telling plain files, M3U8, HLS and FLV sources
     * apart.
     */
    XMediaplayerJNI.AudioType getAudioType();

    /**
     * Takes an open descriptor together with a play url.
     */
    void setDataSource(FileDescriptor fileDescriptor, String playUrl);

    void setDataSource(String url);

    void setPreBufferUrl(String preBufferUrl);

    int getCurrentPosition();

    int getDuration();

    boolean isPlaying();

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    /**
     * Position in milliseconds, the same unit OnPositionChangeListener reports.
     */
    void seekTo(int msec);

    void setDownloadBufferSize(long size);

    void setHeadsOfReq(Map<String, String> headers);

    void setAudioStreamType(int streamType);

    void setStayAwake(boolean stayAwake);

    void setTempo(float tempo);

    /**
     * Left and right channels are set separately.
     */
    void setVolume(float leftVolume, float rightVolume);

    void setProxy(HttpConfig httpConfig);

    void removeProxy();

    boolean isUseSystemPlayer();

    void setEnableSoundBalance(boolean enable);

    float getDownloadSpeed();

    String getPlayUrl();

    void setOnBufferingUpdateListener(XMediaPlayer.OnBufferingUpdateListener l);

    void setOnCompletionListener(XMediaPlayer.OnCompletionListener l);

    void setOnErrorListener(XMediaPlayer.OnErrorListener l);

    void setOnInfoListener(XMediaPlayer.OnInfoListener l);

    void setOnPreparedListener(XMediaPlayer.OnPreparedListener l);

    void setOnSeekCompleteListener(XMediaPlayer.OnSeekCompleteListener l);

    void setOnPositionChangeListener(XMediaPlayer.OnPositionChangeListener l);

    void setOnPlayDataOutputListener(XMediaPlayer.OnPlayDataOutputListener l);
}
