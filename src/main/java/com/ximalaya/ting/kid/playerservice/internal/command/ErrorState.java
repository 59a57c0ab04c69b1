/*
 * Reports a failure and keeps the state it came from. Entry wraps the previous state's id and the
 * cause in a PlayerError for onError. retry() hands previous to restoreOrReset, while setSource
 * and schedule start over with the non-barrier commands.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackDispatcher;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

class ErrorState extends PlayerState2 {
    private PlayerState2 previous;
    private Throwable cause;

    public ErrorState(PlayerState2 previous, Throwable cause) {
        this.previous = previous;
        this.cause = cause;
    }

    @Override
    protected void onEnter() {
        // toPlayerState wraps previous.getStateId(). For example, a throw while loading data
        // sources yields STATE_LOADING_DATA_SOURCES, which is 9.
        controller.onError(controller.getNextMedia(), new PlayerError(PlaybackDispatcher.toPlayerState(previous), cause));
    }

    @Override
    public int getStateId() {
        return PlaybackDispatcher.STATE_ERROR;
    }

    @Override
    public void setSource(Media source) {
        PlayerCommands.playMedia(source);
    }

    @Override
    public void schedule(SchedulingType schedulingType) {
        PlayerCommands.skip(schedulingType);
    }

    @Override
    public void retry() {
        PlayerCommands.restoreOrReset(previous);
    }

    @Override
    public void stop() {
        PlayerCommands.retry();
    }
}
