/*
 * Plays one patch item between parts of a media and then returns to a fresh copy of the
 * interrupted PlayingMediaState, whether the patch completes or fails. The patch's name is given
 * to the engine as its data source. A PREPARING event wraps this state in PreparingState, which
 * later re-enters the same instance through RestoreState.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.baseutils.Preconditions;
import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackDispatcher;
import com.ximalaya.ting.kid.playerservice.model.queue.QueueItem;

class PlayingPatchState extends ForwardingState {

  private PlayingMediaState playingState;
  private QueueItem patch;
  /**
   * Stops a re-entry of this instance from restarting the patch.
   */
  private boolean started = false;

  public PlayingPatchState(PlayingMediaState playingState, QueueItem patch) {
    Preconditions.checkNotNull(new Object[]{});
    this.playingState = playingState;
    this.patch = patch;
  }

  @Override
  public void enter() {
    super.enter();
    // With no patch there is nothing to play, so control goes straight back to the media.
    if (patch == null) {
      endPlayback();
      controller.setState(playingState.createResumeState());
    } else if (!started) {
      playingState.setInterrupted(true);
      Logger2.debug(logTag, "playing media patch: " + patch.getName());
      // The patch is marked completed as soon as it starts, not when it ends.
      patch.setCompleted(true);
      playerEngine.setDataSource(patch.getName());
      playerEngine.setStreamType(0);
      playerEngine.reset();
      started = true;
    }
  }

  @Override
  protected void handleEvent(int event, Object data) {
    // Completion and error end the same way: an error is only logged, then the media resumes.
    if (event == COMPLETE || event == ERROR) {
      if (event == ERROR) {
        com.ximalaya.ting.kid.playerservice.support.ErrorLogger
            .log("PlayingPatch", data);
      }
      endPlayback();
      controller.setState(playingState.createResumeState());
    } else if (event == PREPARING) {
      controller.setState(new PreparingState(this));
    }
  }

  public PlayingMediaState getPlayingState() {
    return playingState;
  }

  @Override
  protected void onEnter() {
    controller.onMediaRetry(controller.getCurrentMedia());
  }

  @Override
  public int getStateId() {
    return PlaybackDispatcher.STATE_PLAYING_PATCH;
  }
}
