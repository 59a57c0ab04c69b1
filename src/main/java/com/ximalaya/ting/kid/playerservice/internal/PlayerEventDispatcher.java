/*
 * Fans out player events to two kinds of subscribers: callbacks from other processes, held in
 * RemoteCallbackList instances, and in-process listeners, held in HashSets. A PlaybackController
 * calls in through the PlaybackListener callbacks. Other code calls onEnvChanged,
 * onConfigurationChanged, the two availability methods and notifyVideoSizeResolved directly. Each
 * dispatch opens a broadcast and calls every remote callback inside its own try, so one dead
 * process does not stop the rest. It then closes the broadcast and walks the matching local set.
 * Media events also push the controller's current player state right after the event, and
 * registration and most dispatch methods are synchronized on the instance.
 */
package com.ximalaya.ting.kid.playerservice.internal;

import android.os.IInterface;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.baseutils.Preconditions;
import com.ximalaya.ting.kid.playerservice.callback.ActionAvailabilityListener;
import com.ximalaya.ting.kid.playerservice.callback.ConfigurationListener;
import com.ximalaya.ting.kid.playerservice.callback.EnvAdapter;
import com.ximalaya.ting.kid.playerservice.callback.EnvListener;
import com.ximalaya.ting.kid.playerservice.callback.ErrorListener;
import com.ximalaya.ting.kid.playerservice.callback.MediaCacheListener;
import com.ximalaya.ting.kid.playerservice.callback.PlayerChannelListener;
import com.ximalaya.ting.kid.playerservice.callback.PlayerChannelListenerAdapter;
import com.ximalaya.ting.kid.playerservice.callback.PlayerStateListener;
import com.ximalaya.ting.kid.playerservice.callback.ProgressListener;
import com.ximalaya.ting.kid.playerservice.callback.ProgressListenerAdapter;
import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackController;
import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackListener;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Env;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;
import com.ximalaya.ting.kid.playerservice.model.config.Configuration;

import java.util.HashSet;
import java.util.Set;

/**
 * Implementing PlaybackListener lets the controller call this object directly. The only state it
 * holds is the controller reference and the listener registries.
 */
public class PlayerEventDispatcher implements PlaybackListener {

    private static final String TAG = "";

    /**
     * Read on every media event for the state that follows the event notification. It is assigned
     * only in the constructor.
     */
    private PlaybackController playerState;

    /**
     * Keeps the controller only to query its state; every registry starts empty.
     */
    public PlayerEventDispatcher(PlaybackController playerState) {
        this.playerState = playerState;
    }

    /**
     * Cross-process subscribers. RemoteCallbackList keys each callback by its binder, so
     * registering the same callback twice keeps a single entry. It drops entries whose hosting
     * process dies, so crashed clients need no explicit cleanup. register returns false once the
     * list is killed or the callback's process is already gone.
     */
    private RemoteCallbackList<ConfigurationListener> configurationListeners = new RemoteCallbackList<>();
    /**
     * Receives every media lifecycle event, each followed by onPlayerStateChanged, plus
     * notifyVideoSizeResolved.
     */
    private RemoteCallbackList<PlayerStateListener> mediaListeners = new RemoteCallbackList<>();
    private RemoteCallbackList<PlayerChannelListener> stateListeners = new RemoteCallbackList<>();
    /**
     * Gets the seek position through onCacheProgress whenever onSeek fires.
     */
    private RemoteCallbackList<MediaCacheListener> bufferingListeners = new RemoteCallbackList<>();
    /**
     * Shared by both availability events: next-availability goes to onSkipAvailableChanged and
     * previous-availability to onPlayAvailableChanged.
     */
    private RemoteCallbackList<ActionAvailabilityListener> playAvailabilityListeners = new RemoteCallbackList<>();
    /**
     * Holds ProgressListener callbacks; onVideoSizeChanged passes width and height to their
     * onProgress.
     */
    private RemoteCallbackList<ProgressListener> videoSizeListeners = new RemoteCallbackList<>();
    /**
     * Paired with envLocalListeners in onEnvChanged, which notifies this list first.
     */
    private RemoteCallbackList<EnvListener> envListeners = new RemoteCallbackList<>();


