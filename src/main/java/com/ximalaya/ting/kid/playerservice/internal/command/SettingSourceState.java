/*
 * Sets a new media as the source. Enter passes it to the dispatcher's changeMedia, then a
 * background step prepares the camera for it and, on success, moves to LoadingChannelState with
 * the same media. Any ERROR event is logged and leads to ErrorState.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackDispatcher;
import com.ximalaya.ting.kid.playerservice.model.Media;

class SettingSourceState extends TaskState {

  private Media media;

  public SettingSourceState(final Media media) {
    this.media = media;
    setBackgroundStep(new BackgroundStep() {

      @Override
      protected Object runInBackground(Object o) throws Throwable {
        return prepare((Media) o);
      }

      protected Media prepare(Media media) throws Throwable {
        controller.prepareCamera(media);
        // The result is the media given to the constructor, not the step's input, so
        // LoadingChannelState receives exactly the media that was requested.
        return SettingSourceState.this.media;
      }

      @Override
      protected void onSuccess(Object o) {
        startLoadingChannel((Media) o);
      }

      protected void startLoadingChannel(Media media) {
        PlayerState2.controller.setState(new LoadingChannelState(media));
      }
    });
  }

  @Override
  public void enter() {
    // changeMedia runs before super.enter(), ahead of onEnter and the background step.
    controller.changeMedia(this.media);
    super.enter();
  }

  @Override
  protected void handleEvent(int event, Object data) {
    if (event == ERROR) {
      com.ximalaya.ting.kid.playerservice.support.ErrorLogger.log("SettingSource", data);
      controller.setState(new ErrorState(this, (Throwable) data));
    }
  }

  @Override
  public void seekTo(int position) {
    // Remembered as the initial position for LoadingMediaState.
    controller.setInitPosition(position);
  }

  @Override
  protected void onEnter() {
    controller.onMediaPrepared(media);
  }

  @Override
  public int getStateId() {
    return PlaybackDispatcher.STATE_SETTING_SOURCE;
  }

  @Override
  public void setSource(Media media) {
    PlayerCommands.playMediaWithBarrier(media);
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
