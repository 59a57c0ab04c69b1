package org.vallefen.lib;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.w;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.x;

public class VallefenMediaPlayer {
    private static final String TAG = VallefenMediaPlayer.class.getSimpleName();
    private Context mContext;
    private SimpleExoPlayer mPlayer;
    private int mAudioID;
    /**
     * Set by pause() and cleared by resume(); onEnterForeground resumes only while it is false.
     */
    private boolean mManualPaused = false;
    private PlayFinishCallback mFinishCallback;
    private x.a_2 mEventListener = new x.a_2() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.d(TAG, "Player change state to " + playbackState + ", id = " + mAudioID);
            // 4 is the ended playback state
            if (playbackState == 4) {
                // A normal ending reports success with a null message, unlike onPlayerError, which
                // reports failure with the error text.
                doPlayEnded(true, null);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.d(TAG, "onPlayerError " + error.getMessage());
            doPlayEnded(false, error.getMessage());
        }
    };

    public interface PlayFinishCallback {
        void onPlayFinish(int audioID, boolean success, String message);
    }

    public VallefenMediaPlayer(Context context) {
        mContext = context;
        mPlayer = new SimpleExoPlayer.Builder(mContext).a();
        mPlayer.a(mEventListener);
    }

    public void play(String filePath) {
        play(filePath, false, 1.0f);
    }

    /**
     * Any exception here is logged and swallowed, so a bad path neither throws nor triggers the
     * finish callback.
     */
    public void play(String filePath, boolean isLoop, float volume) {
        try {
            Uri uri = Uri.parse(filePath);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext, TAG);
            w mediaSource = new w.a_2(dataSourceFactory).b(uri);
            // A true loop flag maps to 2 and false to 0; setLoop uses the same mapping and isLoop
            // checks for 2.
            mPlayer.a(isLoop ? 2 : 0);
            mPlayer.a(volume);
            mPlayer.a(mediaSource);
            mPlayer.b(true);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "play with error: " + e.getMessage());
        }
    }

    public void setFinishCallback(PlayFinishCallback callback) {
        mFinishCallback = callback;
    }

    public void pause() {
        mPlayer.b(false);
        mManualPaused = true;
    }

    public void pauseAll() {
        pause();
    }

    public void resume() {
        mPlayer.b(true);
        mManualPaused = false;
    }

    public void resumeAll() {
        resume();
    }

    public void stop() {
        mPlayer.b(false);
        mPlayer.a(true);
    }

    public void stopAll() {
        stop();
    }

    public boolean isLoop() {
        return mPlayer.l() == 2;
    }

    public void setLoop(boolean isLoop) {
        mPlayer.a(isLoop ? 2 : 0);
    }

    public float getVolume() {
        return mPlayer.f();
    }

    public void setVolume(float volume) {
        mPlayer.a(volume);
    }

    public long getCurrentTime() {
        return mPlayer.q();
    }

    public void setCurrentTime(long position) {
        mPlayer.a(position);
    }

    public long getDuration() {
        return mPlayer.p();
    }

    public int getState() {
        return mPlayer.g();
    }

    public boolean isPlaying() {
        return mPlayer.a();
    }

    public boolean isIdle() {
        // Both state 1 and the ended state 4 count as idle.
        return mPlayer.g() == 1 || mPlayer.g() == 4;
    }

    public int getAudioID() {
        return mAudioID;
    }

    public void setAudioID(int audioID) {
        mAudioID = audioID;
    }

    /**
     * After the first call mPlayer is null, so calling this again does nothing.
     */
    public void release() {
        if (mPlayer != null) {
            mPlayer.b(mEventListener);
            mPlayer.x();
            mPlayer = null;
        }
    }

    /**
     * The null check lets this hook run after release() without touching the player.
     */
    public void onEnterBackground() {
        if (null != mPlayer && mPlayer.a()) {
            pause();
        }
    }

    public void onEnterForeground() {
        // Skipped after an explicit pause(), or after release(), so audio the caller paused stays
        // paused.
        if (!mManualPaused && null != mPlayer && !mPlayer.a()) {
            resume();
        }
    }

    /**
     * With no callback set, play endings and errors go unreported.
     */
    private void doPlayEnded(boolean success, String message) {
        if (mFinishCallback != null) {
            mFinishCallback.onPlayFinish(mAudioID, success, message);
        }
    }
}
