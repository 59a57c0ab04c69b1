/*
 * Serves as the player manager binder stub. Calls that change playback, such as play, seekTo,
 * setEnv and setConfiguration, and every callback from the PlaybackControl engine are turned into
 * Messages on one Handler bound to the builder's Looper, so they take effect one at a time and in
 * arrival order on that thread. The handler sends caller commands (the 10000 range) to the
 * dispatcher's current state or to the env, configuration, timer, barrier and remote helpers. It
 * turns engine events (the 20000 range) into PlayerState2 events. The anonymous PlaybackDispatcher
 * forwards playback events to the PlayerEventDispatcher and lends the shared executor, handler,
 * camera and managers to the states. Read-only getters skip the queue and read the dispatcher
 * directly.
 */
package com.ximalaya.ting.kid.playerservice.internal.playback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Surface;

import com.ximalaya.ting.kid.baseutils.Preconditions;
import com.ximalaya.ting.kid.playerservice.IPlayerManager;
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
import com.ximalaya.ting.kid.playerservice.callback.TimerListener;
import com.ximalaya.ting.kid.playerservice.internal.MediaWrapper;
import com.ximalaya.ting.kid.playerservice.internal.PlayerEventDispatcher;
import com.ximalaya.ting.kid.playerservice.internal.Toggleable;
import com.ximalaya.ting.kid.playerservice.internal.barrier.BarrierManager;
import com.ximalaya.ting.kid.playerservice.internal.camera.Camera;
import com.ximalaya.ting.kid.playerservice.internal.camera.CameraManager;
import com.ximalaya.ting.kid.playerservice.internal.camera.ReloadableMediaListCamera;
import com.ximalaya.ting.kid.playerservice.internal.command.PlayerState2;
import com.ximalaya.ting.kid.playerservice.internal.remote.RemoteManager;
import com.ximalaya.ting.kid.playerservice.internal.timer.TimerManager;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Env;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;
import com.ximalaya.ting.kid.playerservice.model.Snapshot;
import com.ximalaya.ting.kid.playerservice.model.Timer;
import com.ximalaya.ting.kid.playerservice.model.config.Configuration;
import com.ximalaya.ting.kid.playerservice.model.config.PlayMode;
import com.ximalaya.ting.kid.playerservice.model.config.ProgressAccuracy;
import com.ximalaya.ting.kid.playerservice.component.Marker;
import com.ximalaya.ting.kid.playerservice.component.MediaSourceFactory;
import com.ximalaya.ting.kid.playerservice.component.PlaybackControl;
import com.ximalaya.ting.kid.playerservice.component.Transformer;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 播放流程控制类
 */
public class PlaybackController extends IPlayerManager.PlayerManagerStub implements TimerManager.TimerListener, Toggleable {

    private static final String TAG = "b";

    /**
     * Shared by the TimerManager and by dispatcher states through getExecutor; if the builder
     * leaves it null, the constructor creates a fixed pool of four threads.
     */
    private ExecutorService executor;
    /**
     * Every queued command and engine event is handled on this handler's looper, one message at a
     * time.
     */
    private PlayerHandler handler;

    private MediaSourceFactory engine;
    private PlaybackControl eventRegistry;
    private Marker clock;
    private Transformer repository;
    /**
     * Holds the current state object that handler messages act on, plus the progress, buffering
     * percent, current and pending media, and channel that the getters read.
     */
    private PlaybackDispatcher dispatcher;

    private CameraManager cameraFactory;
    /**
     * Navigator over the media list that answers hasPrevious/hasNext. Each call to switchMedia or
     * switchPlayMode replaces it, and it stays null until one of them runs.
     */
    private Camera camera;
    /**
     * Timer manager that is given the camera as its cursor and the playback range. It calls
     * onTimerFinished on this controller.
     */
    private TimerManager sessionController;
    private BarrierManager barrierManager;
    private RemoteManager remoteClient;
    private PlayerEventDispatcher listenerHub;

    private Env env;
    private Configuration configuration;

    /**
     * Cached copies of the camera's availability, written only by syncCameraState, so that
     * hasPrevious/hasNext answer without touching the camera.
     */
    private boolean previousAvailable = false;
    private boolean nextAvailable = false;
    private Surface surface;
    /**
     * Fallback for getCurrentMedia when the dispatcher reports no current media. The dispatcher's
     * setMedia sets it, and so does setPendingMedia when given a non-null value.
     */
    private Media media;

    /**
     * Reused [position, duration] array that is handed to the state with every PLAYING_PROGRESS
     * event. A receiver that keeps the reference will see it overwritten by the next tick.
     */
    private int[] progress = new int[2];

    private ReloadableMediaListCamera.Listener cameraListener = new ReloadableMediaListCamera.Listener() {
        @Override
        public void onChanged() {
        }
    };

