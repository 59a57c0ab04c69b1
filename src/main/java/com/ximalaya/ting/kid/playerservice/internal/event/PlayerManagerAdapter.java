/*
 * Exposes an in-process PlaybackController through the RemotePlayer and Toggleable interfaces by
 * direct delegation, without posting to any thread. The constructor accepts only an IPlayerManager
 * that is a PlaybackController and throws ImplementationError otherwise. Env, error, channel and
 * progress listeners are registered straight on the controller. Registering configuration, value,
 * availability or timer listeners, and calling playUrl, throws UnsupportedOperationException.
 */
package com.ximalaya.ting.kid.playerservice.internal.event;

import com.ximalaya.ting.kid.playerservice.IPlayerManager;
import com.ximalaya.ting.kid.playerservice.callback.ActionAvailabilityAdapter;
import com.ximalaya.ting.kid.playerservice.callback.ConfigurationAdapter;
import com.ximalaya.ting.kid.playerservice.callback.EnvAdapter;
import com.ximalaya.ting.kid.playerservice.callback.ErrorListener;
import com.ximalaya.ting.kid.playerservice.callback.PlayerChannelListenerAdapter;
import com.ximalaya.ting.kid.playerservice.callback.ProgressListenerAdapter;
import com.ximalaya.ting.kid.playerservice.callback.TimerListenerAdapter;
import com.ximalaya.ting.kid.playerservice.callback.ValueListenerAdapter;
import com.ximalaya.ting.kid.playerservice.internal.ImplementationError;
import com.ximalaya.ting.kid.playerservice.internal.MediaWrapper;
import com.ximalaya.ting.kid.playerservice.internal.Toggleable;
import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackController;
import com.ximalaya.ting.kid.playerservice.internal.remote2.RemotePlayer;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;
import com.ximalaya.ting.kid.playerservice.model.Snapshot;

public class PlayerManagerAdapter implements RemotePlayer, Toggleable {

    /**
     * Set once in the constructor; every method calls through it.
     */
    private PlaybackController manager;


    public PlayerManagerAdapter(IPlayerManager iPlayerManager) {
        if (!(iPlayerManager instanceof PlaybackController)) {
            throw new ImplementationError("PlayerManager instance needed!");
        }
        manager = (PlaybackController) iPlayerManager;
    }

    /**
     * Does nothing. The adapter holds no listeners or handler of its own, and nothing here
     * releases the controller.
     */
    @Override
    public void destroy() {

    }

    @Override
    public Snapshot getSnapshot() {
        return manager.getSnapshot();
    }

    @Override
    public boolean registerObserver(EnvAdapter adapter) {
        return manager.addEnvAdapter(adapter);
    }

    @Override
    public boolean registerCallback(ConfigurationAdapter adapter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean registerMonitor(ErrorListener adapter) {
        return manager.addErrorListener(adapter);
    }

    @Override
    public boolean unregisterMonitor(ErrorListener adapter) {
        return manager.removeErrorListener(adapter);
    }

    @Override
    public boolean registerReceiver(PlayerChannelListenerAdapter adapter) {
        return manager.addPlayerChannelListenerAdapter(adapter);
    }

    @Override
    public boolean registerHandler(ValueListenerAdapter adapter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean registerAvailabilityListener(ActionAvailabilityAdapter adapter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean registerTracker(ProgressListenerAdapter listener) {
        return manager.addProgressListenerAdapter(listener);
    }

    @Override
    public boolean registerFilter(TimerListenerAdapter adapter) {
        throw new UnsupportedOperationException();
    }

    /**
     * A skip is expressed as setting the scheduling type on the controller.
     */
    @Override
    public void skip(SchedulingType schedulingType) {
        manager.setSchedulingType(schedulingType);
    }

    @Override
    public void seekTo(int ms) {
        manager.seekTo(ms);
    }

    @Override
    public void addBarrier(Barrier barrier) {
        manager.addBarrier(barrier);
    }

    /**
     * Removes by type string rather than by Barrier instance. Like retry, it is not one of the
     * overridden interface methods, so callers need this concrete type to reach it.
     */
    public void removeBarrier(String type) {
        manager.removeBarrier(type);
    }

    public void retry() {
        manager.retry();
    }

    @Override
    public void playUrl(String requestId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setPaused(boolean paused) {
        manager.setPaused(paused);
    }

    /**
     * This maps to pause on the controller.
     */
    @Override
    public void pause() {
        // Always passes true, unlike setPaused, which forwards the caller's flag.
        manager.pause(true);
    }

    @Override
    public void stop() {
        manager.stop();
    }

    @Override
    public int getPosition() {
        // Returns the controller's position unchanged; the int fits the same unit that seekTo
        // takes.
        return manager.getPosition();
    }

    @Override
    public MediaWrapper getCurrentMedia() {
        return manager.getCurrentMedia();
    }

    @Override
    public PlayerState getState() {
        return manager.getPlayerState();
    }
}
