/*
 * Declares the playback events: preparation, start, pause, stop, seeks, buffering, channel and
 * data-source changes, barrier changes, media navigation, completion, errors and video size. In
 * PlaybackController, a PlaybackDispatcher subclass overrides methods with these names and
 * forwards each one to the event hub.
 */
package com.ximalaya.ting.kid.playerservice.internal.playback;

import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;

public interface PlaybackListener {
    void onMediaPrepared(Media media);

    void onMediaStarted(Media media);

    void onPause();

    /**
     * In the controller, ended media triggers a timer preview refresh and a camera availability
     * update.
     */
    void onMediaEnded(Media media);

    void onDataSourcesChanged(Media media, DataSources dataSources);

    void onChannelSelected(Media media, Channel channel);

    void onChannelDeselected(Media media, Channel channel);

    void onSeek(int position);

    void onMediaBuffering(Media media);

    void onMediaPlaying(Media media);

    void onMediaSwitched(Media media);

    void onMediaRetry(Media media);

    void onVideoSizeChanged(int width, int height);

    void onBarrierAdded(Media media, Barrier barrier);

    void onBarrierRemoved(Media media, Barrier barrier);

    void onMediaSkipped(Media media);

    void onMediaPrevious(Media media);

    void onMediaNext(Media media);

    void onMediaRemoved(Media media);

    void onMediaShuffled(Media media);

    void onError(Media media, PlayerError error);

    /**
     * In the controller, completed media is reported to the timer manager before listeners hear of
     * it.
     */
    void onMediaCompleted(Media media);

    void onStop();

    void onMediaSeeked(Media media);
}