    /**
     * In-process listeners, called directly once the remote broadcast has finished. A duplicate
     * add is dropped, and removal matches by equals/hashCode. A listener that throws ends the rest
     * of that loop, and the exception leaves the dispatch method. A listener that adds to or
     * removes from the same set during dispatch makes the for-each throw
     * ConcurrentModificationException.
     */
    private Set<ErrorListener> playerEventListeners = new HashSet<>();
    private Set<PlayerChannelListenerAdapter> progressListeners = new HashSet<>();
    private Set<EnvAdapter> envLocalListeners = new HashSet<>();
    /**
     * Paired with videoSizeListeners: onVideoSizeChanged forwards width and height to both.
     */
    private Set<ProgressListenerAdapter> videoSizeLocalListeners = new HashSet<>();


    /**
     * Empties playerEventListeners, progressListeners and envLocalListeners, then unregisters
     * every callback from each of the seven remote lists. Entries are unregistered one by one
     * rather than the lists being killed, so the lists still accept new registrations afterwards.
     */
    public synchronized void clearListeners() {
        playerEventListeners.clear();
        progressListeners.clear();
        envLocalListeners.clear();

        unregisterAll(configurationListeners);
        unregisterAll(mediaListeners);
        unregisterAll(stateListeners);
        unregisterAll(bufferingListeners);
        unregisterAll(playAvailabilityListeners);
        unregisterAll(videoSizeListeners);
        unregisterAll(envListeners);
    }

