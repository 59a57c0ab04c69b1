/*
 * Wraps one ExoPlayer instance to play a single audio source from a path or URI and to report when
 * it finishes. The constructor builds the player and attaches the listener, play() loads and
 * starts a new media source, and most other methods forward to the player. The listener turns a
 * natural end into a success callback and a player error into a failure callback, both tagged with
 * the current audio ID. A manual-pause flag lets the background and foreground hooks tell a pause
 * made by the app apart from one made by these hooks.
 */
package org.vallefen.lib;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public class VallefenMediaPlayer {
    private static final String TAG = VallefenMediaPlayer.class.getSimpleName();
    private Context mContext;
    private SimpleExoPlayer mPlayer;
    private int mAudioID;
    /**
     * Set by pause() and cleared by resume(). onEnterBackground leaves it untouched, so
     * onEnterForeground resumes only what the background hook stopped, not a deliberate pause.
     */
    private boolean mManualPaused = false;
    private PlayFinishCallback mFinishCallback;
    private Player.EventListener mEventListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.d(TAG, "Player change state to " + playbackState + ", id = " + mAudioID);
            // With repeat mode ALL the player does not reach the ended state, so this success
            // callback normally fires only for non-looping playback.
            if (playbackState == Player.STATE_ENDED) {
                doPlayEnded(true, null);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.d(TAG, "onPlayerError " + error.getMessage());
            doPlayEnded(false, error.getMessage());
        }
    };

    /**
     * The message is null on success and holds the error text on failure.
     */
    public interface PlayFinishCallback {
        void onPlayFinish(int audioID, boolean success, String message);
    }

    public VallefenMediaPlayer(Context context) {
        mContext = context;
        mPlayer = new SimpleExoPlayer.Builder(mContext).build();
        mPlayer.addListener(mEventListener);
    }

    public void play(String filePath) {
        play(filePath, false, 1.0f);
    }

    public void play(String filePath, boolean isLoop, float volume) {
        try {
            Uri uri = Uri.parse(filePath);
            // The TAG string is passed as the user agent for the data source.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext, TAG);
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            mPlayer.setRepeatMode(isLoop ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
            mPlayer.setVolume(volume);
            mPlayer.prepare(mediaSource);
            mPlayer.setPlayWhenReady(true);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "play with error: " + e.getMessage());
        }
    }

    public void setFinishCallback(PlayFinishCallback callback) {
        mFinishCallback = callback;
    }

    public void pause() {
        mPlayer.setPlayWhenReady(false);
        mManualPaused = true;
    }

    public void pauseAll() {
        pause();
    }

    public void resume() {
        mPlayer.setPlayWhenReady(true);
        mManualPaused = false;
    }

    public void resumeAll() {
        resume();
    }

    public void stop() {
        mPlayer.setPlayWhenReady(false);
        // stop(true) resets the player and drops the prepared source, so play() must be called
        // again before resume() can produce sound.
        mPlayer.stop(true);
    }

    public void stopAll() {
        stop();
    }

    public boolean isLoop() {
        return mPlayer.getRepeatMode() == Player.REPEAT_MODE_ALL;
    }

    public void setLoop(boolean isLoop) {
        mPlayer.setRepeatMode(isLoop ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
    }

    public float getVolume() {
        return mPlayer.getVolume();
    }

    public void setVolume(float volume) {
        mPlayer.setVolume(volume);
    }

    public long getCurrentTime() {
        return mPlayer.getCurrentPosition();
    }

    public void setCurrentTime(long position) {
        mPlayer.seekTo(position);
    }

    public long getDuration() {
        return mPlayer.getDuration();
    }

    public int getState() {
        return mPlayer.getPlaybackState();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public boolean isIdle() {
        // Both the idle and the ended state count as idle.
        return mPlayer.getPlaybackState() == Player.STATE_IDLE || mPlayer.getPlaybackState() == Player.STATE_ENDED;
    }

    public int getAudioID() {
        return mAudioID;
    }

    public void setAudioID(int audioID) {
        mAudioID = audioID;
    }

    public void release() {
        if (mPlayer != null) {
            // The listener is detached before the player is released, and the null check on the
            // cleared reference makes a repeated release() do nothing.
            mPlayer.removeListener(mEventListener);
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void onEnterBackground() {
        if (null != mPlayer && mPlayer.isPlaying()) {
            mPlayer.setPlayWhenReady(false);
        }
    }

    public void onEnterForeground() {
        // For example, backgrounding during playback and then returning restarts it, while pause()
        // followed by background and foreground leaves it paused.
        if (!mManualPaused && null != mPlayer && !mPlayer.isPlaying()) {
            resume();
        }
    }

    private void doPlayEnded(boolean success, String message) {
        if (mFinishCallback != null) {
            mFinishCallback.onPlayFinish(mAudioID, success, message);
        }
    }
}
