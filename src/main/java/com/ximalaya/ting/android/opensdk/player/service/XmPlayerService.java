/*
 * Runs the play process around one XmPlayListControl and one XmPlayerControl, both made in
 * onCreate. A play request picks an index on the list, tells listeners of the switch and hands the
 * model to the player control. The control's events return through PlayerCallback, which saves
 * progress, updates the media controls and passes each event on to listeners. When a sound
 * completes, the play mode picks the next index and play runs again. Listeners are the static
 * play-process set followed by this instance's set.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.manager.PlayProgressManager;
import com.ximalaya.ting.android.opensdk.player.mediacontrol.IMediaControl;
import com.ximalaya.ting.android.opensdk.player.mediacontrol.MediaControlManagerCompat;
import com.ximalaya.ting.android.opensdk.player.statistic.PlayErrorStatisticManager;
import com.ximalaya.ting.android.opensdk.util.OnPlayErrorRetryUtilForPlayProcess;
import com.ximalaya.ting.android.player.IDomainServerIpCallback;
import com.ximalaya.ting.android.xmlymmkv.util.MMKVUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player service: it holds the play list and the player, plays the list in the chosen play
 * mode, moves on when a sound ends and tells its listeners.
 */
public class XmPlayerService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance, so an
     * older instance's teardown never clears a newer service.
     */
    private static XmPlayerService sPlayerService;
    /** Listeners that live in the player process itself and outlast any one service instance. */
    private static final List<IXmPlayerStatusListener> sPlayProcessListeners = new CopyOnWriteArrayList<>();

    /**
     * A public field, null until onCreate runs.
     */
    public XmPlayerControl mPlayerControl;
    private XmPlayListControl mPlayListControl;
    /**
     * A CopyOnWriteArrayList, so listeners added or removed from other threads never break a loop
     * in progress.
     */
    private final List<IXmPlayerStatusListener> mListeners = new CopyOnWriteArrayList<>();
    private final IBinder mBinder = new PlayerBinder();
    private IMediaControl mMediaControl;
    private MediaSessionCompat mMediaSession;
    private IXmCommonBusinessDispatcher mCommonBusinessDispatcher;

    /** Hands the service to a client bound in the same process. */
    public class PlayerBinder extends Binder {
        public XmPlayerService getService() {
            return XmPlayerService.this;
        }
    }

    public static XmPlayerService getPlayerSrvice() {
        return sPlayerService;
    }

    public static void addPlayerStatusListenerOnPlayProcees(IXmPlayerStatusListener listener) {
        // Checking contains before add keeps one listener from being called twice for each event.
        if (listener != null && !sPlayProcessListeners.contains(listener)) {
            sPlayProcessListeners.add(listener);
        }
    }

    public static void removePlayerStatusListenerOnPlayProcess(IXmPlayerStatusListener listener) {
        sPlayProcessListeners.remove(listener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayListControl = new XmPlayListControl();
        mPlayerControl = new XmPlayerControl(this, new PlayerCallback());
        // The two controls are built before the service is published, so getPlayerSrvice never
        // returns a service without them.
        sPlayerService = this;
        mMediaControl = new MediaControlManagerCompat(this);
        mMediaControl.initMediaControl();
        // The play-process stores (MMKV) come up before the statistics that read them.
        MMKVUtil.initialize(this);
        PlayErrorStatisticManager.getSingleInstance().init(this);
        OnPlayErrorRetryUtilForPlayProcess.register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // release sets the control's state to IDLE without calling onStop, so listeners hear of no
        // stop on teardown.
        mPlayerControl.release();
        mMediaControl.release();
        PlayErrorStatisticManager.getSingleInstance().release();
        OnPlayErrorRetryUtilForPlayProcess.unregister(this);
        // Only this instance's listeners are dropped; the static play-process listeners stay for
        // the next service.
        mListeners.clear();
        if (sPlayerService == this) {
            sPlayerService = null;
        }
        super.onDestroy();
    }

    public XmPlayListControl getPlayListControl() {
        return mPlayListControl;
    }

    public PlayableModel getCurrPlayModel() {
        return mPlayListControl.getCurrentPlayableModel();
    }

    /** Takes the media session the media controls built, once it is there. */
    public void onSessionCreated(MediaSessionCompat session) {
        mMediaSession = session;
    }

    public MediaSessionCompat getMediaSession() {
        return mMediaSession;
    }

    public boolean isPlayingRadio() {
        return getCurrPlayModel() instanceof Radio;
    }

    public String getCurPlayUrl() {
        return mPlayerControl.getCurPlayUrl();
    }

    public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removePlayerStatusListener(IXmPlayerStatusListener listener) {
        mListeners.remove(listener);
    }

    public void setPlayList(List<Track> list, int startIndex) {
        mPlayListControl.setPlayList(list, startIndex);
    }

    public List<Track> getPlayList() {
        return mPlayListControl.getPlayList();
    }

    public void resetPlayList() {
        mPlayerControl.stop();
        mPlayListControl.resetPlayList();
    }

    public XmPlayListControl.PlayMode getPlayMode() {
        return mPlayListControl.getPlayMode();
    }

    public void setPlayMode(XmPlayListControl.PlayMode mode) {
        mPlayListControl.setPlayMode(mode);
    }

    /** Plays the sound at index; returns false, changing nothing, when the index is not in the list. */
    public boolean play(int index) {
        // The model in the player is read before the index moves, so onSoundSwitch gets the old
        // and the new sound. The old one is null when the player holds none.
        PlayableModel last = mPlayerControl.getRealPlayableModelInPlayer();
        if (!mPlayListControl.setCurrIndex(index)) {
            return false;
        }
        PlayableModel cur = mPlayListControl.getCurrentPlayableModel();
        // Listeners hear of the switch before the new sound is loaded, while the old player is
        // still in place.
        for (IXmPlayerStatusListener l : allListeners()) {
            l.onSoundSwitch(last, cur);
        }
        mMediaControl.onSoundSwitch();
        OnPlayErrorRetryUtilForPlayProcess.resetMediaDecodeErrorOnSoundSwitch();
        // play is always true here, so a switch starts playing once the sound is prepared.
        mPlayerControl.init(cur, true);
        return true;
    }

    /** Plays the track from the given url, as a retry on another url does; the track must be in the list. */
    public boolean playTrackInner(String url, Track track, boolean play) {
        // indexOf gives -1 for a track that is not in the list.
        int index = mPlayListControl.getPlayList().indexOf(track);
        if (!mPlayListControl.setCurrIndex(index)) {
            return false;
        }
        // Unlike play, this tells no listener of a switch and does not pick the url through
        // getPlayUrl. An empty url is passed on as given and fails in init with the no-play-url
        // error.
        mPlayerControl.init(track, url, play);
        return true;
    }

    public void registeCommonBusinessListener(IXmCommonBusinessDispatcher dispatcher) {
        mCommonBusinessDispatcher = dispatcher;
    }

    /** The main process's answerer of business questions, or null when it registered none. */
    public IXmCommonBusinessDispatcher getIXmCommonBusinessDispatcher() {
        return mCommonBusinessDispatcher;
    }

    /** The renewer of expired play urls; the main process registers none here. */
    public IDomainServerIpCallback getIDomainServerIpCallback() {
        return null;
    }

    /** A live stream's FLV data, for a client's IXmFlvDataCallback; no client registers one here. */
    public void flvDataOutputCallback(int second, byte[] data) {
    }

    /** Resumes the sound in the player, or starts the current one of the list when the player holds none. */
    public boolean startPlay() {
        PlayableModel cur = mPlayListControl.getCurrentPlayableModel();
        if (cur == null) {
            return false;
        }
        // Resumes only when the player holds this same sound. If it is already playing, that
        // counts as success; otherwise play tries to resume it. After a stop or an error the
        // control's play returns false, so the sound is loaded again through play(index).
        if (cur.equals(mPlayerControl.getRealPlayableModelInPlayer())
                && (mPlayerControl.isPlaying() || mPlayerControl.play())) {
            return true;
        }
        return play(mPlayListControl.getCurrIndex());
    }

    public boolean pausePlay() {
        return mPlayerControl.pause();
    }

    /** isAuto tells a pause the player makes itself from one the user asks for; both pause alike. */
    public boolean pausePlay(boolean isAuto) {
        return pausePlay();
    }

    public boolean stopPlay() {
        return mPlayerControl.stop();
    }

    public boolean playNext() {
        // false here, unlike the true that handleComplete passes, marks the move as asked for
        // rather than made at a sound's end.
        return play(mPlayListControl.getNextIndex(false));
    }

    public boolean playPre() {
        return play(mPlayListControl.getPreIndex(false));
    }

    public Track getNextTrack() {
        // Asks for the same next index that playNext uses, but plays nothing.
        return mPlayListControl.getPlayableModel(mPlayListControl.getNextIndex(false));
    }

    public void seekTo(int ms) {
        mPlayerControl.seekTo(ms);
    }

    public int getPlayCurrPosition() {
        return mPlayerControl.getCurrentPosition();
    }

    public int getDuration() {
        return mPlayerControl.getDuration();
    }

    public boolean isPlaying() {
        return mPlayerControl.isPlaying();
    }

    public int getPlayerStatus() {
        return mPlayerControl.getPlayerState();
    }

    /** A sound played to its end: the play mode picks what follows, and -1 ends the list. */
    public void handleComplete() {
        int next = mPlayListControl.getNextIndex(true);
        if (next >= 0) {
            play(next);
        }
    }

    private PlayProgressManager getProgressManager() {
        return PlayProgressManager.getInstance(this);
    }

    private List<IXmPlayerStatusListener> allListeners() {
        // A new list on each call, so a listener that unregisters during a loop still gets the
        // current event and no loop sees a list being changed.
        List<IXmPlayerStatusListener> all = new CopyOnWriteArrayList<>(sPlayProcessListeners);
        all.addAll(mListeners);
        return all;
    }

    private class PlayerCallback implements XmPlayerControl.IPlayerCallback {
        @Override
        public void onPrepared() {
            // A sound played before resumes at the position PlayProgressManager kept for it.
            PlayableModel cur = mPlayerControl.getRealPlayableModelInPlayer();
            // The history is keyed by getDataId. A sound with no saved position, or one saved at
            // 0, starts from the beginning.
            int pos = cur == null ? -1 : getProgressManager().getSoundHistoryPos(cur.getDataId());
            if (pos > 0) {
                // The seek comes before listeners hear onSoundPrepared and before the prepared
                // listener calls play, so the sound starts at the saved position.
                mPlayerControl.seekTo(pos);
            }
            mMediaControl.onSoundPrepared();
            for (IXmPlayerStatusListener l : allListeners()) {
                l.onSoundPrepared();
            }
        }

        @Override
        public void onStart() {
            OnPlayErrorRetryUtilForPlayProcess.resertPlayErrorSign();
            mMediaControl.startPlay();
            for (IXmPlayerStatusListener l : allListeners()) {
                l.onPlayStart();
            }
        }

        @Override
        public void onPause() {
            // Progress is saved with the flag true on a pause, and with false on the report made
            // once a second.
            getProgressManager().saveProgress(mPlayListControl, mPlayerControl, getPlayCurrPosition(), getDuration(), true);
            mMediaControl.pausePlay();
            for (IXmPlayerStatusListener l : allListeners()) {
                l.onPlayPause();
            }
        }

        @Override
        public void onStop() {
            mMediaControl.stopPlay();
            for (IXmPlayerStatusListener l : allListeners()) {
                l.onPlayStop();
            }
        }

        @Override
        public void onComplete() {
            // Progress is saved and listeners are told before handleComplete starts the next
            // sound, so they see the finished sound still in the player.
            getProgressManager().saveProgressOnComplete(mPlayListControl, mPlayerControl);
            for (IXmPlayerStatusListener l : allListeners()) {
                l.onSoundPlayComplete();
            }
            handleComplete();
        }

        @Override
        public void onError(XmPlayerException e) {
            // A retry on another url or a new start takes the error over; listeners hear of it only when none is made.
            if (OnPlayErrorRetryUtilForPlayProcess.onPlayError(e)) {
                return;
            }
            for (IXmPlayerStatusListener l : allListeners()) {
                l.onError(e);
            }
        }

        @Override
        public void onBufferProgress(int percent) {
            for (IXmPlayerStatusListener l : allListeners()) {
                l.onBufferProgress(percent);
            }
        }

        @Override
        public void onProgress(int currPos, int duration) {
            mMediaControl.updateProcess(currPos);
            getProgressManager().saveProgress(mPlayListControl, mPlayerControl, currPos, duration, false);
            for (IXmPlayerStatusListener l : allListeners()) {
                l.onPlayProgress(currPos, duration);
            }
        }
    }
}
