/*
 * Loads a channel through a task. process returns the channel passed to the constructor, onSuccess
 * posts CHANNEL_LOADED with it, and handleEvent replaces this state with a ChannelLoadedState
 * holding that same instance. An ERROR event from the task's failure path leads to ErrorState.
 * Entering announces the selection through onChannelSelected with the next media.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.playerservice.support.ErrorLogger;
import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackDispatcher;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

class ChannelLoadingState extends TaskState {
    private Channel channel;

    public ChannelLoadingState(Channel channel) {
        this.channel = channel;
        controller.getDataSources();

        setTask(new StateTask<Channel>() {
            @Override
            protected void onSuccess(Channel channel) {
                ChannelLoadingState.this.sendEventWithData(CHANNEL_LOADED, channel);
            }

            @Override
            protected Channel process(Media initialMedia) throws Throwable {
                // No lookup happens here: the channel object handed to the constructor is the
                // task's result.
                return ChannelLoadingState.this.channel;
            }
        });
    }

    @Override
    protected void handleEvent(int eventId, Object data) {
        if (eventId == CHANNEL_LOADED) {
            controller.setState(new ChannelLoadedState((Channel) data));
        } else if (eventId == ERROR) {
            ErrorLogger.log("LoadingChannel", data);
            // Passing this state, not an earlier one, means ErrorState.retry() hands the loading
            // state itself to restoreOrReset.
            controller.setState(new ErrorState(this, (Throwable) data));
        }
    }

    @Override
    protected void onEnter() {
        controller.onChannelSelected(controller.getNextMedia(), channel);
    }

    @Override
    public int getStateId() {
        return PlaybackDispatcher.STATE_LOADING_CHANNEL;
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
    public void pause(boolean expectPatch) {
        PlayerCommands.setRepeatMode(expectPatch);
    }

    @Override
    public void stop() {
        PlayerCommands.retry();
    }
}
