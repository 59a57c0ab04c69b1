/*
 * Provides a no-op callback for every player event, from state changes and scheduling through
 * preparing, playing, pausing, completion, channel and data-source loading, to errors. Each method
 * body is empty, so a subclass overrides only the events it cares about and ignores the rest.
 */
package com.ximalaya.ting.kid.playerservice.callback;

import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;

/**
 * Not abstract, so it can be instantiated as is and then accepts every event without effect.
 */
public class ErrorListener {

    public void onPlayerStateChanged(PlayerState state) {
    }

    public void onScheduling() {
    }

    public void onScheduled(Media media) {
    }

    public void onSettingSource(Media media) {
    }

    public void onSourceSet(Media media) {
    }

    public void onPreparing(Media media) {
    }

    public void onPrepared(Media media) {
    }

    public void onPlayingMedia(Media media) {
    }

    /**
     * The paired pausing and paused calls carry a Barrier alongside the media.
     */
    public void onPausing(Media media, Barrier barrier) {
    }

    public void onPaused(Media media, Barrier barrier) {
    }

    public void onResuming(Media media) {
    }

    public void onResumed(Media media) {
    }

    public void onComplete(Media media) {
    }

    public void onAllComplete() {
    }

    public void onStopping(Media media) {
    }

    public void onStopped(Media media) {
    }

    public void onError(Media media, PlayerError error) {
    }

    public void onIdle(Media media) {
    }

    public void onLoadingChannel(Media media, Channel channel) {
    }

    public void onChannelLoaded(Media media, Channel channel) {
    }

    public void onLoadingDataSources(Media media) {
    }

    public void onDataSourcesLoaded(Media media, DataSources dataSources) {
    }

    /**
     * Width and height arrive as separate ints with no range check here.
     */
    public void onVideoSizeResolved(Media media, int width, int height) {
    }

    public void onPlayingPatch(Media media) {
    }

}
