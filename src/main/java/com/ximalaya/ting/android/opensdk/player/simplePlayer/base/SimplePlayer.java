/*
 * Adapts Android's MediaPlayer to the IMediaPlayer interface. Most calls pass straight through to
 * an inner MediaPlayer subclass. This class adds the data source string, an extras bundle, and
 * flags that record whether the last seek landed at the start or end. Registering a listener
 * stores it and installs one shared adapter on the MediaPlayer, which relays each native callback
 * with this wrapper as the player argument.
 */
package com.ximalaya.ting.android.opensdk.player.simplePlayer.base;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class SimplePlayer implements IMediaPlayer {

    private static final String TAG = "SimplePlayer";

    /**
     * Compared with whole milliseconds, so a seek counts as the end only when the target is at or
     * past the duration, and as the start only when it is zero or negative.
     */
    private double THRESHOLD = 0.5;

    private String mSource;

    private MediaPlayer mMediaPlayer = new MediaPlayerProxy();

    private Bundle mExtra;
    private boolean isSeekToTheEnd = false;
    private boolean isSeekToTheStart = false;

    @Override
    public long getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public String getDataSource() {
        return mSource;
    }

    @Override
    public long getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public Bundle getExtra() {
        // Created on first use and again after setExtra(null), so this never returns null.
        if (mExtra == null) {
            mExtra = new Bundle();
        }
        return mExtra;
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public boolean isSeekToTheEnd() {
        return isSeekToTheEnd;
    }

    @Override
    public boolean isSeekToTheStart() {
        return isSeekToTheStart;
    }

    @Override
    public void prepareAsync() {
        mMediaPlayer.prepareAsync();
    }

    @Override
    public void prepare() throws Exception {
        mMediaPlayer.prepare();
    }

    @Override
    public void start() {
        // The seek flags are cleared only after start succeeds; an exception from start is printed
        // and swallowed, leaving the flags as they were.
        try{
            mMediaPlayer.start();
            isSeekToTheEnd=false;
            isSeekToTheStart=false;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
    }

    @Override
    public void stop() {
        mMediaPlayer.stop();
    }

    @Override
    public void release() {
        mMediaPlayer.release();
    }

    @Override
    public void reset() {
        // Clears the bundle in place, which also empties a bundle that a caller passed to
        // setExtra.
        getExtra().clear();
        mMediaPlayer.reset();
    }

    @Override
    public void seekTo(int milliseconds) {
        mMediaPlayer.seekTo(milliseconds);
        // Example: with duration 60000, a seek to 60000 gives 0, below 0.5, so the end flag is
        // set; a seek to 59999 gives 1 and clears it.
        if (getDuration()-milliseconds<THRESHOLD) {
            isSeekToTheEnd=true;
        } else {
            isSeekToTheEnd=false;
        }
        if (milliseconds<THRESHOLD) {
            isSeekToTheStart=true;
        } else {
            isSeekToTheStart=false;

        }
        Log.w(TAG, "seekTo: " + milliseconds);
    }

    @Override
    public void setDataSource(String source) throws Exception {
        // The source string is stored before MediaPlayer.setDataSource runs, so it changes even if
        // that call throws.
        mSource = source;
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setDataSource(source);
    }

    @Override
    public void setExtra(Bundle bundle) {
        this.mExtra = bundle;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setLooping(boolean isLooping) {
        mMediaPlayer.setLooping(isLooping);
    }

    /**
     * Android M 及以上支持
     *
     * @param speed
     */
    @Override
    public void setSpeed(float speed) {
        // Below Android M this does nothing and the playback speed stays as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(speed));
        }
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener) {
        // Each listener setter stores the wrapper-level listener and points the matching
        // MediaPlayer callback at the shared adapter; the adapter reads the field when the event
        // fires, so storing null silences that event.
        mOnBufferingUpdateListener = onBufferingUpdateListener;
        mMediaPlayer.setOnBufferingUpdateListener(getListenerAdapter());
    }
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

    @Override
    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        mOnCompletionListener = onCompletionListener;
        mMediaPlayer.setOnCompletionListener(getListenerAdapter());
    }
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;

    @Override
    public void setOnErrorListener(OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
        mMediaPlayer.setOnErrorListener(getListenerAdapter());
    }
    private IMediaPlayer.OnErrorListener mOnErrorListener;

    @Override
    public void setOnInfoListener(OnInfoListener onInfoListener) {
        mOnInfoListener = onInfoListener;
        mMediaPlayer.setOnInfoListener(getListenerAdapter());
    }
    private IMediaPlayer.OnInfoListener mOnInfoListener;

    @Override
    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        mOnPreparedListener = onPreparedListener;
        mMediaPlayer.setOnPreparedListener(getListenerAdapter());
    }
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;


    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener) {
        mOnSeekCompleteListener = onSeekCompleteListener;
        mMediaPlayer.setOnSeekCompleteListener(getListenerAdapter());
    }
    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;


    private ListenerAdapter mListenerAdapter;

    /**
     * Lazily creates the single adapter used for all six MediaPlayer callback registrations.
     */
    private ListenerAdapter getListenerAdapter() {
        if (mListenerAdapter == null) {
            synchronized (this) {
                if (mListenerAdapter == null) {
                    mListenerAdapter = new ListenerAdapter();
                }
            }
        }
        return mListenerAdapter;
    }

    /**
     * Forwards each MediaPlayer callback to the stored IMediaPlayer listener, passing
     * SimplePlayer.this rather than the raw MediaPlayer, and does nothing when that listener is
     * null.
     */
    private class ListenerAdapter implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(SimplePlayer.this, i);
            }
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(SimplePlayer.this);
            }
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
            // With no error listener this returns false, which MediaPlayer treats as unhandled and
            // follows with its completion callback.
            return mOnErrorListener != null && mOnErrorListener.onError(SimplePlayer.this, i, i1);
        }

        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
            return mOnInfoListener != null && mOnInfoListener.onInfo(SimplePlayer.this, i, i1);
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(SimplePlayer.this);
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer) {
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(SimplePlayer.this);
            }
        }
    }

    /**
     * MediaPlayer subclass used as the inner player; its finalize only adds a log line after the
     * base finalizer runs.
     */
    static class MediaPlayerProxy extends MediaPlayer {

        @Override
        protected void finalize() {
            super.finalize();
            Log.w(TAG, "finalize: ---- MediaPlayerProxy finalize ");
        }

        /**
         * 修复调用isPlaying方法的时候可能出现MediaPlayer#isPlaying not in a valid state.
         */
        @Override
        public boolean isPlaying() {
            // Any Throwable raised by the base check, not only the invalid-state error, is
            // reported as not playing, so callers can poll in any player state.
            try {
                return super.isPlaying();
            } catch (Throwable throwable) {
                return false;
            }
        }
    }

}