    /**
     * Engine callbacks come in on whatever thread the engine uses. Each one only posts a message,
     * so the actual handling happens on the handler's looper.
     */
    private PlaybackControl.Listener playerListener = new PlaybackControl.Listener() {
        @Override
        public void onPreparing() {
            sendCommand(PlayerCommand.PREPARING);
        }

        @Override
        public void onPrepared() {
            sendCommand(PlayerCommand.PREPARED);
        }

        @Override
        public void onProgress(int position, int duration) {
            // Position and duration travel in arg1 and arg2. The handler copies them into the
            // shared progress array.
            sendMessageWithArgs(PlayerCommand.PLAYING_PROGRESS, position, duration);
        }

        @Override
        public void onPaused() {
            sendCommand(PlayerCommand.PAUSED);
        }

        @Override
        public void onStopped() {
            sendCommand(PlayerCommand.STOPPED);
        }

        @Override
        public void onError(Throwable error) {
            // The Throwable travels in obj and reaches the current state unchanged as ERROR event
            // data.
            sendMessage(PlayerCommand.ERROR, error);
        }

        @Override
        public void onComplete() {
            sendCommand(PlayerCommand.COMPLETE);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            sendMessageWithArgs(PlayerCommand.VIDEO_SIZE_CHANGED, width, height);
        }

        @Override
        public void onBufferingStart() {
            sendCommand(PlayerCommand.BUFFERING_START);
        }

        @Override
        public void onBufferingEnd() {
            sendCommand(PlayerCommand.BUFFERING_END);
        }

        @Override
        public void onBufferingProgress(int percent) {
            // Because percent is an int, Java picks the sendMessage(int, int) overload: the value
            // goes into arg1, arg2 is 0, and the handler boxes arg1 again.
            sendMessage(PlayerCommand.BUFFERING_PROGRESS, percent);
        }
    };

    private PlaybackControl.Callback2 statusListener = new PlaybackControl.Callback2() {
    };

    @Override
    public int getBufferedPercent() {
        return dispatcher.getBufferedPercent();
    }

    /**
     * Duration is index 1 and position is index 0 of the dispatcher's progress array. These
     * getters run on the caller's thread, so they can lag behind commands that are still queued.
     */
    @Override
    public int getDuration() {
        return dispatcher.getProgress()[1];
    }

    @Override
    public int getPosition() {
        return dispatcher.getProgress()[0];
    }

    @Override
    public int getStatusCode() {
        return dispatcher.getStatusCode();
    }

    /**
     * Calls the remote manager straight away on the caller's thread, unlike connectRemote, which
     * goes through the handler queue.
     */
    public void onFocusLost() {
        remoteClient.onFocusLost();
    }

    /**
     * Queues REGAIN_FOCUS, which has the remote controls redrawn (e.g. after a configuration
     * change).
     */
    public void connectRemote() {
        sendCommand(PlayerCommand.REGAIN_FOCUS);
    }

    /**
     * The only way to build a controller. build requires engine, eventRegistry, clock and looper;
     * repository and executor may be left null.
     */
    public static final class Builder {

        private MediaSourceFactory engine;
        private PlaybackControl eventRegistry;
        private Marker clock;
        private Transformer repository;
        private ExecutorService executor;
        private Looper looper;
        /**
         * Given, together with resumable, to the RemoteManager constructor. Both default to true.
         */
        public boolean autoPlay = true;
        private boolean resumable = true;

        private Builder() {
        }

        public Builder setEngine(MediaSourceFactory engine) {
            this.engine = engine;
            return this;
        }

        public Builder setEventRegistry(PlaybackControl eventRegistry) {
            this.eventRegistry = eventRegistry;
            return this;
        }

        public Builder setClock(Marker clock) {
            this.clock = clock;
            return this;
        }

        public Builder setRepository(Transformer repository) {
            this.repository = repository;
            return this;
        }

        public Builder setLooper(Looper looper) {
            this.looper = looper;
            return this;
        }

