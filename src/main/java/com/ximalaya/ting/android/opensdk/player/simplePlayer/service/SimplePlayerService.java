/*
 * Wraps one IMediaPlayer in a state machine of integer codes held in mState, and builds and
 * prepares a new player asynchronously on each fresh start. External calls such as start, pause,
 * seekTo and stop change the state and store deferred values: the start position, a seek made
 * while preparing, or a volume set while no player exists. onSoundPrepared and the resume branch
 * of start apply those values later. The service adds itself as a status listener of the proxy it
 * installs on every new player, so its prepared, seek, info and error hooks follow that player. A
 * main-looper handler polls the position and reports it, and it treats a run of samples near the
 * end as completion.
 */
package com.ximalaya.ting.android.opensdk.player.simplePlayer.service;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.AudioUtils;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.SimplePlayerListenerProxy;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.base.IMediaPlayer;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.base.SimpleMediaPlayerFactory;

public class SimplePlayerService implements ISimplePlayerService {
    private static final String TAG = "SimplePlayerService";
    private IMediaPlayer mMediaPlayer;
    private int mBufferedPrescent;
    /**
     * Set only while onSeekComplete calls start, so that start resumes the existing player instead
     * of rebuilding it.
     */
    private boolean mResumePlayAfterSeekCompleted;
    private String mPlayUrl;
    /**
     * Holds the last positive duration that getDuration saw, not the playback position. reset,
     * stop and realStart clear it to 0.
     */
    private long mCurrentPosition;
    private int mStartPosition;
    private int mState = 0;
    /**
     * Saved by pause and read by the resume branch of start, so that a pause made while buffering
     * (4) resumes back into buffering.
     */
    private int mStateBeforePause = 0;
    private boolean mLooping;
    /**
     * Set when pause arrives while the state is 1 (preparing). While it is set, onError skips its
     * cleanup.
     */
    private boolean mPreparingToPause;
    private boolean mPausedByOutside;
    private boolean mPaused;
    /**
     * Seek target requested while preparing. onSoundPrepared applies it only when it is above 0,
     * and a fresh start sets it to -1 to drop it.
     */
    private int mLastSeekPosition;
    private Context mContext;
    private ProgressHandler mHandler;
    private static final int EVENT_PROGRESS_UPDATE = 0;
    /**
     * Static, so setProgressFrequency changes the tick interval for every instance. checkLastCount
     * also uses it as the near-end distance.
     */
    private static int PROGRESS_MSG_DELAY = 1000;
    /**
     * URL given to the current player. start compares it with mPlayUrl to decide whether the
     * existing player can be reused.
     */
    private String mPreparingUrl;
    private SimplePlayerListenerProxy mListenerProxy;
    /**
     * Count of consecutive progress ticks that land near the end of the track. Once it passes 10,
     * the tick reports completion.
     */
    private int mLastCount = 0;

    private SimplePlayerService(Context context) {
        mContext = context.getApplicationContext();
    }

    public static ISimplePlayerService createService(Context context) {
        return new SimplePlayerService(context);
    }

    @Override
    public IMediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * Must run before the other methods. pause, start and stop use mListenerProxy and mHandler
     * without null checks. The proxy is created first so that the addPlayerStatusListener call,
     * which null-checks it, actually registers this service.
     */
    @Override
    public void onCreateService() {
        if (mListenerProxy == null) {
            mListenerProxy = new SimplePlayerListenerProxy(this);
        }
        addPlayerStatusListener(this);
        mHandler = new ProgressHandler(Looper.getMainLooper());
        mLooping = false;
    }

    private void setState(int state) {
        mState = state;
    }

    /**
     * reset releases any previous player first. The new player gets the proxy as every listener
     * and the current looping flag, and the state goes back to 0.
     */
    private IMediaPlayer createMediaPlayer() {
        reset();
        IMediaPlayer mediaPlayer = SimpleMediaPlayerFactory.INS.createPlayer(mContext, SimpleMediaPlayerFactory.PlayerType.MEDIA_TYPE_DEFAULT);

        registMediaPlayerListener(mediaPlayer);

        mediaPlayer.setLooping(mLooping);
        setState(0);
        return mediaPlayer;
    }

