/*
 * Bridges the player manager's callback interfaces to in-process listener sets. The constructor
 * registers eight observer objects with the IPlayerManager. Each callback, arriving on whatever
 * thread the manager calls from, becomes a Runnable posted to the main-looper handler, which loops
 * over the matching set and unwraps each MediaWrapper with getMedia() on the way. Three frequent
 * streams work differently: cache progress, width and height progress, and timer ticks. Each
 * stores its latest value in a field and reposts one reusable Runnable, so a burst of updates
 * coalesces into a single delivery. release() undoes the registration and empties every set.
 */
package com.ximalaya.ting.kid.playerservice.internal.event;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.IPlayerManager;
import com.ximalaya.ting.kid.playerservice.callback.ActionAvailabilityAdapter;
import com.ximalaya.ting.kid.playerservice.callback.ActionAvailabilityListener;
import com.ximalaya.ting.kid.playerservice.callback.ConfigurationAdapter;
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
import com.ximalaya.ting.kid.playerservice.callback.TimerListener;
import com.ximalaya.ting.kid.playerservice.callback.TimerListenerAdapter;
import com.ximalaya.ting.kid.playerservice.callback.ValueListenerAdapter;
import com.ximalaya.ting.kid.playerservice.internal.MediaWrapper;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Env;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.Timer;
import com.ximalaya.ting.kid.playerservice.model.config.Configuration;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Relays player callbacks to local listener sets, posting every delivery onto the main looper.
 * Most listener sets are plain HashSets, so adding to or removing from them from other threads while a
 * posted loop runs is not guarded here.
 */
class PlayerEventDispatcher {

    /**
     * Tag handed to Logger2.error when adding or removing the observers throws RemoteException.
     */
    private static final String TAG = "a";

    /**
     * Kept so release() can remove exactly the observer instances that registerObservers() added.
     */
    private IPlayerManager playerManager;
    private Handler handler;

    /**
     * Each set is filled by one register method below and read only by the observer of the
     * matching type. A listener added twice is kept once, and the second add returns false.
     */
    private Set<ConfigurationAdapter> configurationListeners = new HashSet<>();
    /**
     * The only copy-on-write set here. Iteration works on a snapshot, so registerMonitor or
     * unregisterMonitor called during a dispatch loop, including from inside a callback, does not
     * disturb the loop in progress.
     */
    private Set<ErrorListener> playerListeners = new CopyOnWriteArraySet<>();
    private Set<PlayerChannelListenerAdapter> mediaListeners = new HashSet<>();
    private Set<ActionAvailabilityAdapter> stateListeners = new HashSet<>();
    /**
     * Fed by channelIndexObserver's cache-progress callback, not by the channel callbacks, which
     * go to mediaListeners.
     */
    private Set<ValueListenerAdapter> channelListeners = new HashSet<>();
    private Set<ProgressListenerAdapter> videoSizeListeners = new HashSet<>();
    private Set<TimerListenerAdapter> positionListeners = new HashSet<>();
    private Set<EnvAdapter> commandListeners = new HashSet<>();

    /**
     * The main-looper handler must exist before registerObservers() runs, because the observers it registers
     * post onto that handler as soon as a callback arrives.
     */
    PlayerEventDispatcher(IPlayerManager playerManager) {
        this.playerManager = playerManager;
        // The main looper is used rather than the constructing thread's looper, so deliveries land
        // on the main thread even when the dispatcher is built on a worker thread. Field
        // initializers, including all observers, have already run before this body, so the
        // observers passed to the manager are non-null.
        handler = new Handler(Looper.getMainLooper());

        // registerObservers() registers every observer with the player manager, so the
        // dispatcher starts receiving events as soon as it is constructed.
        registerObservers();
    }

