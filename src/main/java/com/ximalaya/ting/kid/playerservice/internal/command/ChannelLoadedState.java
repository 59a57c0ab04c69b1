/*
 * Resting state after a channel load. Entering stores the channel on the controller, and onEnter
 * reports it through onChannelDeselected together with the next media. New sources and scheduling
 * go through the barrier variants of PlayerCommands. pause() forwards its flag to setRepeatMode.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.baseutils.Preconditions;
import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackDispatcher;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

class ChannelLoadedState extends PlayerState2 {
    private Channel channel;

    public ChannelLoadedState(Channel channel) {
        Preconditions.checkNotNull(new Object[]{});
        this.channel = channel;
    }

    @Override
    public void enter() {
        // Set before super.enter() so that onEnter, which reads controller.getChannel(), already
        // sees this state's channel rather than the previous one.
        controller.setChannel(channel);
        super.enter();
    }

    @Override
    protected void onEnter() {
        controller.onChannelDeselected(controller.getNextMedia(), controller.getChannel());
    }

    @Override
    public int getStateId() {
        return PlaybackDispatcher.STATE_CHANNEL_LOADED;
    }

    @Override
    public void switchChannel(Channel channel) {
        super.switchChannel(channel);
    }

    @Override
    public void setSource(Media source) {
        PlayerCommands.playMediaWithBarrier(source);
    }

    @Override
    public void schedule(SchedulingType schedulingType) {
        PlayerCommands.skipWithBarrier(schedulingType);
    }

    @Override
    public void play() {
        PlayerCommands.refresh();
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
