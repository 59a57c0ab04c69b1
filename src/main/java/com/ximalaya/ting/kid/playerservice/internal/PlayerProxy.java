/*
 * Client-side Player that forwards each call to a RemotePlayer. Every call that can raise
 * RemoteException logs it and falls back to a neutral result instead of propagating it. Besides
 * the plain forwarding, the proxy keeps protected lists of listeners. start() drains every list
 * into the remote once and then empties it. Listeners accepted by tryCommand are kept so that
 * start() can unregister them later.
 */
package com.ximalaya.ting.kid.playerservice.internal;

import android.os.RemoteException;

import com.ximalaya.ting.kid.baseutils.Logger;
import com.ximalaya.ting.kid.baseutils.Preconditions;
import com.ximalaya.ting.kid.playerservice.Player;
import com.ximalaya.ting.kid.playerservice.callback.ActionAvailabilityAdapter;
import com.ximalaya.ting.kid.playerservice.callback.ConfigurationAdapter;
import com.ximalaya.ting.kid.playerservice.callback.EnvAdapter;
import com.ximalaya.ting.kid.playerservice.callback.ErrorListener;
import com.ximalaya.ting.kid.playerservice.callback.PlayerChannelListenerAdapter;
import com.ximalaya.ting.kid.playerservice.callback.ProgressListenerAdapter;
import com.ximalaya.ting.kid.playerservice.callback.TimerListenerAdapter;
import com.ximalaya.ting.kid.playerservice.callback.ValueListenerAdapter;
import com.ximalaya.ting.kid.playerservice.internal.remote2.RemotePlayer;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;
import com.ximalaya.ting.kid.playerservice.model.Snapshot;

import java.util.ArrayList;
import java.util.List;

public class PlayerProxy implements Player {

    private static final String TAG = "";

    /**
     * Pending listener queues; each is emptied by its matching flush method during start(), so a
     * listener is passed to the remote at most once per start().
     */
    protected List<ConfigurationAdapter> pendingBarriers = new ArrayList<>();
    protected List<ErrorListener> callbacks = new ArrayList<>();
    protected List<PlayerChannelListenerAdapter> monitors = new ArrayList<>();
    protected List<ActionAvailabilityAdapter> mediaEvents = new ArrayList<>();
    protected List<ValueListenerAdapter> snapshots = new ArrayList<>();
    protected List<ProgressListenerAdapter> tasks = new ArrayList<>();
    protected List<TimerListenerAdapter> requests = new ArrayList<>();
    protected List<EnvAdapter> commands = new ArrayList<>();

    protected RemotePlayer remote;

    public PlayerProxy(RemotePlayer remote) {
        this.remote = remote;
    }

    @Override
    public Snapshot getSnapshot() {
        // Returns null when the remote call fails, so callers must handle a missing snapshot.
        try {
            return remote.getSnapshot();
        } catch (RemoteException e) {
            Logger.error(TAG, e);
            return null;
        }
    }

    @Override
    public boolean tryCommand(ErrorListener listener) {
        Preconditions.checkThread();
        // Keeps the listener only if the remote accepted it as a monitor. This way start() later
        // unregisters exactly the listeners that were registered, and a false return leaves
        // callbacks unchanged.
        if (remote.registerMonitor(listener)) {
            callbacks.add(listener);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getProgress() {
        try {
            // Reports 0 as the position when the remote call fails.
            return remote.getPosition();
        } catch (RemoteException e) {
            Logger.error(TAG, e);
            return 0;
        }
    }

    @Override
    public Media getCurrentMedia() {
        try {
            // Unwraps the media from the wrapper the remote returns; a RemoteException yields
            // null.
            return remote.getCurrentMedia().getMedia();
        } catch (RemoteException e) {
            Logger.error(TAG, e);
            return null;
        }
    }

    @Override
    public void seekTo(int position) {
        try {
            remote.seekTo(position);
        } catch (RemoteException e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public PlayerState getState() {
        try {
            // Falls back to a fresh PlayerState rather than null, so callers such as
            // BarrierManager can call inWorkLoop on the result without a null check.
            return remote.getState();
        } catch (RemoteException e) {
            Logger.error(TAG, e);
            return new PlayerState();
        }
    }

    @Override
    public void pause() {
        try {
            remote.pause();
        } catch (RemoteException e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public void resume() {
        try {
            // Resuming is sent as setPaused(false), the same remote operation LocalPlayer uses for
            // toggling.
            remote.setPaused(false);
        } catch (RemoteException e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public void stop() {
        try {
            remote.stop();
        } catch (RemoteException e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public void setSchedulingType(SchedulingType type) {
        try {
            // The scheduling type is handed to the remote's skip call.
            remote.skip(type);
        } catch (RemoteException e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public void start() {
        // Passes Preconditions.checkThread first, like tryCommand, because both touch the
        // unsynchronized lists. Each flush loops over its list, hands every entry to the matching
        // remote registration and then clears the list, so a second start() with no new entries
        // does nothing.
        Preconditions.checkThread();
        flushBarriers();
        flushCallbacks();
        flushMonitors();
        flushMediaEvents();
        flushSnapshots();
        flushTasks();
        flushRequests();
        flushCommands();
    }

    private void flushRequests() {
        for (TimerListenerAdapter request : requests) {
            remote.registerFilter(request);
        }
        requests.clear();
    }

    private void flushCommands() {
        for (EnvAdapter task : commands) {
            remote.registerObserver(task);
        }
        commands.clear();
    }

    private void flushTasks() {
        for (ProgressListenerAdapter tracker : tasks) {
            remote.registerTracker(tracker);
        }
        tasks.clear();
    }

    private void flushSnapshots() {
        for (ValueListenerAdapter holder : snapshots) {
            remote.registerHandler(holder);
        }
        snapshots.clear();
    }

    private void flushMediaEvents() {
        for (ActionAvailabilityAdapter adapter : mediaEvents) {
            remote.registerAvailabilityListener(adapter);
        }
        mediaEvents.clear();
    }

    /**
     * Unlike the other flushes, this one unregisters: the listeners tryCommand kept are removed
     * from the remote monitors. BarrierManager.detach relies on this to drop its state listener.
     */
    private void flushCallbacks() {
        for (ErrorListener listener : callbacks) {
            remote.unregisterMonitor(listener);
        }
        callbacks.clear();
    }

    private void flushMonitors() {
        for (PlayerChannelListenerAdapter monitor : monitors) {
            remote.registerReceiver(monitor);
        }
        monitors.clear();
    }

    private void flushBarriers() {
        for (ConfigurationAdapter barrier : pendingBarriers) {
            remote.registerCallback(barrier);
        }
        pendingBarriers.clear();
    }

    @Override
    public void setBarrier(Barrier barrier) {
        try {
            // The barrier is added on the remote side; a RemoteException is only logged.
            remote.addBarrier(barrier);
        } catch (RemoteException e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public void setSource(String source) {
        try {
            // The source string is passed to the remote as a URL to play.
            remote.playUrl(source);
        } catch (RemoteException e) {
            Logger.error(TAG, e);
        }
    }
}
