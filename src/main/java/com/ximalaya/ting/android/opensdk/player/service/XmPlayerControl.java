/*
 * Drives one media player from setup to release as a small state machine. init swaps in a new
 * player from XmMediaPlayerFactory and prepares it asynchronously. play, pause, stop and seekTo
 * act only in the states that allow them, and each change is reported to the IPlayerCallback the
 * service passes in. While the state is STARTED, a main-thread task runs once a second, adds the
 * elapsed wall time to the static played duration and reports the position. Events from a player
 * already replaced are ignored, so only the newest init drives the state.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ximalaya.ting.android.exoplayer.XmExoMediaPlayer;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.player.XMediaplayerImpl;

/**
 * Plays one sound at a time on the player XmMediaPlayerFactory makes, keeps its state and reports
 * it, with the progress once a second while it plays, to the service.
 */
public class XmPlayerControl {
    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_STARTED = 3;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_COMPLETED = 6;
    public static final int STATE_ERROR = 8;
    public static final int STATE_PREPARING = 9;

    /**
     * Milliseconds between progress reports and updates of the played time.
     */
    private static final int PROGRESS_INTERVAL = 1000;

    /** Milliseconds of the current sound played so far, pauses left out. */
    public static long mPlayedDuration;

    interface IPlayerCallback {
        void onPrepared();

        void onStart();

        void onPause();

        void onStop();

        void onComplete();

        void onError(XmPlayerException e);

        void onBufferProgress(int percent);

        void onProgress(int currPos, int duration);
    }