    /**
     * Removes the same eight observers that registerObservers added, then clears all sets. The
     * removals share one try block, so a RemoteException stops the remaining removals. Clearing
     * still happens because it sits after the catch.
     */
    public void release() {
        try {
            playerManager.removePlayerStateListener(playerObserver);
            playerManager.removePlayerChannelListener(channelObserver);
            playerManager.removeActionAvailabilityListener(stateObserver);
            playerManager.removeConfigurationListener(configurationObserver);
            playerManager.removeProgressListener(videoSizeObserver);
            playerManager.removeMediaCacheListener(channelIndexObserver);
            playerManager.removeTimerListener(positionObserver);
            playerManager.removeEnvListener(commandObserver);
        } catch (RemoteException e) {
            Logger2.error(TAG, e);
        }
        configurationListeners.clear();
        playerListeners.clear();
        mediaListeners.clear();
        stateListeners.clear();
        channelListeners.clear();
        videoSizeListeners.clear();
        positionListeners.clear();
        commandListeners.clear();
    }

    /**
     * If one add throws RemoteException, the exception is only logged. The observers after it in
     * this order stay unregistered, and their listener sets never receive events.
     */
    private void registerObservers() {
        try {
            playerManager.addPlayerStateListener(playerObserver);
            playerManager.addPlayerChannelListener(channelObserver);
            playerManager.addActionAvailabilityListener(stateObserver);
            playerManager.addConfigurationListener(configurationObserver);
            playerManager.addProgressListener(videoSizeObserver);
            playerManager.addMediaCacheListener(channelIndexObserver);
            playerManager.addTimerListener(positionObserver);
            playerManager.addEnvListener(commandObserver);
        } catch (RemoteException e) {
            Logger2.error(TAG, e);
        }

    }

    /**
     * Each register method only adds to its set and returns Set.add's result. ErrorListener is the
     * only type with an unregister method; every other listener stays registered until release().
     */
    public boolean registerObserver(EnvAdapter adapter) {
        return commandListeners.add(adapter);
    }

    public boolean registerCallback(ConfigurationAdapter adapter) {
        return configurationListeners.add(adapter);
    }

    public boolean registerMonitor(ErrorListener adapter) {
        return playerListeners.add(adapter);
    }

    /**
     * Returns false when the listener was not registered.
     */
    public boolean unregisterMonitor(ErrorListener adapter) {
        return playerListeners.remove(adapter);
    }

    public boolean registerReceiver(PlayerChannelListenerAdapter adapter) {
        return mediaListeners.add(adapter);
    }

    public boolean registerHandler(ValueListenerAdapter adapter) {
        return channelListeners.add(adapter);
    }

    public boolean registerAvailabilityListener(ActionAvailabilityAdapter adapter) {
        return stateListeners.add(adapter);
    }

    public boolean registerTracker(ProgressListenerAdapter adapter) {
        return videoSizeListeners.add(adapter);
    }

    public boolean registerFilter(TimerListenerAdapter adapter) {
        return positionListeners.add(adapter);
    }

    /**
     * Latest value from onCacheProgress. It is written on the calling thread and read by
     * channelNotifier when that Runnable runs on the main thread.
     */
    private int channelIndex;

    /**
     * The configuration is captured in each posted lambda, so every change is delivered in arrival
     * order instead of being coalesced.
     */
    private ConfigurationListener configurationObserver = new ConfigurationListener.Stub() {
        @Override
        public void onConfigurationChanged(Configuration configuration) {
            handler.post(() -> {
                for (ConfigurationAdapter callback : configurationListeners) {
                    callback.onConfigurationChanged(configuration);
                }
            });
        }
    };

