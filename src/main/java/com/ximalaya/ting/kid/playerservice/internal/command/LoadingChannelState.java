/*
 * Transient state entered with a media whose camera has been prepared: it makes that media current
 * and fires the controller's media callback. While it is active, seek requests are only remembered
 * as the initial position, and other requests become PlayerCommands calls.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackDispatcher;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

class LoadingChannelState extends PlayerState2 {

  private Media media;

  public LoadingChannelState(Media media) {
    this.media = media;
  }

  @Override
  protected void onEnter() {
    this.controller.onMediaStarted(controller.getCurrentMedia());
  }

  @Override
  public int getStateId() {
    return PlaybackDispatcher.STATE_SOURCE_SET;
  }

  @Override
  public void enter() {
    // Must come before super.enter(), because onEnter reads the media back through
    // controller.getCurrentMedia().
    controller.setCurrentMedia(media);
    super.enter();
  }

  @Override
  public void seekTo(int position) {
    // No player is running yet, so the position is kept as the initial position that
    // LoadingMediaState.enter later applies through setProgress.
    controller.setInitPosition(position);
  }

  @Override
  public void setSource(Media media) {
    PlayerCommands.playMediaWithBarrier(media);
  }

  @Override
  public void schedule(SchedulingType type) {
    PlayerCommands.skip(type);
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
