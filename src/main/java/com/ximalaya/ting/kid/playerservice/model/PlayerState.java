/*
 * Wraps one int state code taken from PlaybackDispatcher's STATE_ constants and answers questions
 * about it, for passing across processes as a Parcelable or through Java serialization. Most
 * predicates test for a single code. isPlaying, inWorkLoop and isBeforePlaying each group several
 * codes. The code is set only by a constructor and has no setter, so an instance keeps its state,
 * and a change of state means a new PlayerState.
 */
package com.ximalaya.ting.kid.playerservice.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackDispatcher;

import java.io.Serializable;

public class PlayerState implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private int playerState;

    /**
     * A state built without a code starts as idle.
     */
    public PlayerState() {
        this(PlaybackDispatcher.STATE_IDLE);
    }

    public PlayerState(int playerState) {
        this.playerState = playerState;
    }

    /**
     * True for any code outside these seven: pausing, paused, error, all complete, stopped,
     * stopping and idle. That includes codes not named here. For example, STATE_PREPARING gives
     * true and STATE_PAUSING gives false.
     */
    public boolean inWorkLoop() {
        return playerState != PlaybackDispatcher.STATE_PAUSING &&
                playerState != PlaybackDispatcher.STATE_PAUSED &&
                playerState != PlaybackDispatcher.STATE_ERROR &&
                playerState != PlaybackDispatcher.STATE_ALL_COMPLETE &&
                playerState != PlaybackDispatcher.STATE_STOPPED &&
                playerState != PlaybackDispatcher.STATE_STOPPING &&
                playerState != PlaybackDispatcher.STATE_IDLE;
    }

    /**
     * Covers both the media and the patch playing codes. isPlayingMedia below is the narrower
     * check.
     */
    public boolean isPlaying() {
        return playerState == PlaybackDispatcher.STATE_PLAYING_MEDIA
                || playerState == PlaybackDispatcher.STATE_PLAYING_PATCH;
    }

    public boolean isPlayingMedia() {
        return playerState == PlaybackDispatcher.STATE_PLAYING_MEDIA;
    }

    public boolean isPaused() {
        return playerState == PlaybackDispatcher.STATE_PAUSED;
    }

    public boolean isPausing() {
        return playerState == PlaybackDispatcher.STATE_PAUSING;
    }

    public boolean isScheduled() {
        return playerState == PlaybackDispatcher.STATE_SCHEDULED;
    }

    public boolean isScheduling() {
        return playerState == PlaybackDispatcher.STATE_SCHEDULING;
    }

    public boolean isResuming(){
        return playerState==PlaybackDispatcher.STATE_RESUMING;
    }

    public boolean isSettingSource() {
        return playerState == PlaybackDispatcher.STATE_SETTING_SOURCE;
    }

    public boolean isSourceSet(){
        return playerState==PlaybackDispatcher.STATE_SOURCE_SET;
    }

    /**
     * Relies on the numeric order of the STATE_ constants: every code below STATE_PLAYING_MEDIA
     * counts as before playing. Renumbering those constants changes this answer.
     */
    public boolean isBeforePlaying() {
        return playerState < PlaybackDispatcher.STATE_PLAYING_MEDIA;
    }

    public boolean isPreparing() {
        return playerState == PlaybackDispatcher.STATE_PREPARING;
    }

    public boolean isPrepared() {
        return playerState == PlaybackDispatcher.STATE_PREPARED;
    }

    public boolean isDataSourceLoaded() {
        return playerState == PlaybackDispatcher.STATE_DATA_SOURCES_LOADED;
    }

    public boolean isStopping() {
        return playerState == PlaybackDispatcher.STATE_STOPPING;
    }

    public boolean isStopped() {
        return playerState == PlaybackDispatcher.STATE_STOPPED;
    }

    public boolean isChannelLoaded() {
        return playerState == PlaybackDispatcher.STATE_CHANNEL_LOADED;
    }

    public boolean isLoadingChannel() {
        return playerState == PlaybackDispatcher.STATE_LOADING_CHANNEL;
    }

    public boolean isLoadingDataSources() {
        return playerState == PlaybackDispatcher.STATE_LOADING_DATA_SOURCES;
    }

    public boolean isAllComplete() {
        return playerState == PlaybackDispatcher.STATE_ALL_COMPLETE;
    }

    public boolean isIdle() {
        return playerState == PlaybackDispatcher.STATE_IDLE;
    }

    public boolean isComplete() {
        return playerState == PlaybackDispatcher.STATE_COMPLETE;
    }

    public boolean isError() {
        return playerState == PlaybackDispatcher.STATE_ERROR;
    }

    /**
     * Shared instances for the paused and stopped codes. Their code never changes, so they can be
     * reused instead of built again.
     */
    public static PlayerState PAUSED = new PlayerState(PlaybackDispatcher.STATE_PAUSED);

    public static PlayerState STOPPED = new PlayerState(PlaybackDispatcher.STATE_STOPPED);

    @Override
    public String toString() {
        return "PlayerState{" +
                "playerState=" + playerState +
                '}';
    }

    public static final Creator<PlayerState> CREATOR = new Creator<PlayerState>() {
        @Override
        public PlayerState createFromParcel(Parcel in) {
            return new PlayerState(in);
        }

        @Override
        public PlayerState[] newArray(int size) {
            return new PlayerState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the int code goes on the wire. The Parcel constructor reads it back unchanged.
        dest.writeInt(playerState);
    }

    protected PlayerState(Parcel in) {
        playerState = in.readInt();
    }

}
