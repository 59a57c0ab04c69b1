/*
 * Idle starting state with id STATE_IDLE (1). Entry reports onMediaShuffled for the next media,
 * and setSource starts plain, non-barrier playback.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackDispatcher;
import com.ximalaya.ting.kid.playerservice.model.Media;

class InitialState extends PlayerState2 {

    @Override
    protected void onEnter() {
        controller.onMediaShuffled(controller.getNextMedia());
    }

    @Override
    public int getStateId() {
        return PlaybackDispatcher.STATE_IDLE;
    }

    @Override
    public void setSource(Media source) {
        PlayerCommands.playMedia(source);
    }

    @Override
    public void stop() {
        PlayerCommands.retry();
    }
}
