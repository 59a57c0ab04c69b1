/*
 * Reached when the current media finishes. Entry reports onMediaCompleted and clears the start
 * position. It then moves straight on to AllCompleteState unless the camera's needsFirst() returns
 * true.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackDispatcher;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

class CompleteState extends PlayerState2 {

    @Override
    protected void onEnter() {
        controller.onMediaCompleted(controller.getNextMedia());
    }

    @Override
    public void enter() {
        super.enter();
        controller.setInitPosition(0);
        if (!controller.getCamera().needsFirst()) {
            // This nested setState runs inside enter(), so CompleteState stays current only in the
            // needsFirst case.
            controller.setState(new AllCompleteState());
        }
    }

    @Override
    public int getStateId() {
        return PlaybackDispatcher.STATE_COMPLETE;
    }

    @Override
    public void setSource(Media source) {
        PlayerCommands.playMediaWithBarrier(source);
    }

    @Override
    public void schedule(SchedulingType schedulingType) {
        // Unlike AllCompleteState, every scheduling type is passed on here.
        PlayerCommands.skip(schedulingType);
    }

    @Override
    public void pause(boolean expectPatch) {
        PlayerCommands.setRepeatMode(expectPatch);
    }

    @Override
    public void stop() {
        PlayerCommands.retry();
    }
}