    /**
     * Each of the five channel callbacks posts its own Runnable, so listeners see loading, loaded,
     * failed, switched and released in the order the manager reported them.
     */
    private PlayerChannelListener channelObserver = new PlayerChannelListener.PlayerChannelListenerStub() {
        @Override
        public void onChannelLoading(MediaWrapper media, Channel channel) {
            handler.post(() -> {
                for (PlayerChannelListenerAdapter callback : mediaListeners) {
                    callback.onChannelLoading(media.getMedia(), channel);
                }
            });
        }

        @Override
        public void onChannelReleased(MediaWrapper media, Channel channel) {
            handler.post(() -> {
                for (PlayerChannelListenerAdapter callback : mediaListeners) {
                    callback.onChannelReleased(media.getMedia(), channel);
                }
            });
        }

        @Override
        public void onChannelSwitched(
                MediaWrapper previousMedia,
                Channel previousChannel,
                Channel currentChannel) {
            handler.post(() -> {
                for (PlayerChannelListenerAdapter callback : mediaListeners) {
                    // Only the previous media is unwrapped. Both channels are passed through
                    // unchanged, and the current media is not part of this callback.
                    callback.onChannelSwitched(previousMedia.getMedia(), previousChannel, currentChannel);
                }
            });
        }

        @Override
        public void onChannelFailed(MediaWrapper media, Channel channel, PlayerError error) {
            handler.post(() -> {
                for (PlayerChannelListenerAdapter callback : mediaListeners) {
                    callback.onChannelFailed(media.getMedia(), channel, error);
                }
            });
        }

        @Override
        public void onChannelLoaded(MediaWrapper media, Channel channel) {
            handler.post(() -> {
                for (PlayerChannelListenerAdapter callback : mediaListeners) {
                    callback.onChannelLoaded(media.getMedia(), channel);
                }
            });
        }
    };

    /**
     * Written only inside main-thread runnables. onMediaPrepare resets both to false. The
     * play-availability flag is stored in buffering and the skip-availability flag in loading, and
     * the only reads are the two availability callbacks passing back the value they just stored.
     */
    private boolean loading = false;
    private boolean buffering = false;

