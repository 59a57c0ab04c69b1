/*
 * Holds the data sources produced by DataSourcesLoadingState. Entry stores them on the controller,
 * and onEnter reports them through onDataSourcesChanged. From here loadChannel starts channel
 * playback, while sources and scheduling use the barrier variants of PlayerCommands.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.baseutils.Preconditions;
import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackDispatcher;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

class DataSourcesLoadedState extends PlayerState2 {
    private DataSources dataSources;

    public DataSourcesLoadedState(DataSources dataSources) {
        Preconditions.checkNotNull(new Object[]{});
        this.dataSources = dataSources;
    }

    @Override
    public void enter() {
        // Stored before super.enter() so that onEnter, which reports controller.getDataSources(),
        // sees this set rather than the earlier one.
        controller.setDataSources(dataSources);
        super.enter();
    }

    @Override
    protected void onEnter() {
        controller.onDataSourcesChanged(controller.getNextMedia(), controller.getDataSources());
    }

    @Override
    public int getStateId() {
        return PlaybackDispatcher.STATE_DATA_SOURCES_LOADED;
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
    public void loadChannel(Channel channel) {
        PlayerCommands.playChannel(channel);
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