    private void registMediaPlayerListener(IMediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnBufferingUpdateListener(mListenerProxy);
            mediaPlayer.setOnPreparedListener(mListenerProxy);
            mediaPlayer.setOnInfoListener(mListenerProxy);
            mediaPlayer.setOnCompletionListener(mListenerProxy);
            mediaPlayer.setOnErrorListener(mListenerProxy);
            mediaPlayer.setOnSeekCompleteListener(mListenerProxy);
        }
    }

    @Override
    public int getBufferedPercent() {
        return mBufferedPrescent;
    }


    @Override
    public long getCurrentPosition() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0L;
    }

    @Override
    public String getDataSource() {
        return mPlayUrl;
    }

    /**
     * A duration of 0 or less from the player returns the cached value instead. For example, after
     * 180000 it still returns 180000. The cache goes back to 0 only through reset or a fresh
     * start.
     */
    @Override
    public long getDuration() {
        if (mMediaPlayer != null) {
            long duration = mMediaPlayer.getDuration();
            if (duration > 0) {
                mCurrentPosition = duration;
            }
            return mCurrentPosition;
        }
        return 0L;
    }

    @Override
    public int getMediaPlayerState() {
        return mState;
    }

    @Override
    public int getStartPosition() {
        return mStartPosition;
    }

    /**
     * Reports the system music volume through the XmPlayerService context, or 1 when that service
     * is absent. It does not report the values passed to setVolume.
     */
    @Override
    public float getVolume() {
        float volume = 1;
        if (XmPlayerService.getPlayerSrvice() == null) {
            return volume;
        }
        volume = AudioUtils.getMusicVolume(XmPlayerService.getPlayerSrvice().getApplicationContext());
        return volume;
    }

    @Override
    public boolean isPlaying() {
        return (mMediaPlayer != null && mMediaPlayer.isPlaying());
    }

    public boolean isPaused() {
        return mPaused;
    }

    public boolean isPreparing() {
        return mState == 1;
    }

    /**
     * With the default 1000 ms interval, this becomes true after 11 straight ticks that are each
     * within 1000 ms of the duration.
     */
    private boolean checkLastPosition() {
        return mLastCount > 10;
    }

    /**
     * The player is paused if one exists, and errors are only logged. The state still becomes 6
     * and listeners are notified even with no player. The previous state is kept so that start can
     * restore it.
     */
    @Override
    public void pause() {
        Log.i("111", "pause: begin -- url " + mPreparingUrl);
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.pause();
                mPaused = true;
            } catch (Throwable t) {
                Log.e(TAG, "pause: " + t.getMessage());
            }
        }
        if (mState == 1) {
            mPreparingToPause = true;
        } else {
            mPreparingToPause = false;
        }
        mStateBeforePause = mState;
        setState(6);
        mListenerProxy.notifyPause(getDataSource());
        Log.i(TAG, "pause: end -- url " + mPreparingUrl);
    }

    @Override
    public void setProgressFrequency(int delay) {
        PROGRESS_MSG_DELAY = delay;
    }

    /**
     * Releases the player and clears the pause flags, the start position and the cached duration.
     * mPlayUrl, mPreparingUrl, mLastSeekPosition, the looping flag and any pending volume are
     * kept. Pending progress ticks are not removed.
     */
    @Override
    public void reset() {
        Log.i(TAG, "reset: begin -- url " + getDataSource());
        mStartPosition = 0;
        mCurrentPosition = 0;
        mPausedByOutside = false;
        setState(0);
        mPreparingToPause = false;
        mPaused = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        Log.i(TAG, "reset: end -- url " + getDataSource());
    }

    /**
     * While preparing, the target is only stored for onSoundPrepared. Otherwise the seek goes to
     * the player and the state becomes 9, which onSeekComplete then resolves. With no player and
     * no preparing, the call does nothing.
     */
    @Override
    public void seekTo(int mesc) {
        if (mState == 1) {
            mLastSeekPosition = mesc;
        } else if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(mesc);
            setState(9);
        }
    }

    @Override
    public void setDataSource(String path) {
        setDataSource(path, new Bundle());
    }

    @Override
    public void setDataSource(String path, Bundle bundle) {
        // Only records the path, and the bundle is ignored. Nothing loads until start.
        mPlayUrl = path;
    }

    @Override
    public void setLooping(boolean loop) {
        mLooping = loop;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(loop);
        }
    }

    @Override
    public boolean isLooping() {
        return mLooping;
    }

    @Override
    public void setSpeed(float speed) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSpeed(speed);
        }
    }

    /**
     * Volume stored by setVolume when no player exists. It is applied and cleared just before the
     * player starts, either in onSoundPrepared or in the resume branch of start.
     */
    private Double left = null;
    private Double right = null;

    @Override
    public void setStartPosition(int startPosition) {
        Log.i(TAG, "setStartPosition: " + startPosition);
        mStartPosition = startPosition;
    }

    @Override
    public void setVolume(float volume) {
        setVolume(volume, volume);
    }

    @Override
    public void setVolume(float l, float r) {
        Log.i(TAG, "setVolume: l " + l + " r " + r);
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(l, r);
        } else {
            left = Double.valueOf(l);
            right = Double.valueOf(r);
        }
    }

    /**
     * Has four outcomes. An empty URL does nothing. If the same URL is already preparing on a live
     * player, it also does nothing, because the prepared callback will start it. If paused or
     * resuming after a seek with the same URL and a live player, it resumes without preparing
     * again. Anything else rebuilds the player and prepares it from scratch.
     */
    @Override
    public void start() {
        Log.i(TAG, "start: begin url " + getDataSource());
        mPausedByOutside = false;
        mPreparingToPause = false;
        if (TextUtils.isEmpty(mPlayUrl)) {
            // nothing to play
        } else if (isPreparing()
                && mMediaPlayer != null
                && TextUtils.equals(mPlayUrl, mPreparingUrl)) {
            Log.w(TAG, "start: play the same url " + mPreparingUrl);
            //do nothing
        } else if ((isPaused() || mResumePlayAfterSeekCompleted)
                && !TextUtils.isEmpty(mPlayUrl)
                && mMediaPlayer != null
                && TextUtils.equals(mPlayUrl, mPreparingUrl)) {
            Log.w(TAG, "start: resume play after seek complete");

            //恢复播放
            mListenerProxy.notifyStart(mPlayUrl);
            if (left != null && right != null) {
                setVolume(left.floatValue(), right.floatValue());
                left = null;
                right = null;
            }
            mMediaPlayer.start();
            if (mStateBeforePause == 4) {
                setState(4);
                mStateBeforePause = 0;
            } else {
                setState(3);
            }

            sendProgressUpdateMsg();
            if (mPaused) {
                mPaused = false;
            }
        } else {
            // Setting -1 makes the check for a value above 0 in onSoundPrepared skip any stale
            // seek.
            mLastSeekPosition = -1;
            realStart();
        }
        Log.i(TAG, "start: end url " + getDataSource());
    }

    /**
     * The state becomes 1 before prepareAsync, so any seek or pause during preparation is deferred
     * or flagged. If setting the data source fails, the outer catch sets state 11 and reports the
     * error.
     */
    private void realStart() {
        mCurrentPosition = 0;
        mMediaPlayer = createMediaPlayer();
        setState(1);
        String preparingUrl = mPlayUrl;
        mPreparingUrl = preparingUrl;
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setDataSource(preparingUrl);
                if (Build.VERSION.SDK_INT == 19) {
                    try {
                        mMediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        mListenerProxy.notifyError(-1, e.getMessage());
                    }
                } else {
                    mMediaPlayer.prepareAsync();
                }
            } catch (Exception e) {
                e.printStackTrace();
                setState(11);
                mListenerProxy.notifyError(-1, e.getMessage());
            }
        }
    }

    @Override
    public void stop() {
        Log.i(TAG, "stop: stop start");
        mCurrentPosition = 0;
        mLastSeekPosition = 0;
        mPausedByOutside = false;
        mPaused = false;
        removeProgressUpdateMsg();
        reset();
        // Runs after reset because reset sets the state to 0.
        setState(7);
        mListenerProxy.notifyStop(getDataSource());
        Log.i(TAG, "stop: stop end");
    }

    /**
     * Called from onSoundPrepared after the state becomes 2, so canSeek passes there. The player
     * seeks, and the state becomes 9 until the caller overwrites it.
     */
    private void seekToInner(int pos) {
        mLastSeekPosition = pos;
        if (canSeek() && mMediaPlayer != null) {
            setState(9);
            mMediaPlayer.seekTo(pos);
        } else if (mState == 1
                && mMediaPlayer != null) {
            Log.i(TAG, "seekToInner: state is preparing");
        } else {
            mListenerProxy.notifyError(-1, "seekToInner error");
        }
    }

    private boolean canSeek() {
        return mState != 1
                && mState != 11
                && mState != 7
                && mState != 0;
    }

    /**
     * The state is read at entry. Preparation continues only from 1, 3, 4 or 5, and any other
     * state, such as 6 after a pause or 7 after a stop, stops playback. A start position larger
     * than the duration is clamped: 90000 against 60000 seeks to 60000. The start position is used
     * once and cleared, but mLastSeekPosition is kept.
     */
    @Override
    public void onSoundPrepared(String url) {
        mPaused = false;
        // state when the prepared callback arrived
        int state = mState;
        if (state != 1
                && state != 3
                && state != 5
                && state != 4) {
            Log.i(TAG, "onPrepared: onPrepared stop");
            stop();
            return;
        }
        setState(2);
        if (mStartPosition > 0) {
            long duration = getDuration();
            int startPosition = mStartPosition > duration ? (int) duration : mStartPosition;
            seekToInner(startPosition);
            mStartPosition = 0;
        } else if (mLastSeekPosition > 0) {
            long duration = getDuration();
            int lastSeekPosition = mLastSeekPosition > duration ? (int) duration : mLastSeekPosition;
            seekToInner(lastSeekPosition);
        }

        if (mMediaPlayer != null) {
            if (mListenerProxy != null) {
                mListenerProxy.notifyStart(getDataSource());
            }
            if (left != null && right != null) {
                setVolume(left.floatValue(), right.floatValue());
                left = null;
                right = null;
            }
            mMediaPlayer.start();
            setState(3);
            sendProgressUpdateMsg();
        }
        if (state == 6) {
            stop();
        }
    }

    @Override
    public void onPlayStart(String url) {

    }

    @Override
    public void onPlayStop(String url) {
        setState(7);
        mPreparingToPause = false;
        mPausedByOutside = false;
    }

    private void removeProgressUpdateMsg() {
        // Drops every pending tick so that at most one is queued at a time.
        mHandler.removeMessages(EVENT_PROGRESS_UPDATE);
    }

    private void sendProgressUpdateMsg() {
        mHandler.sendEmptyMessageDelayed(EVENT_PROGRESS_UPDATE, PROGRESS_MSG_DELAY);
    }

    @Override
    public void onPlayPause(String url) {

    }

    @Override
    public void onPlayComplete(String url) {
        mPaused = false;
        mPreparingToPause = false;
        // Also cancels the progress ticks, so polling stops at the natural end.
        setState(8);
        removeProgressUpdateMsg();
    }

    @Override
    public void onBufferingStart(String url) {

    }

    @Override
    public void onBufferingStop() {

    }

    @Override
    public void onBufferProgress(int progress) {
        mBufferedPrescent = progress;
    }

    /**
     * Removes the pending tick before posting a new one, so only one stays queued. Once the player
     * stops reporting that it is playing, this path stops rescheduling.
     */
    @Override
    public void onPlayProgress(int currPos, int duration) {
        removeProgressUpdateMsg();
        if (isPlaying()) {
            sendProgressUpdateMsg();
        }
    }

    class ProgressHandler extends Handler {
        public ProgressHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == EVENT_PROGRESS_UPDATE) {
                handleProgressUpdate();
            }
        }

        private boolean checkLastCount(int duration, int cur) {
            return duration > 0 && Math.abs(duration - cur) < PROGRESS_MSG_DELAY ;
        }

        /**
         * With no player or a state other than 3, it only reschedules, so polling continues
         * through buffering and seeking. For example, with the default 1000 ms, a 60000 ms track
         * whose position stays at 59500 counts each tick (500 < 1000). On the 11th tick it resets
         * the player and reports completion through the proxy instead of reporting progress.
         */
        private void handleProgressUpdate() {
            if (getMediaPlayer() == null
                    || getMediaPlayerState() != 3) {
                sendProgressUpdateMsg();
                return;
            }
            int duration = (int) getDuration();
            int curPosition = (int) getCurrentPosition();
            if (!mLooping && checkLastCount(duration, curPosition)) {
                Log.d(TAG, "handleProgressUpdate: checkLastCount ==> mLastCount = mLastCount + 1;");
                mLastCount = mLastCount + 1;
            } else {
                mLastCount = 0;
            }
            if (!checkLastPosition()) {
                mListenerProxy.notifyProgress(curPosition, duration);
            } else {
                if (getMediaPlayerState() == 3) {
                    reset();
                }

                mListenerProxy.onCompletion(getMediaPlayer());
                mLastCount = 0;
            }
        }
    }

    /**
     * From state 9, a player that is not playing is restarted through start, with
     * mResumePlayAfterSeekCompleted set so that start takes its resume branch. The state then
     * becomes 3, or 11 if anything throws. In other states, playing leads to 3 and paused leads to
     * 6. Any other case except preparing leads to 10.
     */
    @Override
    public void onSeekComplete() {
        if (mState == 9) {
            try {
                if (!isPlaying()) {
                    mResumePlayAfterSeekCompleted = true;
                    start();
                    mResumePlayAfterSeekCompleted = false;
                }
                mPreparingToPause = false;
                setState(3);
            } catch (Throwable t) {
                setState(11);
            }
        } else if (isPlaying()) {
            setState(3);
        } else if (isPaused()) {
            if (mState == 1) {
                mPreparingToPause = true;
            } else {
                mPreparingToPause = false;
            }
            setState(6);
        } else if (mState != 1) {
            setState(10);
        }
        Log.w(TAG, "onSeekComplete: " + mState);
    }

    /**
     * If pause arrived while preparing, the error is ignored and the state is kept. Otherwise the
     * pause flags are cleared, the pending seek and the ticks are dropped, and the state becomes
     * 11. Always returns false.
     */
    @Override
    public boolean onError(int i, String msg) {
        if (!mPreparingToPause) {
            mLastSeekPosition = 0;
            mPaused = false;
            mPausedByOutside = false;
            removeProgressUpdateMsg();
            setState(11);
            mPreparingToPause = false;
            Log.e(TAG, "onError: i: " + i + " msg: " + msg);
        }
        return false;
    }

    @Override
    public void addPlayerStatusListener(ISimplePlayerStatusListener listener) {
        if (mListenerProxy != null) {
            mListenerProxy.addPlayerStatusListenr(listener);
        }
    }

    @Override
    public void removePlayerStatusListener(ISimplePlayerStatusListener listener) {
        if (mListenerProxy != null) {
            mListenerProxy.removePlayerStatusListener(listener);
        }
    }

    /**
     * 701 and 702 are the Android MediaPlayer codes for buffering start and end. When not paused,
     * 701 moves to 4 and notifies. 702 notifies and moves to 5 only when paused, and otherwise
     * returns to 3. Always returns true.
     */
    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        switch (what) {
            case 701:
                if (!isPaused()) {
                    setState(4);
                    mListenerProxy.notifyBufferStart(getDataSource());
                }
                mPreparingToPause = false;
                break;
            case 702:
                if (isPaused()) {
                    setState(5);
                    mStateBeforePause = 0;
                    mListenerProxy.notifyBufferStop(getDataSource());
                } else {
                    setState(3);
                }
                mPreparingToPause = false;
                break;
        }
        return true;
    }

}
