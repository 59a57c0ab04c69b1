/*
 * Gives PlayerProxy one player type for both ways of reaching the player. createBinderPlayer wraps
 * an IPlayerManager in PlayerServiceProxy, and createLocalPlayer wraps a PlaybackController in
 * PlayerManagerAdapter. Registration calls return a boolean and declare no RemoteException. Reads
 * and commands do declare it, so callers must handle it whichever form they hold.
 */
package com.ximalaya.ting.kid.playerservice.internal.remote2;

import android.os.RemoteException;

import com.ximalaya.ting.kid.playerservice.IPlayerManager;
import com.ximalaya.ting.kid.playerservice.callback.ActionAvailabilityAdapter;
import com.ximalaya.ting.kid.playerservice.callback.ConfigurationAdapter;
import com.ximalaya.ting.kid.playerservice.callback.EnvAdapter;
import com.ximalaya.ting.kid.playerservice.callback.ErrorListener;
import com.ximalaya.ting.kid.playerservice.callback.PlayerChannelListenerAdapter;
import com.ximalaya.ting.kid.playerservice.callback.ProgressListenerAdapter;
import com.ximalaya.ting.kid.playerservice.callback.TimerListenerAdapter;
import com.ximalaya.ting.kid.playerservice.callback.ValueListenerAdapter;
import com.ximalaya.ting.kid.playerservice.internal.MediaWrapper;
import com.ximalaya.ting.kid.playerservice.internal.event.PlayerManagerAdapter;
import com.ximalaya.ting.kid.playerservice.internal.event.PlayerServiceProxy;
import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackController;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;
import com.ximalaya.ting.kid.playerservice.model.Snapshot;

/**
 * The player as a PlayerProxy reaches it: over the service's binder, or in the service's own
 * process straight on the controller.
 */
public interface RemotePlayer {

    /**
     * The given service is passed on to PlayerServiceProxy without any null check here.
     */
    static RemotePlayer createBinderPlayer(IPlayerManager service) {
        return new PlayerServiceProxy(service);
    }

    static RemotePlayer createLocalPlayer(PlaybackController controller) {
        return new PlayerManagerAdapter(controller);
    }

    void destroy();

    Snapshot getSnapshot() throws RemoteException;

    /**
     * Each register method takes one adapter kind, named by its parameter rather than its method
     * name. registerObserver takes EnvAdapter, registerCallback takes ConfigurationAdapter,
     * registerHandler takes ValueListenerAdapter, and registerFilter takes TimerListenerAdapter.
     */
    boolean registerObserver(EnvAdapter adapter);

    boolean registerCallback(ConfigurationAdapter adapter);

    boolean registerAvailabilityListener(ActionAvailabilityAdapter adapter);

    /**
     * ErrorListener is the one kind with an unregister counterpart here.
     */
    boolean registerMonitor(ErrorListener listener);

    boolean unregisterMonitor(ErrorListener listener);

    boolean registerReceiver(PlayerChannelListenerAdapter adapter);

    boolean registerHandler(ValueListenerAdapter adapter);

    boolean registerTracker(ProgressListenerAdapter adapter);

    boolean registerFilter(TimerListenerAdapter adapter);

    void skip(SchedulingType type) throws RemoteException;

    void seekTo(int position) throws RemoteException;

    void setPaused(boolean paused) throws RemoteException;

    /**
     * pause takes no argument here, unlike IPlayerManager.pause(boolean byUser).
     */
    void pause() throws RemoteException;

    void stop() throws RemoteException;

    int getPosition() throws RemoteException;

    MediaWrapper getCurrentMedia() throws RemoteException;

    PlayerState getState() throws RemoteException;

    void addBarrier(Barrier barrier) throws RemoteException;

    /**
     * playUrl takes a bare address string, whereas IPlayerManager takes MediaWrapper objects
     * through insertMedia.
     */
    void playUrl(String url) throws RemoteException;
}
