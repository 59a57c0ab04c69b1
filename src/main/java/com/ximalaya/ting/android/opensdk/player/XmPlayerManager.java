/*
 * Every call goes through service(), which takes a running service or starts a single bind. attach
 * then re-adds remembered listeners and replays queued actions in order. Queued lambdas read
 * mService when they run, not when they were queued. Only getInstance is synchronized; mPending,
 * mBinding and mService have no locking and depend on being called from one thread.
 */
package com.ximalaya.ting.android.opensdk.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's handle on the player service. It binds the service on first use; calls made before
 * the service is there wait and run, in order, once it is; queries answer empty until then.
 */
public class XmPlayerManager {

    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a partly built
     * instance.
     */
    private static volatile XmPlayerManager sInstance;

    private final Context mContext;
    private XmPlayerService mService;
    /**
     * True while a bind request is out, so repeated calls do not bind twice. If bindService
     * returns false it stays false, and the next call tries again.
     */
    private boolean mBinding;
    /**
     * Copy-on-write, so attach can iterate the list while listeners are added or removed without a
     * ConcurrentModificationException.
     */
    private final List<IXmPlayerStatusListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Actions queued while no service exists; attach drains them in insertion order.
     */
    private final List<Runnable> mPending = new ArrayList<>();

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Cleared before the binder check, so a binder of another type still lets a later call
            // bind again.
            mBinding = false;
            if (binder instanceof XmPlayerService.PlayerBinder) {
                attach(((XmPlayerService.PlayerBinder) binder).getService());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped. Listeners stay in mListeners, and the next service()
            // call looks for or binds a service again, re-adding them in attach.
            mService = null;
        }
    };

    private XmPlayerManager(Context context) {
        // The application context outlives any activity passed in, so the singleton keeps no
        // activity alive; the given context is kept only when getApplicationContext returns null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first call's context is used; contexts passed later are ignored.
     */
    public static XmPlayerManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (XmPlayerManager.class) {
                if (sInstance == null) {
                    sInstance = new XmPlayerManager(context);
                }
            }
        }
        return sInstance;
    }

    /** The service, once there; a service already running in this process is taken without binding. */
    private XmPlayerService service() {
        if (mService == null) {
            // A service already running is attached at once, which skips the bind and its
            // asynchronous callback.
            XmPlayerService running = XmPlayerService.getPlayerSrvice();
            if (running != null) {
                attach(running);
            } else if (!mBinding) {
                mBinding = mContext.bindService(new Intent(mContext, XmPlayerService.class), mConnection,
                        Context.BIND_AUTO_CREATE);
            }
        }
        return mService;
    }

    private void attach(XmPlayerService service) {
        // Set before the replay, because each queued lambda dereferences mService.
        mService = service;
        for (IXmPlayerStatusListener l : mListeners) {
            service.addPlayerStatusListener(l);
        }
        // Copies and clears the queue before running it, so the list is never changed while it is
        // being walked.
        List<Runnable> pending = new ArrayList<>(mPending);
        mPending.clear();
        for (Runnable r : pending) {
            r.run();
        }
    }

    /**
     * Calling service() here also starts the bind, so the first call that gets queued is the one
     * that triggers the connection.
     */
    private void runOrQueue(Runnable action) {
        if (service() != null) {
            action.run();
        } else {
            mPending.add(action);
        }
    }

    public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        // Null and duplicate listeners are ignored, so the service never receives the same
        // listener twice from here.
        if (listener == null || mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
        XmPlayerService s = service();
        if (s != null) {
            s.addPlayerStatusListener(listener);
        }
    }

    public void removePlayerStatusListener(IXmPlayerStatusListener listener) {
        mListeners.remove(listener);
        // Uses the field rather than service(), so removing a listener never starts a bind.
        if (mService != null) {
            mService.removePlayerStatusListener(listener);
        }
    }

    public void setPlayList(CommonTrackList<? extends Track> trackList, int startIndex) {
        // Copies the tracks now, so changes the caller makes to its list before a queued call runs
        // do not reach the service.
        final List<Track> tracks = trackList == null || trackList.getTracks() == null
                ? new ArrayList<Track>() : new ArrayList<Track>(trackList.getTracks());
        runOrQueue(() -> mService.setPlayList(tracks, startIndex));
    }

    public List<Track> getPlayList() {
        XmPlayerService s = service();
        // Queries are never queued: until a service is attached they answer at once with an empty
        // list, null, list mode, false or 0, though the call does start the bind.
        return s != null ? s.getPlayList() : Collections.<Track>emptyList();
    }

    public void clearPlayList() {
        runOrQueue(() -> mService.resetPlayList());
    }

    public PlayableModel getCurrSound() {
        XmPlayerService s = service();
        return s != null ? s.getCurrPlayModel() : null;
    }

    public Track getNextTrack() {
        XmPlayerService s = service();
        return s != null ? s.getNextTrack() : null;
    }

    public XmPlayListControl.PlayMode getPlayMode() {
        XmPlayerService s = service();
        return s != null ? s.getPlayMode() : XmPlayListControl.PlayMode.PLAY_MODEL_LIST;
    }

    public void setPlayMode(XmPlayListControl.PlayMode mode) {
        runOrQueue(() -> mService.setPlayMode(mode));
    }

    public void play() {
        runOrQueue(() -> mService.startPlay());
    }

    public void play(int index) {
        runOrQueue(() -> mService.play(index));
    }

    public void pause() {
        runOrQueue(() -> mService.pausePlay());
    }

    public void stop() {
        runOrQueue(() -> mService.stopPlay());
    }

    public void playNext() {
        runOrQueue(() -> mService.playNext());
    }

    public void playPre() {
        runOrQueue(() -> mService.playPre());
    }

    /** Seeks to a share (0 to 1) of the sound's length. */
    public void seekToByPercent(float percent) {
        // The duration is read when the action runs; for example, 0.5 on a duration of 120000
        // seeks to 60000, with the cast truncating toward zero.
        runOrQueue(() -> mService.seekTo((int) (mService.getDuration() * percent)));
    }

    public boolean isPlaying() {
        XmPlayerService s = service();
        return s != null && s.isPlaying();
    }

    public int getDuration() {
        XmPlayerService s = service();
        return s != null ? s.getDuration() : 0;
    }

    public int getPlayerStatus() {
        XmPlayerService s = service();
        return s != null ? s.getPlayerStatus() : 0;
    }
}
