/*
 * Entered with the media chosen by SchedulingState: it makes that media current and discards the
 * previous item queue, channel and data sources before the media plays. Seek requests only update
 * the initial position, which enter copies into the controller's progress.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackDispatcher;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;
import com.ximalaya.ting.kid.playerservice.model.queue.ItemQueue;

class LoadingMediaState extends PlayerState2 {

  private Media media;

  public LoadingMediaState(Media media) {
    this.media = media;
  }

  @Override
  public void enter() {
    controller.setCurrentMedia(media);
    // Clearing the queue makes the next PlayingMediaState build a fresh ItemQueue, so its head
    // patch can play again at position 0.
    controller.setItemQueue((ItemQueue) null);
    controller.setChannel((Channel) null);
    controller.setDataSources((DataSources) null);
    controller.setBufferingProgress(0);

    super.enter();

    // Runs after super.enter(), so a seek made by the after action is included; the factory's
    // priority for the media becomes the second progress element, which PlayingMediaState.enter
    // later reads as progress[1].
    controller.setProgress(
        controller.getInitPosition(),
        controller.getMediaSourceFactory().getPriority(media)
    );
  }

  @Override
  protected void onEnter() {
    controller.onMediaEnded(media);
  }

  @Override
  public int getStateId() {
    return PlaybackDispatcher.STATE_SCHEDULED;
  }

  @Override
  public void setSource(Media media) {
    PlayerCommands.playMediaWithBarrier(media);
  }

  @Override
  public void schedule(SchedulingType type) {
    PlayerCommands.skipWithBarrier(type);
  }

  @Override
  public void seekTo(int position) {
    controller.setInitPosition(position);
  }

  @Override
  public void loadDataSources() {
    PlayerCommands.pause();
  }

  @Override
  public void pause(boolean byUser) {
    PlayerCommands.setRepeatMode(byUser);
  }

  @Override
  public void stop() {
    PlayerCommands.retry();
  }
}
