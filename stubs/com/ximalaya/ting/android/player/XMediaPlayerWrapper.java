// Stand-in for the device player XMediaPlayerWrapper (the maker's native XmPlayer, which the JVM lacks): it plays nothing, preparing reports the player missing.
package com.ximalaya.ting.android.player;

import android.content.Context;

import com.ximalaya.ting.android.player.model.HttpConfig;

import java.io.FileDescriptor;
import java.util.Map;

public class XMediaPlayerWrapper implements XMediaplayerImpl {
    private final boolean useSystemPlayer;
    private String playUrl;
    private XMediaPlayer.OnErrorListener errorListener;

    public XMediaPlayerWrapper(Context context, boolean isOnlineSource, boolean useSystemPlayer) {
        this.useSystemPlayer = useSystemPlayer;
    }

    @Override
    public int getPlayState() {
        return 0;
    }

    @Override
    public XMediaplayerJNI.AudioType getAudioType() {
        return XMediaplayerJNI.AudioType.NORMAL_FILE;
    }

    @Override
    public void setDataSource(FileDescriptor fileDescriptor, String playUrl) {
        // The descriptor is ignored here and only the URL is kept, where the device player reads
        // the audio from the descriptor.
        setDataSource(playUrl);
    }

    @Override
    public void setDataSource(String url) {
        playUrl = url;
    }

    @Override
    public void setPreBufferUrl(String preBufferUrl) {
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void prepareAsync() {
        if (errorListener != null) {
            // Runs on the caller's thread before prepareAsync returns, unlike the native player,
            // which reports errors from its background preparation. A listener set after this call
            // never hears it.
            errorListener.onError(this, -1, 0, "native XmPlayer missing");
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void release() {
    }

    /**
     * Dropped here, so getCurrentPosition stays 0, where the device player moves to msec.
     */
    @Override
    public void seekTo(int msec) {
    }

    @Override
    public void setDownloadBufferSize(long size) {
    }

    @Override
    public void setHeadsOfReq(Map<String, String> headers) {
    }

    @Override
    public void setAudioStreamType(int streamType) {
    }

    @Override
    public void setStayAwake(boolean stayAwake) {
    }

    @Override
    public void setTempo(float tempo) {
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    @Override
    public void setProxy(HttpConfig httpConfig) {
    }

    @Override
    public void removeProxy() {
    }

    @Override
    public boolean isUseSystemPlayer() {
        return useSystemPlayer;
    }

    @Override
    public void setEnableSoundBalance(boolean enable) {
    }

    @Override
    public float getDownloadSpeed() {
        return 0;
    }

    @Override
    public String getPlayUrl() {
        return playUrl;
    }

    @Override
    public void setOnBufferingUpdateListener(XMediaPlayer.OnBufferingUpdateListener l) {
    }

    @Override
    public void setOnCompletionListener(XMediaPlayer.OnCompletionListener l) {
    }

    @Override
    public void setOnErrorListener(XMediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    @Override
    public void setOnInfoListener(XMediaPlayer.OnInfoListener l) {
    }

    /**
     * Dropped, so onPrepared never fires, while the device player calls it once preparation ends.
     * The same holds for the completion, info and buffering listeners.
     */
    @Override
    public void setOnPreparedListener(XMediaPlayer.OnPreparedListener l) {
    }

    @Override
    public void setOnSeekCompleteListener(XMediaPlayer.OnSeekCompleteListener l) {
    }

    @Override
    public void setOnPositionChangeListener(XMediaPlayer.OnPositionChangeListener l) {
    }

    @Override
    public void setOnPlayDataOutputListener(XMediaPlayer.OnPlayDataOutputListener l) {
    }
}
