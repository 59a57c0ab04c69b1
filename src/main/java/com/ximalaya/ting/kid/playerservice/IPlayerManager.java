/*
 * Declares every operation the player service offers. These cover reading playback figures,
 * configuration, snapshot, barriers and data sources; editing the key-value Env; add and remove
 * pairs for each listener kind; and commands for surface, media, channel, scheduling, timer and
 * transport. Every method declares RemoteException, as binder interfaces do, even though with the
 * in-process stub no call crosses a process boundary. PlayerManagerStub joins the interface to a
 * Binder, so PlayerManager.Stub.asInterface can find the manager again by DESCRIPTOR.
 */
package com.ximalaya.ting.kid.playerservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.Surface;

import com.ximalaya.ting.kid.playerservice.callback.ActionAvailabilityListener;
import com.ximalaya.ting.kid.playerservice.callback.ConfigurationListener;
import com.ximalaya.ting.kid.playerservice.callback.EnvAdapter;
import com.ximalaya.ting.kid.playerservice.callback.EnvListener;
import com.ximalaya.ting.kid.playerservice.callback.MediaCacheListener;
import com.ximalaya.ting.kid.playerservice.callback.PlayerChannelListener;
import com.ximalaya.ting.kid.playerservice.callback.PlayerStateListener;
import com.ximalaya.ting.kid.playerservice.callback.ProgressListener;
import com.ximalaya.ting.kid.playerservice.callback.TimerListener;
import com.ximalaya.ting.kid.playerservice.internal.MediaWrapper;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Env;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;
import com.ximalaya.ting.kid.playerservice.model.Snapshot;
import com.ximalaya.ting.kid.playerservice.model.Timer;
import com.ximalaya.ting.kid.playerservice.model.config.Configuration;

import java.util.List;

/**
 * The player service's interface, as the binder returned by the service hands it out. The service
 * runs in the app's process, so the binder is the manager itself (no transactions).
 */
public interface IPlayerManager extends IInterface {

    /**
     * The stub's attachInterface and PlayerManager.Stub.asInterface both use this constant. The
     * lookup finds the manager only when the two strings are equal.
     */
    String DESCRIPTOR = "com.ximalaya.ting.kid.playerservice.IPlayerManager";

    int getBufferedPercent() throws RemoteException;

    int getDuration() throws RemoteException;

    int getPosition() throws RemoteException;

    int getStatusCode() throws RemoteException;

    Configuration getConfiguration() throws RemoteException;

    void setConfiguration(Configuration configuration) throws RemoteException;

    Snapshot getSnapshot() throws RemoteException;

    List<Barrier> getBarriers() throws RemoteException;

    DataSources getDataSources() throws RemoteException;

    /**
     * Env can be replaced whole with setEnv, or edited one key at a time with putEnv and
     * removeEnv. getEnv reads the result back.
     */
    void setEnv(Env env) throws RemoteException;

    void removeEnv(String key) throws RemoteException;

    void putEnv(String key, String value) throws RemoteException;

    Env getEnv() throws RemoteException;

    /**
     * Registration comes in an add and remove pair for each listener kind, and each call reports
     * its outcome as a boolean. A listener is removed through the remove call of the same kind it
     * was added with.
     */
    boolean addEnvAdapter(EnvAdapter listener) throws RemoteException;

    boolean removeEnvAdapter(EnvAdapter listener) throws RemoteException;

    boolean addConfigurationListener(ConfigurationListener listener) throws RemoteException;

    boolean removeConfigurationListener(ConfigurationListener listener) throws RemoteException;

    boolean addEnvListener(EnvListener listener) throws RemoteException;

    boolean removeEnvListener(EnvListener listener) throws RemoteException;

    boolean addMediaCacheListener(MediaCacheListener listener) throws RemoteException;

    boolean removeMediaCacheListener(MediaCacheListener listener) throws RemoteException;

    boolean addPlayerChannelListener(PlayerChannelListener listener) throws RemoteException;

    boolean removePlayerChannelListener(PlayerChannelListener listener) throws RemoteException;

    boolean addActionAvailabilityListener(ActionAvailabilityListener listener) throws RemoteException;

    boolean removeActionAvailabilityListener(ActionAvailabilityListener listener) throws RemoteException;

    boolean addPlayerStateListener(PlayerStateListener listener) throws RemoteException;

    boolean removePlayerStateListener(PlayerStateListener listener) throws RemoteException;

    boolean addTimerListener(TimerListener listener) throws RemoteException;

    boolean removeTimerListener(TimerListener listener) throws RemoteException;

    boolean addProgressListener(ProgressListener listener) throws RemoteException;

    boolean removeProgressListener(ProgressListener listener) throws RemoteException;

    void setSurface(Surface surface) throws RemoteException;

    void insertMedia(MediaWrapper media, int position) throws RemoteException;

    void setSchedulingType(SchedulingType type) throws RemoteException;

    MediaWrapper getCurrentMedia() throws RemoteException;

    MediaWrapper getPendingMedia() throws RemoteException;

    Channel getChannel() throws RemoteException;

    PlayerState getPlayerState() throws RemoteException;

    void seekTo(int position) throws RemoteException;

    void setChannel(Channel channel) throws RemoteException;

    /**
     * Barriers are added as Barrier objects but removed by a String type, so removal works by type
     * rather than by the object that was added.
     */
    void addBarrier(Barrier barrier) throws RemoteException;

    void removeBarrier(String type) throws RemoteException;

    /**
     * Only pause takes a byUser flag. setPaused sets the paused state directly from a boolean,
     * apart from pause and resume.
     */
    void pause(boolean byUser) throws RemoteException;

    void stop() throws RemoteException;

    void play() throws RemoteException;

    void loadDataSources() throws RemoteException;

    void resume() throws RemoteException;

    void retry() throws RemoteException;

    void setPaused(boolean paused) throws RemoteException;

    boolean hasPrevious() throws RemoteException;

    boolean hasNext() throws RemoteException;

    /**
     * The timer has a set, a get and a cancel. cancelTimer takes no argument, so it acts on the
     * single Timer that getTimer returns.
     */
    void setTimer(Timer timer) throws RemoteException;

    Timer getTimer() throws RemoteException;

    void cancelTimer() throws RemoteException;

    /**
     * The manager as a local binder: binding in the same process hands back this very object.
     */
    abstract class PlayerManagerStub extends Binder implements IPlayerManager {

        /**
         * attachInterface records this object under DESCRIPTOR. That makes
         * queryLocalInterface(DESCRIPTOR) on this binder return the manager itself; without it,
         * asInterface throws.
         */
        public PlayerManagerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
