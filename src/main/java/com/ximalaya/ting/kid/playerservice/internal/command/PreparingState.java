/*
 * Waits while the engine prepares the media or patch held in preparingMedia, and tells the
 * controller the media is buffering. PREPARED hands control back to that same instance through
 * RestoreState. ERROR either fails the media into ErrorState or, for a patch, drops the patch and
 * resumes the media. Seek requests go to the wrapped state, and a callback set by StateActions
 * lets ReturnState replay PREPARED after a resume.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackDispatcher;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

class PreparingState extends BaseState {

  private ForwardingState preparingMedia;

  private Action callback;

  public PreparingState(ForwardingState preparingMedia) {
    this.preparingMedia = preparingMedia;
  }

  public void setCallback(Action callback) {
    this.callback = callback;
  }

  public Action getCallback() {
    return callback;
  }

  @Override
  public void enter() {
    super.enter();
    // Calling startPlaying again on the same media state only begins playback, since its data
    // source was already set.
    if (preparingMedia instanceof PlayingMediaState) {
      ((PlayingMediaState) preparingMedia).startPlaying();
    }
  }

  @Override
  protected void requestStop() {
    super.requestStop();
    // Both calls emit STOPPED to the dispatcher's current state.
    preparingMedia.requestStop();
  }

  @Override
  protected void handleEvent(int event, Object data) {
    if (event == PREPARED) {
      endPlayback();
      controller.setState(new RestoreState(preparingMedia));
    } else if (event == ERROR) {
      com.ximalaya.ting.kid.playerservice.support.ErrorLogger.log("Preparing", data);
      endPlayback();
      if (preparingMedia instanceof PlayingMediaState) {
        controller.setState(new ErrorState(this, (Throwable) data));
        // Anything that is not a PlayingMediaState is cast to PlayingPatchState here, so this
        // branch assumes patches are the only other preparing targets.
        preparingMedia.abortPlayback();
      } else {
        PlayingPatchState patchState = (PlayingPatchState) this.preparingMedia;
        controller.setState(new RestoreState(
            (ForwardingState) patchState.getPlayingState().createResumeState()
        ));
        preparingMedia.setInterrupted(true);
      }
    }
  }

  @Override
  protected void onEnter() {
    controller.onMediaBuffering(controller.getCurrentMedia());
  }

  @Override
  public int getStateId() {
    return PlaybackDispatcher.STATE_PREPARING;
  }

  @Override
  public void setSource(Media media) {
    PlayerCommands.playMediaWithBarrier(media);
  }

  @Override
  public void seekTo(int position) {
    preparingMedia.seekTo(position);
  }

  @Override
  public void schedule(SchedulingType type) {
    PlayerCommands.skipWithBarrier(type);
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
