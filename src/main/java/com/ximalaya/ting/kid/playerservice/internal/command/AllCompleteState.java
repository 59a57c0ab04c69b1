/*
 * Terminal state reached after everything has completed. Entering it calls controller.onStop(),
 * and from here only a new source, HEAD, BACKWARD or stop() leads anywhere else.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackDispatcher;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

class AllCompleteState extends PlayerState2 {

    @Override
    protected void onEnter() {
        controller.onStop();
    }

    @Override
    public int getStateId() {
        return PlaybackDispatcher.STATE_ALL_COMPLETE;
    }

    @Override
    public void setSource(Media source) {
        PlayerCommands.playMedia(source);
    }

    @Override
    public void schedule(SchedulingType schedulingType) {
        // Only HEAD and BACKWARD are forwarded to skip. Any other scheduling type is logged and
        // dropped, so the player stays in this state.
        if (schedulingType == SchedulingType.HEAD || schedulingType == SchedulingType.BACKWARD) {
            PlayerCommands.skip(schedulingType);
        } else {
            Logger2.error(logTag, "can only perform schedule() with " +
                    "SchedulingType.HEAD or SchedulingType.BACKWARD in state AllComplete!");
        }
    }

    @Override
    public void stop() {
        PlayerCommands.retry();
    }
}
