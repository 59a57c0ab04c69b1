/*
 * Reached once a stop finishes. Entry reports onMediaRemoved, then runs the action carried over
 * from BarrierCommand, or falls back to InitialState when no action was given.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackDispatcher;
import com.ximalaya.ting.kid.playerservice.model.Media;

class StoppedState extends PlayerState2 {

    private Action action;

    public StoppedState(Action action) {
        this.action = action;
    }

    @Override
    protected void onEnter() {
        controller.onMediaRemoved(controller.getNextMedia());
    }

    @Override
    public void enter() {
        super.enter();
        if (action == null) {
            // With a null action, this state immediately replaces itself through a nested setState
            // inside enter().
            controller.setState(new InitialState());
        } else {
            action.execute();
        }
    }

    @Override
    public int getStateId() {
        return PlaybackDispatcher.STATE_STOPPED;
    }

    @Override
    public void setSource(Media source) {
        PlayerCommands.playMedia(source);
    }
}