    /**
     * Works in two passes: first snapshot every callback inside one broadcast, then unregister
     * them after finishBroadcast. With three registered callbacks, count is 3, the array holds all
     * three, and three unregister calls leave the list empty. Any Throwable, such as
     * IllegalStateException from beginBroadcast when a broadcast is already open on this list, is
     * printed and ends work on this list only. Each list gets its own call, so clearListeners
     * still moves on to the next one.
     */
    private void unregisterAll(RemoteCallbackList callbackList) {
        try {
            // Broadcast items can only be read inside a broadcast, so collect them first.
            int count = callbackList.beginBroadcast();
            // IInterface is the bound of RemoteCallbackList's type parameter, so one array type
            // fits whichever of the seven lists is passed. An empty list yields a zero-length
            // array and no unregister calls.
            IInterface[] items = new IInterface[count];
            for (int i = 0; i < count; i++) {
                items[i] = callbackList.getBroadcastItem(i);
            }
            callbackList.finishBroadcast();
            for (IInterface item : items) {
                callbackList.unregister(item);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The local add and remove methods return the HashSet result: false when the listener was
     * already present on add or absent on remove. Each of them, and each remote register method,
     * runs Preconditions.check() before touching its collection.
     */
    public synchronized boolean addEnvAdapter(EnvAdapter listener) {
        Preconditions.check();
        return envLocalListeners.add(listener);
    }

    public synchronized boolean addProgressListenerAdapter(ProgressListenerAdapter listener) {
        Preconditions.check();
        return videoSizeLocalListeners.add(listener);
    }

    public synchronized boolean addPlayerChannelListenerAdapter(PlayerChannelListenerAdapter listener) {
        Preconditions.check();
        return this.progressListeners.add(listener);
    }

    public synchronized boolean removeEnvAdapter(EnvAdapter listener) {
        Preconditions.check();
        return envLocalListeners.remove(listener);
    }

    public synchronized boolean removeVideoSizeListener(ProgressListenerAdapter listener) {
        Preconditions.check();
        return videoSizeLocalListeners.remove(listener);
    }

    public synchronized boolean addPlayerEventListener(ErrorListener listener) {
        Preconditions.check();
        return this.playerEventListeners.add(listener);
    }

    public synchronized boolean removePlayerEventListener(ErrorListener listener) {
        Preconditions.check();
        return this.playerEventListeners.remove(listener);
    }

    public synchronized boolean removeProgressListener(PlayerChannelListenerAdapter listener) {
        Preconditions.check();
        return this.progressListeners.remove(listener);
    }

    /**
     * The remote register and unregister methods return RemoteCallbackList's result. unregister
     * gives false when the callback was not registered.
     */
    public synchronized boolean registerEnvListener(EnvListener envListener) {
        Preconditions.check();
        return envListeners.register(envListener);
    }

    public synchronized boolean unregisterEnvListener(EnvListener envListener) {
        Preconditions.check();
        return envListeners.unregister(envListener);
    }

    /**
     * Sends the same key and Env to remote EnvListeners, then to local EnvAdapters. A
     * RemoteException from one remote callback is logged and the loop moves to the next index.
     * With three listeners where the second's process has died, the first and third still receive
     * the change.
     */
    public synchronized void onEnvChanged(String key, Env env) {
        Logger2.info(TAG, "on env changed: " + key);
        int count = envListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                envListeners.getBroadcastItem(i).onEnvChanged(key, env);
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        envListeners.finishBroadcast();

        // Local adapters run only after finishBroadcast. An adapter that triggers another env
        // dispatch therefore finds no broadcast still open on envListeners, which would otherwise
        // make beginBroadcast throw IllegalStateException.
        for (EnvAdapter listener : envLocalListeners) {
            listener.onEnvChanged(key, env);
        }
    }

    public synchronized boolean registerBufferingListener(MediaCacheListener bufferingListener) {
        Preconditions.check();
        return bufferingListeners.register(bufferingListener);
    }

    public synchronized boolean unregisterBufferingListener(MediaCacheListener bufferingListener) {
        Preconditions.check();
        return bufferingListeners.unregister(bufferingListener);
    }

    public synchronized boolean registerPlayAvailabilityListener(ActionAvailabilityListener listener) {
        Preconditions.check();
        return playAvailabilityListeners.register(listener);
    }

    public synchronized boolean unregisterPlayAvailabilityListener(ActionAvailabilityListener listener) {
        Preconditions.check();
        return playAvailabilityListeners.unregister(listener);
    }

    public synchronized boolean registerVideoSizeListener(ProgressListener listener) {
        Preconditions.check();
        return videoSizeListeners.register(listener);
    }

    public synchronized boolean unregisterVideoSizeListener(ProgressListener listener) {
        Preconditions.check();
        return videoSizeListeners.unregister(listener);
    }

    public synchronized boolean registerMediaListener(PlayerStateListener listener) {
        Preconditions.check();
        return mediaListeners.register(listener);
    }

    public synchronized boolean unregisterMediaListener(PlayerStateListener listener) {
        Preconditions.check();
        return mediaListeners.unregister(listener);
    }

    public synchronized boolean registerServiceStatusListener(PlayerChannelListener listener) {
        Preconditions.check();
        return stateListeners.register(listener);
    }

    public synchronized boolean unregisterServiceStatusListener(PlayerChannelListener listener) {
        Preconditions.check();
        return stateListeners.unregister(listener);
    }

    public synchronized boolean registerConfigurationListener(ConfigurationListener listener) {
        Preconditions.check();
        return this.configurationListeners.register(listener);
    }

    public synchronized boolean unregisterConfigurationListener(ConfigurationListener listener) {
        Preconditions.check();
        return this.configurationListeners.unregister(listener);
    }

    /**
     * Configuration changes reach remote listeners only, since no local set exists for them.
     * Unlike the media events, no player state follows.
     */
    public synchronized void onConfigurationChanged(Configuration config) {
        Logger2.info(TAG, "on configuration changed: " + config);
        int count = configurationListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                configurationListeners.getBroadcastItem(i).onConfigurationChanged(config);
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        configurationListeners.finishBroadcast();
    }

    /**
     * Reports whether skipping forward is possible, through onSkipAvailableChanged on the shared
     * availability list.
     */
    public synchronized void onPlayNextAvailabilityChanged(boolean b) {
        Logger2.info(TAG, "on play next availability changed: " + b);
        int count = playAvailabilityListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                playAvailabilityListeners.getBroadcastItem(i).onSkipAvailableChanged(b);
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        playAvailabilityListeners.finishBroadcast();
    }

    /**
     * Uses the same list as the next-availability event but calls onPlayAvailableChanged. A
     * listener can tell the two events apart only by which method is invoked.
     */
    public synchronized void onPlayPrevAvailabilityChanged(boolean b) {
        Logger2.info(TAG, "on play prev availability changed: " + b);
        int count = playAvailabilityListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                playAvailabilityListeners.getBroadcastItem(i).onPlayAvailableChanged(b);
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        playAvailabilityListeners.finishBroadcast();
    }

    /**
     * Forwards the seek position unchanged to onCacheProgress on every buffering listener. There
     * are no local listeners here and no state update.
     */
    @Override
    public synchronized void onSeek(int seekTo) {
        int count = bufferingListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                bufferingListeners.getBroadcastItem(i).onCacheProgress(seekTo);
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        bufferingListeners.finishBroadcast();
    }

    /**
     * Sends the dimensions to remote ProgressListeners via onProgress(width, height), then to
     * local ProgressListenerAdapters with the same two arguments.
     */
    @Override
    public synchronized void onVideoSizeChanged(int width, int height) {
        int count = videoSizeListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                videoSizeListeners.getBroadcastItem(i).onProgress(width, height);
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        videoSizeListeners.finishBroadcast();

        for (ProgressListenerAdapter listener : videoSizeLocalListeners) {
            listener.onProgress(width, height);
        }
    }

    /**
     * Pattern shared by every media event below. It logs, then sends the event and the current
     * player state to each PlayerStateListener and closes the broadcast. It then calls the
     * matching ErrorListener method and onPlayerStateChanged on each local listener. Here the
     * remote callback is onMediaPrepare and the local one is onSettingSource.
     */
    @Override
    public synchronized void onMediaPrepared(Media media) {
        Logger2.info(TAG, "player setting source: " + media);

        int count = mediaListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                // A fresh MediaWrapper is built for each remote listener on each event; local
                // listeners below receive the raw Media.
                mediaListeners.getBroadcastItem(i).onMediaPrepare(new MediaWrapper(media));
                // Runs only if the call above did not throw. If a listener's process dies during
                // onMediaPrepare, its state update is skipped, but the next index still gets both
                // calls. The state is read from the controller for each call rather than once, so
                // each listener gets the value current at its turn.
                mediaListeners.getBroadcastItem(i).onPlayerStateChanged(playerState.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        mediaListeners.finishBroadcast();

        // Local calls have no try/catch, so an exception from one listener stops the loop and
        // propagates to whoever invoked this event.
        for (ErrorListener listener : this.playerEventListeners) {
            listener.onSettingSource(media);
            listener.onPlayerStateChanged(playerState.getPlayerState());
        }
    }

    /**
     * Remote listeners get onMediaStart and local ones onSourceSet, each followed by the current
     * player state.
     */
    @Override
    public synchronized void onMediaStarted(Media media) {
        Logger2.info(TAG, "player source set: " + media);

        int count = mediaListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                mediaListeners.getBroadcastItem(i).onMediaStart(new MediaWrapper(media));
                mediaListeners.getBroadcastItem(i).onPlayerStateChanged(playerState.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        mediaListeners.finishBroadcast();

        for (ErrorListener listener : this.playerEventListeners) {
            listener.onSourceSet(media);
            listener.onPlayerStateChanged(playerState.getPlayerState());
        }
    }

    /**
     * Takes no media, so no MediaWrapper is built. Remote listeners get onQueueEnd and local ones
     * onScheduling.
     */
    @Override
    public synchronized void onPause() {
        Logger2.info(TAG, "player scheduling...");

        int count = mediaListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                mediaListeners.getBroadcastItem(i).onQueueEnd();
                mediaListeners.getBroadcastItem(i).onPlayerStateChanged(playerState.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        mediaListeners.finishBroadcast();

        for (ErrorListener listener : this.playerEventListeners) {
            listener.onScheduling();
            listener.onPlayerStateChanged(playerState.getPlayerState());
        }
    }

    /**
     * Remote listeners get onMediaPause and local ones onScheduled.
     */
    @Override
    public synchronized void onMediaEnded(Media media) {
        Logger2.info(TAG, "player scheduled: " + media);

        int count = mediaListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                mediaListeners.getBroadcastItem(i).onMediaPause(new MediaWrapper(media));
                mediaListeners.getBroadcastItem(i).onPlayerStateChanged(playerState.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        mediaListeners.finishBroadcast();

        for (ErrorListener listener : this.playerEventListeners) {
            listener.onScheduled(media);
            listener.onPlayerStateChanged(playerState.getPlayerState());
        }
    }

    /**
     * Remote listeners get onMediaStop and local ones onLoadingDataSources.
     */
    @Override
    public synchronized void onMediaSeeked(Media media) {
        Logger2.info(TAG, "player loading data source: " + media);

        int count = mediaListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                mediaListeners.getBroadcastItem(i).onMediaStop(new MediaWrapper(media));
                mediaListeners.getBroadcastItem(i).onPlayerStateChanged(playerState.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        mediaListeners.finishBroadcast();

        for (ErrorListener listener : this.playerEventListeners) {
            listener.onLoadingDataSources(media);
            listener.onPlayerStateChanged(playerState.getPlayerState());
        }
    }

    /**
     * The same DataSources instance goes to remote onDataSourcesChanged and local
     * onDataSourcesLoaded. Only the Media is wrapped for the remote side.
     */
    @Override
    public synchronized void onDataSourcesChanged(Media media, DataSources sources) {
        Logger2.info(TAG, "player data source loaded: " + media);

        int count = mediaListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                mediaListeners.getBroadcastItem(i).onDataSourcesChanged(new MediaWrapper(media), sources);
                mediaListeners.getBroadcastItem(i).onPlayerStateChanged(playerState.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        mediaListeners.finishBroadcast();

        for (ErrorListener listener : this.playerEventListeners) {
            listener.onDataSourcesLoaded(media, sources);
            listener.onPlayerStateChanged(playerState.getPlayerState());
        }
    }

    /**
     * The Channel is passed through unwrapped, to remote onChannelChanged and local
     * onLoadingChannel.
     */
    @Override
    public synchronized void onChannelSelected(Media media, Channel channel) {
        Logger2.info(TAG, "player loading channel: " + media);

        int count = mediaListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                mediaListeners.getBroadcastItem(i).onChannelChanged(new MediaWrapper(media), channel);
                mediaListeners.getBroadcastItem(i).onPlayerStateChanged(playerState.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        mediaListeners.finishBroadcast();

        for (ErrorListener listener : this.playerEventListeners) {
            listener.onLoadingChannel(media, channel);
            listener.onPlayerStateChanged(playerState.getPlayerState());
        }
    }

    /**
     * Remote listeners get onChannelCleared and local ones onChannelLoaded, both with the
     * unwrapped Channel.
     */
    @Override
    public synchronized void onChannelDeselected(Media media, Channel channel) {
        Logger2.info(TAG, "player channel loaded: " + media);

        int count = mediaListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                mediaListeners.getBroadcastItem(i).onChannelCleared(new MediaWrapper(media), channel);
                mediaListeners.getBroadcastItem(i).onPlayerStateChanged(playerState.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        mediaListeners.finishBroadcast();

        for (ErrorListener listener : this.playerEventListeners) {
            listener.onChannelLoaded(media, channel);
            listener.onPlayerStateChanged(playerState.getPlayerState());
        }
    }

    /**
     * Remote listeners get onMediaComplete and local ones onPreparing.
     */
    @Override
    public synchronized void onMediaBuffering(Media media) {
        Logger2.info(TAG, "player prepare playing: " + media);

        int count = mediaListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                mediaListeners.getBroadcastItem(i).onMediaComplete(new MediaWrapper(media));
                mediaListeners.getBroadcastItem(i).onPlayerStateChanged(playerState.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        mediaListeners.finishBroadcast();

        for (ErrorListener listener : this.playerEventListeners) {
            listener.onPreparing(media);
            listener.onPlayerStateChanged(playerState.getPlayerState());
        }
    }

    /**
     * Remote listeners get onMediaSkip and local ones onPrepared.
     */
    @Override
    public synchronized void onMediaPlaying(Media media) {
        Logger2.info(TAG, "player playing prepared: " + media);

        int count = mediaListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                mediaListeners.getBroadcastItem(i).onMediaSkip(new MediaWrapper(media));
                mediaListeners.getBroadcastItem(i).onPlayerStateChanged(playerState.getPlayerState());

            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        mediaListeners.finishBroadcast();

        for (ErrorListener listener : this.playerEventListeners) {
            listener.onPrepared(media);
            listener.onPlayerStateChanged(playerState.getPlayerState());
        }
    }

    /**
     * Not part of PlaybackListener, so callers invoke it directly. Unlike the media events, it
     * sends no player state afterwards. For a 1280 by 720 video, each remote listener gets
     * onProgressChanged(wrapper, 1280, 720) and each local one gets onVideoSizeResolved(media,
     * 1280, 720). A remote failure skips only that listener.
     */
    public synchronized void notifyVideoSizeResolved(Media media, int videoWidth, int videoHeight) {
        Logger2.info(TAG, "video size resolved: " + videoWidth + ", " + videoHeight);

        int count = mediaListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                mediaListeners.getBroadcastItem(i).onProgressChanged(new MediaWrapper(media), videoWidth, videoHeight);
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        mediaListeners.finishBroadcast();

        for (ErrorListener listener : this.playerEventListeners) {
            listener.onVideoSizeResolved(media, videoWidth, videoHeight);
        }
    }

    /**
     * Remote listeners get onMediaSeek and local ones onPlayingMedia.
     */
    @Override
    public synchronized void onMediaSwitched(Media media) {
        Logger2.info(TAG, "player playing media: " + media);

        int count = mediaListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                mediaListeners.getBroadcastItem(i).onMediaSeek(new MediaWrapper(media));
                mediaListeners.getBroadcastItem(i).onPlayerStateChanged(playerState.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        mediaListeners.finishBroadcast();

        for (ErrorListener listener : this.playerEventListeners) {
            listener.onPlayingMedia(media);
            listener.onPlayerStateChanged(playerState.getPlayerState());
        }
    }

    /**
     * Remote listeners get onMediaBuffering and local ones onPlayingPatch, each followed by the
     * current player state.
     */
    @Override
    public void onMediaRetry(Media media) {
        Logger2.info(TAG, "player playing patch: " + media);

        int count = mediaListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                mediaListeners.getBroadcastItem(i).onMediaBuffering(new MediaWrapper(media));
                mediaListeners.getBroadcastItem(i).onPlayerStateChanged(playerState.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        mediaListeners.finishBroadcast();

        for (ErrorListener listener : this.playerEventListeners) {
            listener.onPlayingPatch(media);
            listener.onPlayerStateChanged(playerState.getPlayerState());
        }
    }

    /**
     * The Barrier is passed through unwrapped, to remote onBarrierReached and local onPausing.
     */
    @Override
    public synchronized void onBarrierAdded(Media source, Barrier barrier) {
        Logger2.info(TAG, "player pausing: " + source);

        int count = mediaListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                mediaListeners.getBroadcastItem(i).onBarrierReached(new MediaWrapper(source), barrier);
                mediaListeners.getBroadcastItem(i).onPlayerStateChanged(playerState.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        mediaListeners.finishBroadcast();

        for (ErrorListener listener : this.playerEventListeners) {
            listener.onPausing(source, barrier);
            listener.onPlayerStateChanged(playerState.getPlayerState());
        }
    }

    /**
     * Remote listeners get onBarrierCleared and local ones onPaused, both with the same Barrier.
     */
    @Override
    public synchronized void onBarrierRemoved(Media media, Barrier barrier) {
        Logger2.info(TAG, "player paused: " + media);

        int count = mediaListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                mediaListeners.getBroadcastItem(i).onBarrierCleared(new MediaWrapper(media), barrier);
                mediaListeners.getBroadcastItem(i).onPlayerStateChanged(playerState.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        mediaListeners.finishBroadcast();

        for (ErrorListener listener : this.playerEventListeners) {
            listener.onPaused(media, barrier);
            listener.onPlayerStateChanged(playerState.getPlayerState());
        }
    }

    /**
     * Remote listeners get onMediaNext and local ones onResuming.
     */
    @Override
    public synchronized void onMediaSkipped(Media media) {
        Logger2.info(TAG, "player resuming: " + media);

        int count = mediaListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                mediaListeners.getBroadcastItem(i).onMediaNext(new MediaWrapper(media));
                mediaListeners.getBroadcastItem(i).onPlayerStateChanged(playerState.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        mediaListeners.finishBroadcast();

        for (ErrorListener listener : this.playerEventListeners) {
            listener.onResuming(media);
            listener.onPlayerStateChanged(playerState.getPlayerState());
        }
    }

    /**
     * Remote listeners get onMediaPrevious and local ones onResumed.
     */
    @Override
    public synchronized void onMediaPrevious(Media media) {
        Logger2.info(TAG, "player resumed: " + media);

        int count = mediaListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                mediaListeners.getBroadcastItem(i).onMediaPrevious(new MediaWrapper(media));
                mediaListeners.getBroadcastItem(i).onPlayerStateChanged(playerState.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        mediaListeners.finishBroadcast();

        for (ErrorListener listener : this.playerEventListeners) {
            listener.onResumed(media);
            listener.onPlayerStateChanged(playerState.getPlayerState());
        }
    }

    /**
     * Remote listeners get onMediaRemove and local ones onStopping.
     */
    @Override
    public synchronized void onMediaNext(Media media) {
        Logger2.info(TAG, "player stopping: " + media);

        int count = mediaListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                mediaListeners.getBroadcastItem(i).onMediaRemove(new MediaWrapper(media));
                mediaListeners.getBroadcastItem(i).onPlayerStateChanged(playerState.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        mediaListeners.finishBroadcast();

        for (ErrorListener listener : this.playerEventListeners) {
            listener.onStopping(media);
            listener.onPlayerStateChanged(playerState.getPlayerState());
        }
    }

    /**
     * Remote listeners get onMediaAdd and local ones onStopped.
     */
    @Override
    public synchronized void onMediaRemoved(Media media) {
        Logger2.info(TAG, "player stopped: " + media);

        int count = mediaListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                mediaListeners.getBroadcastItem(i).onMediaAdd(new MediaWrapper(media));
                mediaListeners.getBroadcastItem(i).onPlayerStateChanged(playerState.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        mediaListeners.finishBroadcast();

        for (ErrorListener listener : this.playerEventListeners) {
            listener.onStopped(media);
            listener.onPlayerStateChanged(playerState.getPlayerState());
        }
    }

    /**
     * Remote listeners get onMediaMove and local ones onIdle.
     */
    @Override
    public synchronized void onMediaShuffled(Media media) {
        Logger2.info(TAG, "player idle: " + media);

        int count = mediaListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                mediaListeners.getBroadcastItem(i).onMediaMove(new MediaWrapper(media));
                mediaListeners.getBroadcastItem(i).onPlayerStateChanged(playerState.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        mediaListeners.finishBroadcast();

        for (ErrorListener listener : this.playerEventListeners) {
            listener.onIdle(media);
            listener.onPlayerStateChanged(playerState.getPlayerState());
        }
    }

    /**
     * The same PlayerError object goes to remote onPlayerError and local onError. The catch
     * variable is named ex because e already names the PlayerError parameter.
     */
    @Override
    public synchronized void onError(Media media, PlayerError e) {
        Logger2.info(TAG, "player error: " + e);

        int count = mediaListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                mediaListeners.getBroadcastItem(i).onPlayerError(new MediaWrapper(media), e);
                mediaListeners.getBroadcastItem(i).onPlayerStateChanged(playerState.getPlayerState());
            } catch (RemoteException ex) {
                Logger2.error(TAG, e.getCause());
            }
        }
        mediaListeners.finishBroadcast();

        for (ErrorListener listener : this.playerEventListeners) {
            listener.onError(media, e);
            listener.onPlayerStateChanged(playerState.getPlayerState());
        }
    }

    /**
     * Remote listeners get onMediaRepeat and local ones onComplete.
     */
    @Override
    public synchronized void onMediaCompleted(Media media) {
        Logger2.info(TAG, "player complete: "+media);

        int count = mediaListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                mediaListeners.getBroadcastItem(i).onMediaRepeat(new MediaWrapper(media));
                mediaListeners.getBroadcastItem(i).onPlayerStateChanged(playerState.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        mediaListeners.finishBroadcast();

        for (ErrorListener listener : this.playerEventListeners) {
            listener.onComplete(media);
            listener.onPlayerStateChanged(playerState.getPlayerState());
        }
    }

    /**
     * Carries no media. Remote listeners get onRelease and local ones onAllComplete, and the
     * current player state still follows for both.
     */
    @Override
    public synchronized void onStop() {
        Logger2.info(TAG, "player all complete.");

        int count = mediaListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                mediaListeners.getBroadcastItem(i).onRelease();
                mediaListeners.getBroadcastItem(i).onPlayerStateChanged(playerState.getPlayerState());
            } catch (RemoteException e) {
                Logger2.error(TAG, e);
            }
        }
        mediaListeners.finishBroadcast();

        for (ErrorListener listener : this.playerEventListeners) {
            listener.onAllComplete();
            listener.onPlayerStateChanged(playerState.getPlayerState());
        }
    }
}
