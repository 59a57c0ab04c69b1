/*
 * Transient state that hands control back to the state wrapped by ResumingState, after first
 * firing the controller's callback for this step.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackDispatcher;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

class ReturnState extends PlayerState2 {

  private PlayerState2 state;

  public ReturnState(PlayerState2 state) {
    this.state = state;
  }

  @Override
  public void enter() {
    super.enter();
    // The callback runs only after the wrapped state is set back, so the PREPARED event it sends
    // arrives once the PreparingState is restored; the callback also clears itself.
    controller.setState(state);
    if (state instanceof PreparingState) {
      final Action callback = ((PreparingState) state).getCallback();
      if (callback != null) {
        callback.execute();
      }
    }
  }

  @Override
  public void seekTo(int position) {
    controller.setInitPosition(position);
  }

  @Override
  protected void onEnter() {
    controller.onMediaPrevious(controller.getCurrentMedia());
  }

  @Override
  public int getStateId() {
    return PlaybackDispatcher.STATE_RESUMED;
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
  public void pause(boolean byUser) {
    PlayerCommands.setRepeatMode(byUser);
  }

  @Override
  public void stop() {
    PlayerCommands.retry();
  }
}