    /**
     * Relays every player state callback to the ErrorListener set, mostly under a different method
     * name. For example, onMediaPause arrives as onScheduled, onMediaStop as onLoadingDataSources
     * and onMediaRepeat as onComplete. The target method is fixed by this table, not by matching
     * names.
     */
    private PlayerStateListener playerObserver = new PlayerStateListener.Stub() {
        @Override
        public void onMediaPrepare(MediaWrapper media) {
            handler.post(() -> {
                // The flags are cleared before listeners hear onSettingSource, so a new media
                // starts with both false.
                loading = false;
                buffering = false;
                for (ErrorListener callback : playerListeners) {
                    callback.onSettingSource(media.getMedia());
                }
            });
        }

        @Override
        public void onMediaStart(MediaWrapper media) {
            handler.post(() -> {
                for (ErrorListener callback : playerListeners) {
                    callback.onSourceSet(media.getMedia());
                }
            });
        }

        @Override
        public void onQueueEnd() {
            handler.post(() -> {
                for (ErrorListener callback : playerListeners) {
                    callback.onScheduling();
                }
            });
        }

        @Override
        public void onMediaPause(MediaWrapper media) {
            handler.post(() -> {
                for (ErrorListener callback : playerListeners) {
                    callback.onScheduled(media.getMedia());
                }
            });
        }

        @Override
        public void onMediaStop(MediaWrapper media) {
            handler.post(() -> {
                for (ErrorListener callback : playerListeners) {
                    callback.onLoadingDataSources(media.getMedia());
                }
            });
        }

        @Override
        public void onDataSourcesChanged(MediaWrapper previousMedia, DataSources dataSources) {
            handler.post(() -> {
                for (ErrorListener callback : playerListeners) {
                    callback.onDataSourcesLoaded(previousMedia.getMedia(), dataSources);
                }
            });
        }

        @Override
        public void onChannelChanged(MediaWrapper previousMedia, Channel previousChannel) {
            handler.post(() -> {
                for (ErrorListener callback : playerListeners) {
                    callback.onLoadingChannel(previousMedia.getMedia(), previousChannel);
                }
            });
        }

        @Override
        public void onChannelCleared(MediaWrapper media, Channel channel) {
            handler.post(() -> {
                for (ErrorListener callback : playerListeners) {
                    callback.onChannelLoaded(media.getMedia(), channel);
                }
            });
        }

        @Override
        public void onMediaSeek(MediaWrapper media) {
            handler.post(() -> {
                for (ErrorListener callback : playerListeners) {
                    callback.onPlayingMedia(media.getMedia());
                }
            });
        }

        @Override
        public void onMediaBuffering(MediaWrapper media) {
            handler.post(() -> {
                for (ErrorListener callback : playerListeners) {
                    callback.onPlayingPatch(media.getMedia());
                }
            });
        }

        @Override
        public void onMediaComplete(MediaWrapper media) {
            handler.post(() -> {
                for (ErrorListener callback : playerListeners) {
                    callback.onPreparing(media.getMedia());
                }
            });
        }

        @Override
        public void onMediaSkip(MediaWrapper media) {
            handler.post(() -> {
                for (ErrorListener callback : playerListeners) {
                    callback.onPrepared(media.getMedia());
                }
            });
        }

        @Override
        public void onMediaNext(MediaWrapper media) {
            handler.post(() -> {
                for (ErrorListener callback : playerListeners) {
                    callback.onResuming(media.getMedia());
                }
            });
        }

        @Override
        public void onMediaPrevious(MediaWrapper media) {
            handler.post(() -> {
                for (ErrorListener callback : playerListeners) {
                    callback.onResumed(media.getMedia());
                }
            });
        }

        @Override
        public void onMediaRemove(MediaWrapper media) {
            handler.post(() -> {
                for (ErrorListener callback : playerListeners) {
                    callback.onStopping(media.getMedia());
                }
            });
        }

        @Override
        public void onMediaAdd(MediaWrapper media) {
            handler.post(() -> {
                for (ErrorListener callback : playerListeners) {
                    callback.onStopped(media.getMedia());
                }
            });
        }

        @Override
        public void onMediaMove(MediaWrapper media) {
            handler.post(() -> {
                for (ErrorListener callback : playerListeners) {
                    callback.onIdle(media.getMedia());
                }
            });
        }

        // Width and height are captured per post and delivered as onVideoSizeResolved without
        // coalescing. This differs from the onProgress stream handled by videoSizeObserver.
        @Override
        public void onProgressChanged(MediaWrapper media, int videoWidth, int videoHeight) {
            handler.post(() -> {
                for (ErrorListener callback : playerListeners) {
                    callback.onVideoSizeResolved(media.getMedia(), videoWidth, videoHeight);
                }
            });
        }

        @Override
        public void onBarrierReached(MediaWrapper media, Barrier barrier) {
            handler.post(() -> {
                for (ErrorListener callback : playerListeners) {
                    callback.onPausing(media.getMedia(), barrier);
                }
            });
        }

        @Override
        public void onBarrierCleared(MediaWrapper media, Barrier barrier) {
            handler.post(() -> {
                for (ErrorListener callback : playerListeners) {
                    callback.onPaused(media.getMedia(), barrier);
                }
            });
        }

        @Override
        public void onMediaRepeat(MediaWrapper media) {
            handler.post(() -> {
                for (ErrorListener callback : playerListeners) {
                    callback.onComplete(media.getMedia());
                }
            });
        }

        @Override
        public void onPlayerError(MediaWrapper media, PlayerError playerError) {
            handler.post(() -> {
                for (ErrorListener callback : playerListeners) {
                    callback.onError(media.getMedia(), playerError);
                }
            });
        }

        // No media accompanies this event, so listeners receive onAllComplete with no arguments.
        @Override
        public void onRelease() {
            handler.post(() -> {
                for (ErrorListener callback : playerListeners) {
                    callback.onAllComplete();
                }
            });
        }

        @Override
        public void onPlayerStateChanged(PlayerState playerState) {
            handler.post(() -> {
                for (ErrorListener callback : playerListeners) {
                    callback.onPlayerStateChanged(playerState);
                }
            });
        }
    };

    /**
     * Stores the flag and then passes the stored field. Both steps run in one main-thread
     * Runnable, so the value equals the parameter.
     */
    private ActionAvailabilityListener stateObserver = new ActionAvailabilityListener.Stub() {
        @Override
        public void onPlayAvailableChanged(boolean isPlayingAd) {
            handler.post(() -> {
                buffering = isPlayingAd;
                for (ActionAvailabilityAdapter callback : stateListeners) {
                    callback.onPlayAvailableChanged(buffering);
                }
            });
        }

        @Override
        public void onSkipAvailableChanged(boolean isBuffering) {
            handler.post(() -> {
                loading = isBuffering;
                for (ActionAvailabilityAdapter callback : stateListeners) {
                    callback.onSkipAvailableChanged(loading);
                }
            });
        }
    };

