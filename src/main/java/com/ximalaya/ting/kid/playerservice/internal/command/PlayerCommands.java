/*
 * Each command except setVolume replaces the state of one shared PlaybackDispatcher with a newly
 * built state object; setVolume seeks the engine directly. The barrier forms wrap the state to be
 * stopped in a BarrierCommand, whose continuation calls the matching plain form.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackDispatcher;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

/**
 * The state changes that the states ask for; each one moves the dispatcher to its next state.
 * The "WithBarrier" forms stop what is running first and go on once it has stopped.
 */
class PlayerCommands {

  /**
   * setPlayer must set this once before any command runs; until then every command throws a
   * NullPointerException.
   */
  private static PlaybackDispatcher player;

  static void setPlayer(PlaybackDispatcher dispatcher) {
    player = dispatcher;
  }

  /** Sets a new source from a state where nothing runs. */
  static void playMedia(Media media) {
    player.setState(new SettingSourceState(media));
  }

  /** Stops what runs, then sets the new source. */
  static void playMediaWithBarrier(final Media media) {
    // The state to stop is read at call time, while the media is captured by the lambda and used
    // only when the barrier continues.
    stopThen(player.getState(), () -> playMedia(media));
  }

  /** Schedules the next media from a state where nothing runs. */
  static void skip(SchedulingType type) {
    player.setState(new SchedulingState(type));
  }

  /** Stops what runs, then schedules. */
  static void skipWithBarrier(final SchedulingType type) {
    stopThen(player.getState(), () -> skip(type));
  }

  /** Stops the current state. */
  static void retry() {
    // retry and prepare both pass no continuation, so this class chains nothing after the stop.
    stopThen(player.getState(), null);
  }

  /** Stops the given state (the one a pause interrupted). */
  static void prepare(PlayerState2 previous) {
    stopThen(previous, null);
  }

  /** Starts playing the loaded channel from the start position. */
  static void refresh() {
    // refresh reads the channel and the start position from the dispatcher at the moment it runs.
    player.setState(new PlayingMediaState(player.getChannel(), player.getInitPosition()));
  }

  /** Loads the data sources of the scheduled media. */
  static void pause() {
    player.setState(new DataSourcesLoadingState());
  }

  /** Pauses the current state. */
  static void setRepeatMode(boolean byUser) {
    player.setState(new PausingState(player.getState(), byUser));
  }

  static void playChannel(Channel channel) {
    player.setState(new ChannelLoadingState(channel));
  }

  /** Resumes the state that a pause interrupted. */
  static void setSource(PlayerState2 previous) {
    player.setState(new ResumingState(previous));
  }

  /** Seeks the engine while playing. */
  static void setVolume(int position) {
    player.getPlaybackControl().seekTo(position);
  }

  /** After an error, sets the source of the current media again (keeping the position), or schedules anew. */
  static void restoreOrReset(PlayerState2 previous) {
    // previous is never read. The choice rests on the dispatcher's current media: a non-null media
    // builds a new SettingSourceState, and null schedules with a null SchedulingType.
    Media media = player.getCurrentMedia();
    if (media != null) {
      playMedia(media);
    } else {
      skip(null);
    }
  }

  private static void stopThen(PlayerState2 running, PlayerState2.Action then) {
    player.setState(new BarrierCommand(running, then, true));
  }
}
