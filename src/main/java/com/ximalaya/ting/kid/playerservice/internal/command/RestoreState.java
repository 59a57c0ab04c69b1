/*
 * Pass-through state entered when preparation finishes: enter fires the controller's playing
 * callback and any after action, then immediately re-enters the target, which is the same state
 * object that was preparing.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackDispatcher;

class RestoreState extends PlayerState2 {

  private ForwardingState target;

  public RestoreState(ForwardingState target) {
    this.target = target;
  }

  @Override
  protected void onEnter() {
    controller.onMediaPlaying(controller.getCurrentMedia());
  }

  @Override
  public void enter() {
    super.enter();
    controller.setState(target);
  }

  @Override
  public int getStateId() {
    return PlaybackDispatcher.STATE_PREPARED;
  }
}