        /**
         * Rejects a missing engine, event registry, clock or looper before any component is
         * created.
         */
        public PlaybackController build() {
            Preconditions.checkNotNull(engine, eventRegistry, clock, looper);
            return new PlaybackController(this);
        }

    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Binds a PlaybackDispatcher to this controller. Most event hooks forward straight to
     * listenerHub. updateProgress, onMediaEnded and onMediaCompleted also update the timer or the
     * camera availability, and the getters hand the controller's shared components to the states.
     */
    private PlaybackDispatcher createDispatcher() {
        return new PlaybackDispatcher() {
            @Override
            public PlaybackDispatcher updateProgress(int position, int duration) {
                // The superclass stores the progress first, so the dispatcher's own progress is
                // already current when the timer receives the same range.
                super.updateProgress(position, duration);
                sessionController.setRange(position, duration);
                return this;
            }

            @Override
            public void onMediaStarted(Media media) {
                listenerHub.onMediaStarted(media);
            }

            @Override
            public void onPause() {
                listenerHub.onPause();
            }

            @Override
            public void onMediaEnded(Media media) {
                sessionController.refreshPreview(); //先更新倒计时，再更新camera
                // Runs before the listeners, so anyone handling onMediaEnded already sees the new
                // hasPrevious/hasNext values. It needs camera to be set.
                syncCameraState();
                listenerHub.onMediaEnded(media);
            }

            @Override
            public void onDataSourcesChanged(Media media, DataSources dataSources) {
                listenerHub.onDataSourcesChanged(media, dataSources);
            }

            @Override
            public void onChannelSelected(Media media, Channel channel) {
                listenerHub.onChannelSelected(media, channel);
            }

            @Override
            public void onChannelDeselected(Media media, Channel channel) {
                listenerHub.onChannelDeselected(media, channel);
            }

            @Override
            public void onSeek(int position) {
                listenerHub.onSeek(position);
            }

            @Override
            public void onMediaBuffering(Media media) {
                listenerHub.onMediaBuffering(media);
            }

            @Override
            public void onMediaPlaying(Media media) {
                listenerHub.onMediaPlaying(media);
            }

            @Override
            public void onMediaSwitched(Media media) {
                listenerHub.onMediaSwitched(media);
            }

            @Override
            public void onMediaRetry(Media media) {
                listenerHub.onMediaRetry(media);
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                listenerHub.onVideoSizeChanged(width, height);
            }

            @Override
            public void onBarrierAdded(Media media, Barrier barrier) {
                listenerHub.onBarrierAdded(media, barrier);
            }

            @Override
            public void onBarrierRemoved(Media media, Barrier barrier) {
                listenerHub.onBarrierRemoved(media, barrier);
            }

            @Override
            public void onMediaSkipped(Media media) {
                listenerHub.onMediaSkipped(media);
            }

            @Override
            public void onMediaPrevious(Media media) {
                listenerHub.onMediaPrevious(media);
            }

            @Override
            public void onMediaNext(Media media) {
                listenerHub.onMediaNext(media);
            }

            @Override
            public void onMediaRemoved(Media media) {
                listenerHub.onMediaRemoved(media);
            }

            @Override
            public void onMediaShuffled(Media media) {
                listenerHub.onMediaShuffled(media);
            }

            @Override
            public void onError(Media media, PlayerError error) {
                listenerHub.onError(media, error);
            }

            @Override
            public void onMediaCompleted(Media media) {
                // The timer manager learns of the completed media before listeners are told.
                sessionController.onMediaPlayed(media);
                listenerHub.onMediaCompleted(media);
            }

            @Override
            public void onMediaPrepared(Media media) {
                listenerHub.onMediaPrepared(media);
            }

            @Override
            public void onStop() {
                listenerHub.onStop();
            }

            @Override
            public void onMediaSeeked(Media media) {
                listenerHub.onMediaSeeked(media);
            }

            @Override
            public Executor getExecutor() {
                return executor;
            }

            @Override
            public Handler getHandler() {
                return handler;
            }

            @Override
            public void changeMedia(Media media) {
                // Order matters: store the media and reinitialize the engine, record it as
                // current, clear the pending media, then rebuild the camera for it. Because the
                // setPendingMedia override ignores null, clearing the pending media leaves the
                // controller's media field alone.
                setMedia(media);
                setCurrentMedia(media);
                setPendingMedia(null);
                switchMedia(media);
            }

            @Override
            public void prepareCamera(Media media) throws Throwable {
                // The media argument is not used; whichever camera is current gets prepared, and
                // any Throwable propagates to the caller.
                camera.prepare();
            }

            @Override
            public RemoteManager getRemoteManager() {
                return remoteClient;
            }

            @Override
            public MediaSourceFactory getMediaSourceFactory() {
                return engine;
            }

            @Override
            public PlaybackControl getPlaybackControl() {
                return eventRegistry;
            }

            @Override
            public Camera getCamera() {
                return camera;
            }

            @Override
            public BarrierManager getBarrierManager() {
                return barrierManager;
            }

            // Every call stores the media as the controller's fallback and reinitializes the
            // engine.
            public void setMedia(Media media) {
                PlaybackController.this.media = media;
                engine.initialize();
            }

            @Override
            public PlaybackDispatcher setPendingMedia(Media readyMedia) {
                // Passing null clears the dispatcher's pending media but keeps the controller's
                // media, so getCurrentMedia still falls back to the last known media.
                super.setPendingMedia(readyMedia);
                if (readyMedia != null) {
                    PlaybackController.this.media = readyMedia;
                }
                return this;
            }
        };
    }

