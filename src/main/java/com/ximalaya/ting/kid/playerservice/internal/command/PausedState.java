/*
 * Paused state that wraps the state playback was paused from. Entry reports onBarrierRemoved with
 * the barrier manager's pause cause, and when notifyOnEnter is set it tells the remote manager
 * that focus was gained. resume, play, loadChannel, loadDataSources and stop all act on previous.
 * A PREPARED event resumes previous through StateActions, and an ERROR event becomes an ErrorState
 * that records previous.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.playerservice.support.ErrorLogger;
import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackDispatcher;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

class PausedState extends PlayerState2 {
    private PlayerState2 previous;
    private boolean notifyOnEnter;

    public PausedState(PlayerState2 previous, boolean notifyOnEnter) {
        this.previous = previous;
        this.notifyOnEnter = notifyOnEnter;
    }

    @Override
    protected void onEnter() {
        controller.onBarrierRemoved(controller.getNextMedia(), controller.getBarrierManager().getPauseCause());
    }

    @Override
    public void enter() {
        super.enter();
        if (notifyOnEnter) {
            controller.getRemoteManager().onFocusGained();
        }
    }


    @Override
    protected void handleEvent(int eventId, Object data) {
        if (eventId == PlayerState2.PREPARED) {
            StateActions.resumeFromPreparing(previous);
        } else if (eventId == PlayerState2.ERROR) {
            ErrorLogger.log("Paused", data);
            controller.setState(new ErrorState(previous, (Throwable) data));
        }
    }

    @Override
    protected void requestStop() {
        super.requestStop();
        // Also forwards the stop to previous, which holds the paused playback, so a stop here
        // reaches it and not only this wrapper.
        previous.requestStop();
    }

    @Override

    public int getStateId() {
        return PlaybackDispatcher.STATE_PAUSED;
    }

    @Override
    public void setSource(Media source) {
        PlayerCommands.playMediaWithBarrier(source);
    }

    @Override
    public void schedule(SchedulingType schedulingType) {
        if (schedulingType == SchedulingType.NEXT) {
            // NEXT is handled in place with this paused state as the origin. Every other type goes
            // through the barrier skip.
            StateActions.playNext(this);
        } else {
            PlayerCommands.skipWithBarrier(schedulingType);
        }
    }

    @Override
    public void loadDataSources() {
        StateActions.loadDataSourcesAndClear(previous);
    }

    @Override
    public void loadChannel(Channel channel) {
        StateActions.playChannel(previous, channel);
    }

    @Override
    public void play() {
        StateActions.playAfterSet(previous);
    }

    @Override
    public void seekTo(int msec) {
        // Only paused media is seeked before resuming. A paused patch resumes with msec ignored,
        // and any other previous state falls back to the base seekTo.
        if (previous instanceof PlayingMediaState) {
            previous.seekTo(msec);
            resume();
        } else if (previous instanceof PlayingPatchState) {
            resume();
        } else {
            super.seekTo(msec);
        }
    }

    @Override
    public void resume() {
        PlayerCommands.setSource(previous);
    }

    @Override
    public void stop() {
        PlayerCommands.prepare(previous);
    }
}
