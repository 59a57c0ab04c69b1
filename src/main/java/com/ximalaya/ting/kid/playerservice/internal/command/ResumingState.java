/*
 * Waits for a wrapped state to resume, and forwards stop, resume and pause requests to it. RESUMED
 * hands it back through ReturnState, and ERROR moves to ErrorState with the wrapped state. A
 * PREPARED event that arrives during the wait is kept as a callback and replayed once the wrapped
 * PreparingState is current again.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackDispatcher;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

class ResumingState extends TaskState {

  private PlayerState2 state;

  public ResumingState(PlayerState2 state) {
    this.state = state;
  }

  @Override
  public void enter() {
    super.enter();
    // Runs after super.enter() and emits RESUMED, through the wrapped state, to the dispatcher's
    // current state.
    requestResume();
  }

  public PlayerState2 getState() {
    return state;
  }

  @Override
  protected void requestStop() {
    state.requestStop();
  }

  @Override
  protected void requestResume() {
    state.requestResume();
  }

  @Override
  protected void requestPause() {
    state.requestPause();
  }

  @Override
  protected void handleEvent(int event, Object data) {
    if (event == RESUMED) {
      controller.setState(new ReturnState(state));
    } else if (event == ERROR) {
      com.ximalaya.ting.kid.playerservice.support.ErrorLogger.log("Resuming", data);
      controller.setState(new ErrorState(state, (Throwable) data));
    } else if (event == PREPARED) {
      // This has an effect only when the wrapped state is a PreparingState; otherwise the event is
      // dropped.
      StateActions.resumeFromPreparing(state);
    }
  }

  @Override
  protected void onEnter() {
    controller.onMediaSkipped(controller.getCurrentMedia());
  }

  @Override
  public void seekTo(int position) {
    // Kept as the initial position rather than applied to the engine.
    controller.setInitPosition(position);
  }

  @Override
  public int getStateId() {
    return PlaybackDispatcher.STATE_RESUMING;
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