    private PlaybackController(Builder builder) {
        // Created first, because engine callbacks registered below post to this handler.
        handler = new PlayerHandler(builder.looper);
        engine = builder.engine;
        eventRegistry = builder.eventRegistry;
        clock = builder.clock;
        repository = builder.repository;
        // Assigns the builder's executor and checks it in one step; only a null executor leads to
        // a new pool.
        if ((executor = builder.executor) == null) {
            executor = Executors.newFixedThreadPool(4);
        }
        // Built before the dispatcher, whose hooks forward to it.
        listenerHub = new PlayerEventDispatcher(this);

        dispatcher = createDispatcher();
        eventRegistry.setListener(playerListener);
        eventRegistry.setCallback(statusListener);
        // Created before the CameraManager, which reads its initial play mode from this
        // configuration.
        configuration = new Configuration();
        sessionController = new TimerManager(executor);
        sessionController.setListener(this);
        env = new Env();
        cameraFactory = new CameraManager(engine, configuration.getPlayMode());
        barrierManager = new BarrierManager(this);
        remoteClient = new RemoteManager(this, builder.resumable, builder.autoPlay);
        // The barrier and remote managers start only after every field they might reach through
        // this controller is assigned.
        barrierManager.start();
        remoteClient.start();
    }

    /**
     * Runs directly on the caller's thread. It detaches barriers, stops the remote manager,
     * releases the playback control, and finally drops every registered listener.
     */
    public void release() {
        barrierManager.detach();
        remoteClient.stop();
        if (eventRegistry != null) {
            eventRegistry.release();
        }
        listenerHub.clearListeners();
    }

    @Override
    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Built from direct reads on the caller's thread. getCurrentMedia always returns a wrapper,
     * but the media inside it can be null.
     */
    @Override
    public Snapshot getSnapshot() {
        return Snapshot.obtainBuilder()
                .setMediaCachePercent(getBufferedPercent())
                .setDuration(getDuration())
                .setPosition(getPosition())
                .setState(getPlayerState())
                .setMedia(getCurrentMedia().getMedia())
                .setTimer(getTimer())
                .setPlayMode(getConfiguration().getPlayMode())
                .setPauseCause(barrierManager.getPauseCause())
                .build();
    }

    @Override
    public List<Barrier> getBarriers() {
        return barrierManager.getBarriers();
    }

    @Override
    public DataSources getDataSources() {
        return dispatcher.getDataSources();
    }

    @Override
    public void setEnv(Env env) {
        sendMessage(PlayerCommand.SET_ENV, env);
    }

    @Override
    public void removeEnv(String key) {
        sendMessage(PlayerCommand.REMOVE_ENV, key);
    }

    @Override
    public void putEnv(String key, String value) {
        // Key and value are packed into an Object[]; the handler casts the value back to
        // Serializable, which String satisfies.
        sendMessage(PlayerCommand.PUT_ENV, new Object[]{key, value});
    }

    @Override
    public Env getEnv() {
        return env;
    }

    @Override
    public boolean addEnvAdapter(EnvAdapter listener) {
        return listenerHub.addEnvAdapter(listener);
    }

    @Override
    public boolean removeEnvAdapter(EnvAdapter listener) {
        return listenerHub.removeEnvAdapter(listener);
    }

    @Override
    public void setConfiguration(Configuration configuration) {
        // Drops any configuration still waiting in the queue, so only the newest one is applied.
        // For example, three quick calls before the looper runs apply just the third.
        cancelMessage(PlayerCommand.SET_CONFIGURATION);
        sendMessage(PlayerCommand.SET_CONFIGURATION, configuration);
    }

    public boolean addErrorListener(ErrorListener listener) {
        return listenerHub.addPlayerEventListener(listener);
    }

    public boolean removeErrorListener(ErrorListener listener) {
        return listenerHub.removePlayerEventListener(listener);
    }

    public boolean addPlayerChannelListenerAdapter(PlayerChannelListenerAdapter listener) {
        return listenerHub.addPlayerChannelListenerAdapter(listener);
    }

    public boolean addProgressListenerAdapter(ProgressListenerAdapter listener) {
        return listenerHub.addProgressListenerAdapter(listener);
    }

    @Override
    public boolean addProgressListener(ProgressListener listener) {
        // Progress listeners are stored through the hub's registerVideoSizeListener registration.
        return listenerHub.registerVideoSizeListener(listener);
    }

    @Override
    public boolean removeProgressListener(ProgressListener listener) {
        return listenerHub.unregisterVideoSizeListener(listener);
    }

    @Override
    public boolean addConfigurationListener(ConfigurationListener listener) {
        return listenerHub.registerConfigurationListener(listener);
    }

