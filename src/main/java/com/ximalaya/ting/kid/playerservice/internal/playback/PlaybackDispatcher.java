/*
 * Central controller that the command states act through. On construction it registers itself with
 * PlayerState2. It keeps the current state with its PlayerState snapshot and the shared playback
 * data: current and next media, channel, data sources, item queue, start position, progress and
 * buffering. States switch it with setState, which calls the new state's enter(). A concrete
 * subclass must supply the executor, handler, managers, camera and factories through the abstract
 * getters.
 */
package com.ximalaya.ting.kid.playerservice.internal.playback;

import android.os.Handler;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.component.MediaSourceFactory;
import com.ximalaya.ting.kid.playerservice.component.PlaybackControl;
import com.ximalaya.ting.kid.playerservice.internal.barrier.BarrierManager;
import com.ximalaya.ting.kid.playerservice.internal.camera.Camera;
import com.ximalaya.ting.kid.playerservice.internal.command.PlayerState2;
import com.ximalaya.ting.kid.playerservice.internal.remote.RemoteManager;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.queue.ItemQueue;

import java.util.concurrent.Executor;

public abstract class PlaybackDispatcher implements PlaybackListener {
    private static final String TAG = "";

    public static final int STATE_IDLE = 1;

    /**
     * Static initializers run in declaration order, so each id below is one more than the line
     * above: SCHEDULING 2, PLAYING 8, LOADING_DATA_SOURCES 9, PAUSED 18, ERROR 24 and ALL_COMPLETE
     * 25. Inserting a constant shifts every later id. Because they are not constant expressions,
     * these fields cannot serve as switch case labels.
     */
    private static int nextStateId = STATE_IDLE + 1;

    public static final int STATE_SCHEDULING = nextStateId++;
    public static final int STATE_SCHEDULED = nextStateId++;
    public static final int STATE_SETTING_SOURCE = nextStateId++;
    public static final int STATE_SOURCE_SET = nextStateId++;
    public static final int STATE_PREPARING = nextStateId++;
    public static final int STATE_PREPARED = nextStateId++;
    public static final int STATE_PLAYING = nextStateId++;

    public static final int STATE_LOADING_DATA_SOURCES = nextStateId++;
    public static final int STATE_DATA_SOURCES_LOADED = nextStateId++;
    public static final int STATE_LOADING_CHANNEL = nextStateId++;
    public static final int STATE_CHANNEL_LOADED = nextStateId++;
    public static final int STATE_RESUMING = nextStateId++;
    public static final int STATE_PLAYING_MEDIA = nextStateId++;
    public static final int STATE_PLAYING_PATCH = nextStateId++;
    public static final int STATE_BUFFERING = nextStateId++;
    public static final int STATE_PAUSING = nextStateId++;
    public static final int STATE_PAUSED = nextStateId++;
    public static final int STATE_RESUMED = nextStateId++;
    public static final int STATE_SEEKING = nextStateId++;
    public static final int STATE_STOPPING = nextStateId++;
    public static final int STATE_STOPPED = nextStateId++;
    public static final int STATE_COMPLETE = nextStateId++;
    public static final int STATE_ERROR = nextStateId++;
    public static final int STATE_ALL_COMPLETE = nextStateId++;

    private PlayerState2 state;
    private PlayerState playerState;

    private int initPosition;

    private Media currentMedia;
    private Media nextMedia;

    private Channel channel;
    private DataSources dataSources;

    private ItemQueue itemQueue;

    /**
     * Separate from the current state's id and changed only through setStateId. getStatusCode
     * reads the id from state instead.
     */
    private int stateId = 0;
    private int[] positions = new int[2]; //[progress,total]
    private int bufferedPercent;

    /**
     * Package-private, so only subclasses in this package can extend it. Each instance registers
     * itself as the controller that the command states call back through.
     */
    PlaybackDispatcher() {
        PlayerState2.setController(this);
    }

    public int getStateId() {
        return stateId;
    }

    public PlaybackDispatcher setStateId(int stateId) {
        this.stateId = stateId;
        return this;
    }

    public int getInitPosition() {
        return initPosition;
    }

    public PlaybackDispatcher setInitPosition(int position) {
        Logger2.info(TAG, "set init position to:" + position);
        this.initPosition = position;
        return this;
    }

    public PlayerState2 getState() {
        return state;
    }

    public PlayerState2 getCurrentState() {
        return state;
    }

    public PlaybackDispatcher setState(PlayerState2 newState) {
        if (this.state != null) {
            Logger2.info(TAG, "set state from: " + this.state + "" + newState);
        }
        // state and playerState are assigned before enter() because enter() may call setState
        // again, as CompleteState and StoppedState do. The nested call then leaves its own state
        // current, and the outer call just returns.
        this.state = newState;
        playerState = toPlayerState(newState);
        newState.enter();
        return this;
    }

    public static PlayerState toPlayerState(PlayerState2 state) {
        return new PlayerState(state.getStateId());
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public Media getCurrentMedia() {
        return currentMedia;
    }

    public PlaybackDispatcher setCurrentMedia(Media currentMedia) {
        this.currentMedia = currentMedia;
        return this;
    }

    public Media getNextMedia() {
        // Falls back to the current media, so the result is null only when neither is set.
        // getPendingMedia returns the raw next value instead.
        return nextMedia == null ? currentMedia : nextMedia;
    }

    public PlaybackDispatcher setNextMedia(Media nextMedia) {
        this.nextMedia = nextMedia;
        return this;
    }

    public Media getPendingMedia() {
        return nextMedia;
    }

    public PlaybackDispatcher setPendingMedia(Media pendingMedia) {
        return setNextMedia(pendingMedia);
    }

    public Channel getChannel() {
        return channel;
    }

    public PlaybackDispatcher setChannel(Channel channel) {
        this.channel = channel;
        return this;
    }

    public DataSources getDataSources() {
        return dataSources;
    }

    public PlaybackDispatcher setDataSources(DataSources dataSources) {
        this.dataSources = dataSources;
        return this;
    }

    public ItemQueue getItemQueue() {
        return itemQueue;
    }

    public PlaybackDispatcher setItemQueue(ItemQueue itemQueue) {
        this.itemQueue = itemQueue;
        return this;
    }

    public int[] getProgress() {
        // Returns the live array, so callers see later updates and any write changes the stored
        // progress.
        return positions;
    }

    public PlaybackDispatcher setProgress(int progress, int total) {
        return updateProgress(progress, total);
    }

    public PlaybackDispatcher updateProgress(int progress, int total) {
        this.positions[0] = progress;
        this.positions[1] = total;
        // The start position follows the last reported progress. For example, progress 30000 makes
        // the next start begin at 30000 until CompleteState or BarrierCommand resets it to 0.
        this.initPosition = progress;
        onVideoSizeChanged(progress, total);
        return this;
    }

    public int getBufferedPercent() {
        return bufferedPercent;
    }

    public PlaybackDispatcher setBufferingProgress(int percent) {
        this.bufferedPercent = percent;
        onSeek(percent);
        return this;
    }

    public int getStatusCode() {
        // Reports STATE_IDLE (1) before any state has been set.
        return state == null ? STATE_IDLE : state.getStateId();
    }

    public abstract Executor getExecutor();

    public abstract Handler getHandler();

    public abstract RemoteManager getRemoteManager();

    public abstract MediaSourceFactory getMediaSourceFactory();

    public abstract PlaybackControl getPlaybackControl();

    public abstract Camera getCamera();

    public abstract BarrierManager getBarrierManager();

    public abstract void changeMedia(Media media);

    public abstract void prepareCamera(Media media) throws Throwable;

}
