/*
 * Transitional state between a running state and PausedState. It owns no task. On entry it asks
 * previous to pause, and stop, pause and resume requests all forward to previous. The resulting
 * PAUSED event therefore completes the switch to PausedState, which carries the same previous and
 * notifyOnEnter. ERROR leads to ErrorState, and PREPARED resumes previous through StateActions.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.playerservice.support.ErrorLogger;
import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackDispatcher;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

class PausingState extends TaskState {
    private PlayerState2 previous;
    private boolean notifyOnEnter;

    public PausingState(PlayerState2 previous, boolean notifyOnEnter) {
        this.previous = previous;
        this.notifyOnEnter = notifyOnEnter;
    }

    @Override
    public void enter() {
        super.enter();
        // Called after super.enter(), whose runPendingTask does nothing here because no task is
        // set, so the pause request is the only work started on entry.
        requestPause();
    }

    @Override
    protected void handleEvent(int eventId, Object data) {
        if (eventId == PlayerState2.PAUSED) {
            controller.setState(new PausedState(previous, notifyOnEnter));
        } else if (eventId == PlayerState2.ERROR) {
            ErrorLogger.log("Pausing", data);
            controller.setState(new ErrorState(previous, (Throwable) data));
        } else if (eventId == PlayerState2.PLAYING_PROGRESS) {
            // Progress events keep arriving until the pause takes effect, so they are handed to
            // previous to handle as it would while running.
            previous.handleEvent(eventId, data);
        } else if (eventId == PlayerState2.PREPARED) {
            StateActions.resumeFromPreparing(previous);
        }
    }

    @Override
    protected void onEnter() {
        controller.onBarrierAdded(controller.getNextMedia(), controller.getBarrierManager().getPauseCause());
    }

    @Override
    protected void requestStop() {
        previous.requestStop();
    }

    @Override
    protected void requestPause() {
        previous.requestPause();
    }

    @Override
    protected void requestResume() {
        previous.requestResume();
    }

    @Override
    public int getStateId() {
        return PlaybackDispatcher.STATE_PAUSING;
    }

    @Override
    public void setSource(Media source) {
        PlayerCommands.playMediaWithBarrier(source);
    }

    @Override
    public void schedule(SchedulingType schedulingType) {
        if (schedulingType == SchedulingType.NEXT) {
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
        // Seeks previous directly without resuming, unlike PausedState, which also resumes when
        // paused media is seeked.
        previous.seekTo(msec);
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