    @Override
    public boolean removeConfigurationListener(ConfigurationListener listener) {
        return listenerHub.unregisterConfigurationListener(listener);
    }

    @Override
    public boolean addEnvListener(EnvListener listener) {
        return listenerHub.registerEnvListener(listener);
    }

    @Override
    public boolean removeEnvListener(EnvListener listener) {
        return listenerHub.unregisterEnvListener(listener);
    }

    @Override
    public boolean addMediaCacheListener(MediaCacheListener listener) {
        return listenerHub.registerBufferingListener(listener);
    }

    @Override
    public boolean removeMediaCacheListener(MediaCacheListener listener) {
        return listenerHub.unregisterBufferingListener(listener);
    }

    @Override
    public boolean addPlayerChannelListener(PlayerChannelListener listener) {
        return listenerHub.registerServiceStatusListener(listener);
    }

    @Override
    public boolean removePlayerChannelListener(PlayerChannelListener listener) {
        return listenerHub.unregisterServiceStatusListener(listener);
    }

    /**
     * Pushes the current availability to the new listener right away, then registers it. A null
     * listener returns false without registering, and a RemoteException from the listener
     * propagates.
     */
    @Override
    public boolean addActionAvailabilityListener(ActionAvailabilityListener listener) throws RemoteException {
        if (listener == null) {
            return false;
        }
        // A local copy makes both checks read the same camera even if the field is replaced in the
        // meantime. A null camera reports false for both.
        Camera camera = this.camera;
        // The skip callback gets hasNext and the play callback gets hasPrevious, both read live
        // from the camera rather than from the cached flags.
        listener.onSkipAvailableChanged(camera == null ? false : camera.hasNext());
        listener.onPlayAvailableChanged(camera == null ? false : camera.hasPrevious());
        return listenerHub.registerPlayAvailabilityListener(listener);
    }

    @Override
    public boolean removeActionAvailabilityListener(ActionAvailabilityListener listener) {
        return listenerHub.unregisterPlayAvailabilityListener(listener);
    }

    @Override
    public boolean addPlayerStateListener(PlayerStateListener listener) {
        return listenerHub.registerMediaListener(listener);
    }

    @Override
    public boolean removePlayerStateListener(PlayerStateListener listener) {
        return listenerHub.unregisterMediaListener(listener);
    }

    @Override
    public boolean addTimerListener(TimerListener listener) {
        // Timer listeners are kept by the TimerManager itself, not by listenerHub.
        return sessionController.registerCallback(listener);
    }

    @Override
    public boolean removeTimerListener(TimerListener listener) {
        return sessionController.unregisterCallback(listener);
    }

    @Override
    public void setSurface(Surface surface) {
        sendMessage(PlayerCommand.SET_SURFACE, surface);
    }

    @Override
    public void insertMedia(MediaWrapper media, int position) {
        // The media is unwrapped, and the int is boxed next to it. The handler hands that int to
        // dispatcher.setInitPosition.
        sendMessage(PlayerCommand.SET_MEDIA, new Object[]{media.getMedia(), position});
    }

    /**
     * Message codes: the 10000 range holds caller commands and the 20000 range holds engine
     * events, which the handler's default branch routes. They share one handler, so every value
     * must stay distinct for the switch and for removeMessages.
     */
    private static final class PlayerCommand {
        private static final int SET_MEDIA = 10000;
        private static final int SET_SCHEDULING_TYPE = 10001;
        private static final int LOAD_DATA_SOURCES = 10002;
        private static final int SWITCH_CHANNEL = 10003;
        private static final int SEEK_TO = 10004;
        private static final int SET_CHANNEL = 10005;
        private static final int PLAY = 10006;
        private static final int PAUSE = 10007;
        private static final int STOP = 10008;
        private static final int RESUME = 10009;
        private static final int RETRY = 10010;
        private static final int SET_SURFACE = 10011;
        private static final int PUT_ENV = 10012;
        private static final int REMOVE_ENV = 10013;
        private static final int SET_ENV = 10014;
        private static final int SET_CONFIGURATION = 10015;
        private static final int SET_TIMER = 10016;
        private static final int RESET_TIMER = 10017;
        private static final int REGAIN_FOCUS = 10018;
        private static final int ADD_BARRIER = 10019;
        private static final int REMOVE_BARRIER = 10020;

        private static final int PREPARING = 20001;
        private static final int PREPARED = 20002;
        private static final int PLAYING_PROGRESS = 20003;
        private static final int PAUSED = 20004;
        private static final int STOPPED = 20005;
        private static final int ERROR = 20006;
        private static final int COMPLETE = 20007;
        private static final int VIDEO_SIZE_CHANGED = 20008;
        private static final int BUFFERING_START = 20009;
        private static final int BUFFERING_END = 20010;
        private static final int BUFFERING_PROGRESS = 20011;
    }

