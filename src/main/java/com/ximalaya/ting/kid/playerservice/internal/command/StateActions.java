/*
 * Builders for one-shot after actions: each public method stores a lambda on the state that
 * performs a command when the state is entered and then clears the action, so it does not repeat
 * on later entries. resumeFromPreparing instead installs a PreparingState callback that
 * ReturnState runs.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

/**
 * 为 {@link PlayerState2} 设置进入后执行一次的动作。
 *
 */
class StateActions {

  public static void playNext(final PlayerState2 state) {
    state.setAfterAction(
        () -> skipToNext(state)
    );
  }

  private static void skipToNext(PlayerState2 state) {
    state.schedule(SchedulingType.NEXT);
    state.setAfterAction(null);
  }

  public static void playChannel(final PlayerState2 state, final Channel channel) {
    state.setAfterAction(() -> loadChannelAndClear(state, channel));
  }

  private static void loadChannelAndClear(PlayerState2 state, Channel channel) {
    state.loadChannel(channel);
    state.setAfterAction(null);
  }

  public static void loadDataSourcesAndClear(final PlayerState2 state) {
    state.setAfterAction(()-> loadDataSourcesNow(state));
  }

  private static void loadDataSourcesNow(PlayerState2 state) {
    state.loadDataSources();
    state.setAfterAction(null);
  }

  public static void playAfterSet(final PlayerState2 state) {
    state.setAfterAction(() -> playNow(state));
  }

  private static void playNow(PlayerState2 state) {
    state.play();
    state.setAfterAction(null);
  }

  /**
   * Other state types are ignored, so for them the PREPARED event is not replayed.
   */
  public static void resumeFromPreparing(PlayerState2 state) {
    if (state instanceof PreparingState) {
      PreparingState preparing = (PreparingState) state;
      preparing.setCallback(() -> sendPreparedAndClear(state));
    }
  }

  /**
   * Sends through the current state, then removes the callback so a later ReturnState does not
   * replay it.
   */
  private static void sendPreparedAndClear(PlayerState2 state) {
    state.sendEvent(PlayerState2.PREPARED);
    ((PreparingState) state).setCallback(null);
  }

}