    /**
     * Bound to the main looper, so the progress task and its onProgress calls run on the main
     * thread whichever thread calls play.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final IPlayerCallback mCallback;
    private XMediaplayerImpl mPlayer;
    private PlayableModel mModel;
    private String mPlayUrl;
    private int mState = STATE_IDLE;
    private boolean mPlayWhenPrepared;
    /**
     * Wall time of the last addition to mPlayedDuration. play resets it, so time spent paused or
     * stopped is never counted.
     */
    private long mLastTick;

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            // A task that slipped past removeCallbacks after a pause or release stops here without
            // reporting.
            if (mState != STATE_STARTED || mPlayer == null) {
                return;
            }
            long now = System.currentTimeMillis();
            // Adds the real time since the last tick, not a flat second: with mLastTick at 5000
            // and now at 6020, 1020 ms is added, so handler delays lose no played time.
            mPlayedDuration += now - mLastTick;
            mLastTick = now;
            mCallback.onProgress(getCurrentPosition(), getDuration());
            // The task re-posts itself, so reports go on until stopProgress removes it or the
            // state leaves STARTED.
            mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    XmPlayerControl(Context context, IPlayerCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    /** The url a track plays from: a downloaded file first, then its urls from best to plainest. */
    public static String getPlayUrl(PlayableModel model) {
        // Only a Track carries urls here. A Radio or any other model gives null, which init turns
        // into an error.
        if (!(model instanceof Track)) {
            return null;
        }
        Track track = (Track) model;
        String[] urls = {track.getDownloadedSaveFilePath(), track.getDownloadUrl(), track.getPlayUrl64(),
                track.getPlayUrl32(), track.getPlayUrl64M4a(), track.getPlayUrl24M4a()};
        // The first non-empty entry wins. A track with no saved file and no download url, but with
        // both the 64 and 32 urls, plays from the 64 one.
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        return null;
    }

    /** Loads the model and starts it once prepared when play is true; a model with no url fails with what 612. */
    public void init(PlayableModel model, boolean play) {
        init(model, getPlayUrl(model), play);
    }

    /** Loads the model from the given url. */
    public void init(PlayableModel model, String url, boolean play) {
        // The old progress task is stopped and the old player released before any field of the new
        // model is set.
        stopProgress();
        releasePlayer();
        mModel = model;
        // The played-time counter starts over on every init, even a retry of the same track on
        // another url.
        mPlayedDuration = 0;
        mPlayWhenPrepared = play;
        mPlayUrl = url;
        // With no url, mPlayer stays null after releasePlayer, so play, seekTo and the getters do
        // nothing until the next init.
        if (TextUtils.isEmpty(mPlayUrl)) {
            mState = STATE_ERROR;
            mCallback.onError(new XmPlayerException(612, 0, "no play url"));
            return;
        }
        mPlayer = XmMediaPlayerFactory.getMediaPlayer(mContext);
        // A replaced player is released by a message of its own, so its late events are dropped.
        mPlayer.setOnPreparedListener(mp -> {
            if (mp != mPlayer) {
                return;
            }
            mState = STATE_PREPARED;
            mCallback.onPrepared();
            // play or pause may have changed this flag during preparation, so the latest request
            // decides whether the sound starts.
            if (mPlayWhenPrepared) {
                play();
            }
        });
        mPlayer.setOnCompletionListener(mp -> {
            if (mp != mPlayer) {
                return;
            }
            stopProgress();
            mState = STATE_COMPLETED;
            mCallback.onComplete();
        });
        mPlayer.setOnErrorListener((mp, what, extra, msg) -> {
            if (mp != mPlayer) {
                return true;
            }
            stopProgress();
            mState = STATE_ERROR;
            mCallback.onError(new XmPlayerException(what, extra, msg));
            return true;
        });
        mPlayer.setOnBufferingUpdateListener((mp, percent) -> mCallback.onBufferProgress(percent));
        try {
            mPlayer.setDataSource(mPlayUrl);
            // While PREPARING, play and pause only set mPlayWhenPrepared, and getDuration and
            // getCurrentPosition return 0.
            mState = STATE_PREPARING;
            mPlayer.prepareAsync();
        } catch (Exception e) {
            mState = STATE_ERROR;
            // A failure of setDataSource or prepareAsync becomes an error with what -1.
            // String.valueOf turns a null message into the text "null".
            mCallback.onError(new XmPlayerException(-1, 0, String.valueOf(e.getMessage())));
        }
    }

    /** Starts or resumes; while still preparing it only asks to start once prepared. */
    public boolean play() {
        if (mPlayer == null) {
            return false;
        }
        // A play request during preparation only records the wish; the prepared listener then
        // calls play again.
        if (mState == STATE_PREPARING) {
            mPlayWhenPrepared = true;
            return true;
        }
        // STOPPED, ERROR and IDLE fall through to false. After stop the player is already null, so
        // that case returns false above.
        if (mState == STATE_PREPARED || mState == STATE_PAUSED || mState == STATE_COMPLETED) {
            mPlayer.start();
            mState = STATE_STARTED;
            mLastTick = System.currentTimeMillis();
            mCallback.onStart();
            // Removing the task before posting keeps one progress task, even when play is called
            // twice in a row.
            mHandler.removeCallbacks(mProgressTask);
            mHandler.postDelayed(mProgressTask, PROGRESS_INTERVAL);
            return true;
        }
        return false;
    }

    public boolean pause() {
        // A pause during preparation cancels a pending start but leaves the state PREPARING.
        if (mState == STATE_PREPARING) {
            mPlayWhenPrepared = false;
            return true;
        }
        if (mState != STATE_STARTED) {
            return false;
        }
        mPlayer.pause();
        // stopProgress runs while the state is still STARTED, so the time since the last tick is
        // counted before the state changes.
        stopProgress();
        mState = STATE_PAUSED;
        mCallback.onPause();
        return true;
    }

    public boolean stop() {
        // After stop, mPlayer is null, so a second stop returns false and onStop is reported only
        // once.
        if (mPlayer == null || mState == STATE_IDLE || mState == STATE_STOPPED) {
            return false;
        }
        stopProgress();
        releasePlayer();
        mState = STATE_STOPPED;
        mCallback.onStop();
        return true;
    }

    public void seekTo(int ms) {
        // Seeks made while PREPARING are dropped. The state is PREPARED before onPrepared is
        // called, so the service's seek to a saved position there takes effect.
        if (mPlayer != null && (mState == STATE_STARTED || mState == STATE_PAUSED
                || mState == STATE_PREPARED || mState == STATE_COMPLETED)) {
            mPlayer.seekTo(ms);
        }
    }

    public int getDuration() {
        if (mPlayer != null && mState != STATE_PREPARING && mState != STATE_ERROR && mState != STATE_IDLE) {
            return mPlayer.getDuration();
        }
        return 0;
    }

    public int getCurrentPosition() {
        if (mPlayer != null && mState != STATE_PREPARING && mState != STATE_ERROR && mState != STATE_IDLE) {
            return mPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getPlayerState() {
        return mState;
    }

    public boolean isPlaying() {
        return mState == STATE_STARTED;
    }

    public PlayableModel getRealPlayableModelInPlayer() {
        return mModel;
    }

    public String getCurPlayUrl() {
        return mPlayUrl;
    }

    /** The ExoPlayer one plays ts streams, unlike the device's native player. */
    public boolean isExoPlayer() {
        return mPlayer instanceof XmExoMediaPlayer;
    }

    public void release() {
        stopProgress();
        releasePlayer();
        mModel = null;
        mState = STATE_IDLE;
    }

    private void stopProgress() {
        // Time since the last tick is added only when the sound was running. From any other state
        // this call only cancels the task.
        if (mState == STATE_STARTED) {
            mPlayedDuration += System.currentTimeMillis() - mLastTick;
        }
        mHandler.removeCallbacks(mProgressTask);
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            // Clearing the field makes the listeners' mp != mPlayer check drop any late event from
            // the released player.
            mPlayer = null;
        }
    }
}