    private class PlayerHandler extends Handler {

        public PlayerHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the looper thread. A what value that matches no case is silently ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PlayerCommand.SET_MEDIA:
                    Object[] args = (Object[]) msg.obj;
                    dispatcher.getCurrentState().setSource(((Media) args[0]));
                    // The position was boxed by insertMedia and is unboxed here.
                    dispatcher.setInitPosition(((Integer) args[1]));
                    break;
                case PlayerCommand.SET_SCHEDULING_TYPE:
                    dispatcher.getCurrentState().schedule(((SchedulingType) msg.obj));
                    break;
                case PlayerCommand.LOAD_DATA_SOURCES:
                    dispatcher.getCurrentState().loadDataSources();
                    break;
                case PlayerCommand.SWITCH_CHANNEL:
                    dispatcher.getCurrentState().switchChannel(((Channel) msg.obj));
                    break;
                case PlayerCommand.SET_CHANNEL:
                    dispatcher.getCurrentState().loadChannel(((Channel) msg.obj));
                    break;
                case PlayerCommand.SEEK_TO:
                    // seekTo's int position picked the int overload, so it arrives in arg1.
                    dispatcher.getCurrentState().seekTo(msg.arg1);
                    break;
                case PlayerCommand.PUT_ENV: {
                    Object[] entry = (Object[]) msg.obj;
                    String key = (String) entry[0];
                    Serializable value = (Serializable) entry[1];
                    // Ignores an empty key, a null value, or a value equal to the stored one, so
                    // only a real change notifies listeners. For example, putEnv("a", "x") twice
                    // notifies only once.
                    if (!TextUtils.isEmpty(key) && value != null && !value.equals(env.get(key))) {
                        env.put(key, value);
                        listenerHub.onEnvChanged(key, env);
                    }
                    break;
                }
                case PlayerCommand.PLAY:
                    dispatcher.getCurrentState().play();
                    break;
                case PlayerCommand.PAUSE:
                    // Unboxes the flag: onTimerFinished passes false and setPaused(true) passes
                    // true.
                    dispatcher.getCurrentState().pause(((Boolean) msg.obj));
                    break;
                case PlayerCommand.STOP:
                    dispatcher.getCurrentState().stop();
                    break;
                case PlayerCommand.RESUME:
                    dispatcher.getCurrentState().resume();
                    break;
                case PlayerCommand.RETRY:
                    dispatcher.getCurrentState().retry();
                    break;
                case PlayerCommand.SET_SURFACE:
                    applySurface(((Surface) msg.obj));
                    break;
                case PlayerCommand.REMOVE_ENV:
                    sync(((String) msg.obj));
                    break;
                case PlayerCommand.SET_ENV:
                    env(((Env) msg.obj));
                    break;
                case PlayerCommand.SET_CONFIGURATION:
                    applyConfiguration(((Configuration) msg.obj));
                    break;
                case PlayerCommand.SET_TIMER:
                    onTimerUpdate(((Timer) msg.obj));
                    break;
                case PlayerCommand.RESET_TIMER:
                    resetTimer();
                    break;
                case PlayerCommand.REGAIN_FOCUS:
                    remoteClient.onFocusGained();
                    break;
                case PlayerCommand.ADD_BARRIER:
                    barrierManager.addBarrier(((Barrier) msg.obj));
                    break;
                case PlayerCommand.REMOVE_BARRIER:
                    barrierManager.removeBarrier(((String) msg.obj));
                    break;
                // Engine events posted by playerListener end up here.
                default:
                    switch (msg.what) {
                        case PlayerCommand.PREPARING:
                            dispatcher.getCurrentState().sendEvent(PlayerState2.PREPARING);
                            break;
                        case PlayerCommand.BUFFERING_PROGRESS:
                            dispatcher.getCurrentState().sendEventWithData(PlayerState2.BUFFERING_PROGRESS, Integer.valueOf(msg.arg1));
                            break;
                        case PlayerCommand.PREPARED:
                            dispatcher.getCurrentState().sendEvent(PlayerState2.PREPARED);
                            break;
                        case PlayerCommand.PLAYING_PROGRESS:
                            // The progress array is filled in place before it is sent as event
                            // data.
                            progress[0] = msg.arg1;
                            progress[1] = msg.arg2;
                            dispatcher.getCurrentState().sendEventWithData(PlayerState2.PLAYING_PROGRESS, progress);
                            break;
                        case PlayerCommand.PAUSED:
                            dispatcher.getCurrentState().sendEvent(PlayerState2.PAUSED);
                            break;
                        case PlayerCommand.STOPPED:
                            dispatcher.getCurrentState().sendEvent(PlayerState2.STOPPED);
                            break;
                        case PlayerCommand.ERROR:
                            dispatcher.getCurrentState().sendEventWithData(PlayerState2.ERROR, msg.obj);
                            break;
                        case PlayerCommand.COMPLETE:
                            dispatcher.getCurrentState().sendEvent(PlayerState2.COMPLETE);
                            break;
                        case PlayerCommand.VIDEO_SIZE_CHANGED:
                            notifyVideoSize(msg.arg1, msg.arg2);
                            break;
                        case PlayerCommand.BUFFERING_START:
                            // Buffering start and end reuse the PREPARING and PREPARED events, so
                            // states receive them exactly like preparation events.
                            dispatcher.getCurrentState().sendEvent(PlayerState2.PREPARING);
                            break;
                        case PlayerCommand.BUFFERING_END:
                            dispatcher.getCurrentState().sendEvent(PlayerState2.PREPARED);
                            break;
                    }
            }
        }
    }

    /**
     * Removes a key only if it currently has a value, and then notifies with that key. An empty
     * key or an absent entry does nothing.
     */
    private void sync(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Object oldVal = env.get(key);
        if (oldVal != null) {
            env.remove(key);
            listenerHub.onEnvChanged(key, env);
        }
    }

    /**
     * A null Env becomes an empty one. Listeners are always notified, with a null key, unlike put
     * and remove, which pass the key that changed.
     */
    private void env(Env env) {
        Env e = env == null ? new Env() : env;
        this.env = e;
        listenerHub.onEnvChanged(null, this.env);
    }

    private void applyConfiguration(Configuration newConfig) {
        if (newConfig == null) {
            return;
        }
        // Applied on every call, before the equality check: SECOND accuracy gives an interval of
        // 1000, and any other accuracy gives 1.
        dispatcher.getPlaybackControl().setProgressInterval(newConfig.getProgressAccuracy().equals(ProgressAccuracy.SECOND) ? 1000 : 1);
        // An equal configuration keeps the existing object, copies the accuracy onto it,
        // re-applies the speed and notifies nobody.
        if (configuration.equals(newConfig)) {
            configuration.setProgressAccuracy(newConfig.getProgressAccuracy());
            dispatcher.getPlaybackControl().setPlaybackSpeed(newConfig.getPlaybackSpeed());
            return;
        }

        // 播放速度发生变化
        if (!configuration.isPlaybackSpeedEquals(newConfig)) {
            dispatcher.getPlaybackControl().setPlaybackSpeed(newConfig.getPlaybackSpeed());
            if (configuration.getPlayMode().equals(newConfig.getPlayMode())) {
                configuration = newConfig;
                listenerHub.onConfigurationChanged(configuration);
                return;
            }
        }

        // Any other difference, including a different play mode, rebuilds the camera, notifies
        // listeners and rebroadcasts prev/next availability.
        configuration = newConfig;
        switchPlayMode(configuration.getPlayMode());
        listenerHub.onConfigurationChanged(configuration);
        syncCameraState();
    }

    /**
     * Sets the timer, then points it at the current camera. When the player is paused or playing
     * media, it also pushes the current position and duration so the timer starts from the real
     * range.
     */
    private void onTimerUpdate(Timer timer) {
        sessionController.setTimer(timer);
        sessionController.setCursor(camera);

        PlayerState playerState = getPlayerState();
        if (playerState.isPaused() || playerState.isPlayingMedia()) {
            sessionController.setRange(getPosition(), getDuration());
        }
    }

    private void resetTimer() {
        sessionController.reset();
    }

    /**
     * The surface is kept in a field and also given to the playback control.
     */
    private void applySurface(Surface surface) {
        this.surface = surface;
        eventRegistry.setSurface(surface);
    }

    private void notifyVideoSize(int width, int height) {
        // The dispatcher's current media is passed as-is and may be null.
        listenerHub.notifyVideoSizeResolved(dispatcher.getCurrentMedia(), width, height);
    }

    private void sendMessage(int what, Object obj) {
        // Takes a pooled Message already targeted at the handler; sendToTarget enqueues it.
        Message message = Message.obtain(handler);
        message.what = what;
        message.obj = obj;
        message.sendToTarget();
    }

    private void sendCommand(int what) {
        sendMessage(what, null);
    }

    /**
     * Java picks this overload over sendMessage(int, Object) for int arguments such as seek
     * positions and buffering percent. The value goes into arg1 and arg2 is 0.
     */
    private void sendMessage(int what, int arg1) {
        sendMessageWithArgs(what, arg1, 0);
    }

    private void sendMessageWithArgs(int what, int arg1, int arg2) {
        Message message = Message.obtain(handler);
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.sendToTarget();
    }

    private void cancelMessage(int what) {
        // Only messages not yet handled are removed; one already running is unaffected.
        handler.removeMessages(what);
    }

    @Override
    public void setSchedulingType(SchedulingType type) {
        sendMessage(PlayerCommand.SET_SCHEDULING_TYPE, type);
    }

    /**
     * Releases the old camera, updates the factory's media, takes the new camera, gives it to the
     * timer and attaches the listener. switchPlayMode follows the same sequence, so the two must
     * be kept in step.
     */
    private void switchMedia(Media media) {
        releaseCamera();
        cameraFactory.updateMedia(media);
        this.camera = cameraFactory.getCamera();
        sessionController.setCursor(this.camera);
        bindCameraListener();
    }

    private void switchPlayMode(PlayMode playMode) {
        releaseCamera();
        cameraFactory.setPlayMode(playMode);
        this.camera = cameraFactory.getCamera();
        sessionController.setCursor(this.camera);
        bindCameraListener();
    }

    private void bindCameraListener() {
        Camera camera = this.camera;
        // Only reloadable list cameras accept the listener; other camera types get none.
        if (camera instanceof ReloadableMediaListCamera) {
            ((ReloadableMediaListCamera) camera).addListener(cameraListener);
        }
    }

    private void releaseCamera() {
        Camera camera = this.camera;
        if (camera != null) {
            camera.release();
        }
    }

    /**
     * Needs a non-null camera. Both flags are cached and broadcast every time, even when they have
     * not changed.
     */
    private void syncCameraState() {
        previousAvailable = camera.hasPrevious();
        nextAvailable = camera.hasNext();
        listenerHub.onPlayPrevAvailabilityChanged(previousAvailable);
        listenerHub.onPlayNextAvailabilityChanged(nextAvailable);
    }

    @Override
    public MediaWrapper getCurrentMedia() {
        // Prefers the dispatcher's current media and falls back to the stored one. The wrapper is
        // always new, and the media inside may be null.
        Media media = dispatcher.getCurrentMedia();
        return new MediaWrapper(media == null ? this.media : media);
    }

    @Override
    public MediaWrapper getPendingMedia() {
        // The pending media may be null; it is wrapped all the same.
        return new MediaWrapper(dispatcher.getPendingMedia());
    }

    @Override
    public Channel getChannel() {
        return dispatcher.getChannel();
    }

    @Override
    public PlayerState getPlayerState() {
        return dispatcher.getPlayerState();
    }

    @Override
    public void seekTo(int position) {
        sendMessage(PlayerCommand.SEEK_TO, position);
    }

    @Override
    public void setChannel(Channel channel) {
        sendMessage(PlayerCommand.SET_CHANNEL, channel);
    }

    @Override
    public void addBarrier(Barrier barrier) {
        sendMessage(PlayerCommand.ADD_BARRIER, barrier);
    }

    @Override
    public void removeBarrier(String barrier) {
        sendMessage(PlayerCommand.REMOVE_BARRIER, barrier);
    }

    @Override
    public void pause(boolean flag) {
        sendMessage(PlayerCommand.PAUSE, Boolean.valueOf(flag));
    }

    @Override
    public void stop() {
        sendCommand(PlayerCommand.STOP);
    }

    @Override
    public void play() {
        sendCommand(PlayerCommand.PLAY);
    }

    @Override
    public void loadDataSources() {
        sendCommand(PlayerCommand.LOAD_DATA_SOURCES);
    }

    @Override
    public void resume() {
        sendCommand(PlayerCommand.RESUME);
    }

    @Override
    public void retry() {
        sendCommand(PlayerCommand.RETRY);
    }

    @Override
    public boolean hasPrevious() {
        // Returns the cached flag from the last syncCameraState, not a live camera query.
        return previousAvailable;
    }

    @Override
    public boolean hasNext() {
        return nextAvailable;
    }

    @Override
    public void setTimer(Timer timer) {
        sendMessage(PlayerCommand.SET_TIMER, timer);
    }

    @Override
    public Timer getTimer() {
        return sessionController.getTimer();
    }

    @Override
    public void cancelTimer() {
        sendCommand(PlayerCommand.RESET_TIMER);
    }

    /**
     * A finished timer pauses playback; the false flag is passed through to pause(boolean) as
     * given.
     */
    @Override
    public void onTimerFinished(Timer timer) {
        // pause only posts a PAUSE message, so the pause runs on the looper whatever thread
        // TimerManager calls from.
        pause(false);
    }

    @Override
    public void setPaused(boolean paused) {
        // Both branches are queued. A pause from here carries true, while a pause from a finished
        // timer carries false.
        if (paused) {
            pause(true);
        } else {
            resume();
        }
    }

}
