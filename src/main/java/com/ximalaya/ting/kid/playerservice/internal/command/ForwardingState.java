/*
 * Base for the states that play something, PlayingMediaState and PlayingPatchState: new sources
 * and scheduling requests go through the barrier variants of PlayerCommands, and pause and stop
 * are mapped onto PlayerCommands too.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

abstract class ForwardingState extends BaseState {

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