    /**
     * One shared instance, so handler.removeCallbacks can find and drop a queued copy. It reads
     * channelIndex when it runs, not when it is posted. Example: progress 3 then 4 arriving before
     * the main thread gets to it leaves one queued run, which delivers 4.
     */
    private Runnable channelNotifier = new Runnable() {
        @Override
        public void run() {
            for (ValueListenerAdapter callback : channelListeners) {
                callback.onValueChanged(channelIndex);
            }
        }
    };

    private MediaCacheListener channelIndexObserver = new MediaCacheListener.Stub() {
        @Override
        public void onCacheProgress(int currentMediaIndex) {
            // Stored before reposting, so the single run left queued sees this value.
            channelIndex = currentMediaIndex;
            // Drop a pending notification so only the latest value is delivered.
            handler.removeCallbacks(channelNotifier);
            handler.post(channelNotifier);
        }
    };

    /**
     * Written by videoSizeObserver on the calling thread and copied by videoSizeNotifier. Both
     * sides lock on videoSizeNotifier, so a run never pairs the width of one update with the
     * height of another.
     */
    private int videoWidth;
    private int videoHeight;

    private final Runnable videoSizeNotifier = new Runnable() {

        // Copies taken under the lock, so listeners run outside it. A new onProgress can therefore
        // update the fields without waiting for listener work.
        int width;
        int height;

        @Override
        public void run() {
            synchronized (videoSizeNotifier) {
                width = videoWidth;
                height = videoHeight;
            }
            for (ProgressListenerAdapter callback : videoSizeListeners) {
                callback.onProgress(width, height);
            }
        }
    };

    /**
     * Relays onProgress to ProgressListenerAdapter listeners through the coalescing
     * videoSizeNotifier. Only the latest width and height pair pending on the main thread is
     * delivered.
     */
    private ProgressListener videoSizeObserver = new ProgressListener.ProgressListenerStub() {
        @Override
        public void onProgress(int videoWidth, int videoHeight) {
            synchronized (videoSizeNotifier) {
                PlayerEventDispatcher.this.videoWidth = videoWidth;
                PlayerEventDispatcher.this.videoHeight = videoHeight;
            }
            // Drop a pending notification so only the latest values are delivered.
            handler.removeCallbacks(videoSizeNotifier);
            handler.post(videoSizeNotifier);
        }
    };

    /**
     * Latest timer tick, read by positionNotifier at run time. Example: ticks 1000, 1500 and 2000
     * arriving before the main thread runs leave one run that delivers 2000.
     */
    private long position;

    private Runnable positionNotifier = new Runnable() {
        @Override
        public void run() {
            for (TimerListenerAdapter callback : positionListeners) {
                callback.onTimerTick(position);
            }
        }
    };

    private TimerListener positionObserver = new TimerListener.TimerListenerStub() {
        @Override
        public void onTimerTick(long position) {
            PlayerEventDispatcher.this.position = position;
            // Drop a pending notification so only the latest value is delivered.
            handler.removeCallbacks(positionNotifier);
            handler.post(positionNotifier);
        }

        // Not coalesced. Each Timer is captured and delivered, sharing positionListeners with the
        // ticks. A Timer change can therefore reach listeners before a tick that was posted
        // earlier but dropped and reposted.
        @Override
        public void onTimerChanged(Timer timer) {
            handler.post(() -> {
                for (TimerListenerAdapter callback : positionListeners) {
                    callback.onTimerChanged(timer);
                }
            });
        }

    };

    /**
     * Both arguments are captured in each post, so every env change reaches EnvAdapter listeners
     * in arrival order.
     */
    private EnvListener commandObserver = new EnvListener.Stub() {
        @Override
        public void onEnvChanged(String track, Env program) {
            handler.post(() -> {
                for (EnvAdapter callback : commandListeners) {
                    callback.onEnvChanged(track, program);
                }
            });
        }

    };
}
