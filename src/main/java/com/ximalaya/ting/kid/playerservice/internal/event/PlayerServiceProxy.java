/*
 * Client side of the remote player. Control calls and state queries go straight to the
 * IPlayerManager service, and listener registrations go to a PlayerEventDispatcher built on the
 * same service. playUrl joins the two paths: it registers an internal monitor and inserts a url
 * media, and each later state change drives that media one step further until it plays. Remote
 * failures reach callers as RemoteException, except inside the monitor, which logs them.
 */
package com.ximalaya.ting.kid.playerservice.internal.event;

import android.os.RemoteException;

import com.ximalaya.ting.kid.baseutils.Logger2;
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
import com.ximalaya.ting.kid.playerservice.internal.remote2.RemotePlayer;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;
import com.ximalaya.ting.kid.playerservice.model.Snapshot;
import com.ximalaya.ting.kid.playerservice.model.UrlMedia;

public class PlayerServiceProxy implements RemotePlayer {

    private IPlayerManager service;
    private PlayerEventDispatcher delegate;

    public PlayerServiceProxy(IPlayerManager service) {
        this.service = service;
        // The dispatcher shares this service, so callbacks and direct calls reach the same player.
        this.delegate = new PlayerEventDispatcher(service);
    }

    @Override
    public void destroy() {
        // This delegates to the dispatcher's release, and nothing else is done when the proxy
        // is destroyed.
        delegate.release();
    }

    @Override
    public Snapshot getSnapshot() throws RemoteException {
        return service.getSnapshot();
    }

    @Override
    public boolean registerObserver(EnvAdapter observer) {
        return delegate.registerObserver(observer);
    }

    @Override
    public boolean registerCallback(ConfigurationAdapter callback) {
        return delegate.registerCallback(callback);
    }

    @Override
    public boolean registerAvailabilityListener(ActionAvailabilityAdapter callback) {
        return delegate.registerAvailabilityListener(callback);
    }

    @Override
    public boolean registerMonitor(ErrorListener listener) {
        return delegate.registerMonitor(listener);
    }

    @Override
    public boolean unregisterMonitor(ErrorListener listener) {
        return delegate.unregisterMonitor(listener);
    }

    @Override
    public boolean registerReceiver(PlayerChannelListenerAdapter adapter) {
        return delegate.registerReceiver(adapter);
    }

    @Override
    public boolean registerHandler(ValueListenerAdapter adapter) {
        return delegate.registerHandler(adapter);
    }

    @Override
    public boolean registerTracker(ProgressListenerAdapter adapter) {
        return delegate.registerTracker(adapter);
    }

    @Override
    public boolean registerFilter(TimerListenerAdapter filter) {
        return delegate.registerFilter(filter);
    }

    @Override
    public void skip(SchedulingType type) throws RemoteException {
        // skip only sets the scheduling type on the service; no other call is made here.
        service.setSchedulingType(type);
    }

    @Override
    public void seekTo(int mode) throws RemoteException {
        service.seekTo(mode);
    }

    @Override
    public void setPaused(boolean paused) throws RemoteException {
        service.setPaused(paused);
    }

    @Override
    public void pause() throws RemoteException {
        // pause always passes true to the service's pause.
        service.pause(true);
    }

    @Override
    public void stop() throws RemoteException {
        service.stop();
    }

    @Override
    public int getPosition() throws RemoteException {
        return service.getPosition();
    }

    @Override
    public MediaWrapper getCurrentMedia() throws RemoteException {
        return service.getCurrentMedia();
    }

    @Override
    public PlayerState getState() throws RemoteException {
        return service.getPlayerState();
    }

    @Override
    public void addBarrier(Barrier barrier) throws RemoteException {
        service.addBarrier(barrier);
    }

    /**
     * Sets a media for the url; the url's walker then takes it on to playing.
     */
    @Override
    public void playUrl(String url) throws RemoteException {
        // The walker is registered on every call, before the insert, so it is already listening
        // when the first state change for the new media arrives. Whether a repeated registration
        // adds a second copy is decided by the dispatcher.
        delegate.registerMonitor(urlWalker);
        // The url media is wrapped and inserted at index 0.
        service.insertMedia(new MediaWrapper(new UrlMedia(url)), 0);
    }

    /**
     * Moves a url's media on from each state it reaches: it is the only media of its list, and its
     * one data source is the channel played.
     */
    private final ErrorListener urlWalker = new ErrorListener() {
        @Override
        public void onPlayerStateChanged(PlayerState state) {
            try {
                // State changes for any other media are ignored, so the walker can stay registered
                // without affecting normal playback.
                if (!(service.getCurrentMedia().getMedia() instanceof UrlMedia)) {
                    return;
                }
                // Each state moves the media one step: source set leads to scheduling NEXT,
                // scheduled leads to loading data sources, loaded data sources lead to setting a
                // channel, and a loaded channel leads to play. The checks run in this order, so
                // when several flags are set only the first match acts.
                if (state.isSourceSet()) {
                    service.setSchedulingType(SchedulingType.NEXT);
                } else if (state.isScheduled()) {
                    service.loadDataSources();
                } else if (state.isDataSourceLoaded()) {
                    // The first channel the iterator yields is used. An empty set throws
                    // NoSuchElementException, which the RemoteException catch below does not
                    // handle.
                    service.setChannel(service.getDataSources().getChannels().iterator().next());
                } else if (state.isChannelLoaded()) {
                    service.play();
                }
            } catch (RemoteException e) {
                // The callback declares no checked exceptions, so remote errors are logged here
                // and the walk stops at that step.
                Logger2.error("PlayerServiceProxy", e);
            }
        }
    };
}
