/*
 * Builds data sources in a task. process asks the controller's MediaSourceFactory to create them
 * for the task's initial media, and onSuccess posts DATA_SOURCES_LOADED with the result.
 * handleEvent then moves to DataSourcesLoadedState, which stores the result. A throw from
 * createDataSources arrives as ERROR and leads to ErrorState naming this state. Entry reports the
 * next media through onMediaSeeked.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.playerservice.support.ErrorLogger;
import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackDispatcher;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

class DataSourcesLoadingState extends TaskState {

    public DataSourcesLoadingState() {
        setTask(new StateTask<DataSources>() {
            @Override
            protected void onSuccess(DataSources dataSources) {
                DataSourcesLoadingState.this.sendEventWithData(DATA_SOURCES_LOADED, dataSources);
            }

            @Override
            protected DataSources process(Media initialMedia) throws Throwable {
                // Done inside the task rather than on entry, so a failure is reported through
                // StateTask.onError as an ERROR event instead of propagating to the caller of
                // setState.
                return controller.getMediaSourceFactory().createDataSources(initialMedia);
            }
        });
    }

    @Override
    protected void handleEvent(int eventId, Object data) {
        if (eventId == DATA_SOURCES_LOADED) {
            controller.setState(new DataSourcesLoadedState((DataSources) data));
        } else if (eventId == ERROR) {
            ErrorLogger.log("LoadingDataSources", data);
            controller.setState(new ErrorState(this, (Throwable) data));
        }
    }

    @Override
    protected void onEnter() {
        controller.onMediaSeeked(controller.getNextMedia());
    }

    @Override
    public int getStateId() {
        return PlaybackDispatcher.STATE_LOADING_DATA_SOURCES;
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
