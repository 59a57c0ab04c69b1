/*
 * Intermediate stopping state that halts the previous state before running a queued action. On
 * entry it resets the start position to zero and asks previous to stop. A STOPPED event then hands
 * the action to StoppedState, which executes it. An ERROR event moves to ErrorState, which records
 * previous as the failing state.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.playerservice.support.ErrorLogger;
import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackDispatcher;
import com.ximalaya.ting.kid.playerservice.model.Media;

class BarrierCommand extends TaskState {
    private PlayerState2 previous;
    private Action action;
    private boolean notifyOnEnter;

    public BarrierCommand(PlayerState2 previous, Action action, boolean notifyOnEnter) {
        this.previous = previous;
        this.notifyOnEnter = notifyOnEnter;
        this.action = action;
    }

    @Override
    public void enter() {
        super.enter();
        // Zeroed so that what the action starts begins at zero rather than at the position last
        // stored by updateProgress.
        controller.setInitPosition(0);
        previous.requestStop();
    }

    @Override
    protected void handleEvent(int eventId, Object data) {
        if (eventId == PlayerState2.STOPPED) {
            controller.setState(new StoppedState(action));
        } else if (eventId == PlayerState2.ERROR) {
            ErrorLogger.log("Stopping", data);
            controller.setState(new ErrorState(previous, (Throwable) data));
        }
    }

    @Override
    protected void onEnter() {
        if (notifyOnEnter) {
            controller.onMediaNext(controller.getNextMedia());
        }
    }

    @Override
    public int getStateId() {
        return PlaybackDispatcher.STATE_STOPPING;
    }

    @Override
    public void setSource(Media source) {
        PlayerCommands.playMediaWithBarrier(source);
    }
}
