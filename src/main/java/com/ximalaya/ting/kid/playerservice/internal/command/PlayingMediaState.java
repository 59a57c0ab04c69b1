/*
 * Plays the current media on the playback engine and fits in patches from the dispatcher's item
 * queue: a head item at position 0 on the first entry, a mid item after a counted number of
 * position changes, and a tail item on completion. Each patch runs in a PlayingPatchState, which
 * comes back through createResumeState; that method copies the position and the mid-patch count
 * into a new instance. Engine events drive the rest: PREPARING moves to PreparingState, an error
 * moves to ErrorState, and completion leads to a patch or to CompleteState.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.internal.PlayerComponents;
import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackDispatcher;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.queue.ItemQueue;
import com.ximalaya.ting.kid.playerservice.model.queue.PriorityItem;
import com.ximalaya.ting.kid.playerservice.model.queue.QueueItem;

class PlayingMediaState extends ForwardingState {

  /**
   * Set once the engine has been given this media's data source, so re-entering the same instance,
   * as RestoreState does after preparing, does not restart playback.
   */
  private boolean patched = false;

  private Channel channel;
  private int position;

  /**
   * Counts the position changes seen for this media and is carried over to resumed instances; a
   * mid patch plays when the count reaches midPatchPosition, and never while that is -1.
   */
  private int midPatchCount;
  private int midPatchPosition = -1;

  public PlayingMediaState(Channel channel, int position) {
    this.channel = channel;
    this.position = position;
  }

  public void startPlaying() {
    beginPlayback();
    if (!patched) {
      playerEngine.setDataSource(PlayerComponents.getStore().transform(channel.dataSource));
      playerEngine.setStreamType(position);
      playerEngine.reset();
      patched = true;
    }
  }

  @Override
  public void enter() {
    super.enter();
    // Publishes the stored position, together with the existing second progress element, through
    // the current state's event handling.
    sendEventWithData(PLAYING_PROGRESS, new int[]{position, controller.getProgress()[1]});
    // A head patch plays only when this entry created the queue and playback starts at 0; a
    // resumed instance finds the queue already set and skips it.
    if (ensurePlaybackSource() && position == 0) {
      QueueItem headItem = controller.getItemQueue().getNextItem();
      if (headItem != null) {
        controller.setState(new PlayingPatchState(this, headItem));
        return;
      }
    }

    PriorityItem midPatch = (PriorityItem) controller.getItemQueue().getHighestPriority();
    // Example: if the highest-priority item has priority 3, the mid patch plays on the third
    // distinct position change.
    midPatchPosition = midPatch == null ? -1 : midPatch.getPriority();

    if (!patched) {
      startPlaying();
    }
  }

  /**
   * Builds the queue from the factory's info for the current media when none is set, and returns
   * true only in that case.
   */
  private boolean ensurePlaybackSource() {
    if (controller.getItemQueue() == null) {
      ItemQueue playbackSource = new ItemQueue(
          controller.getMediaSourceFactory().createInfo(controller.getCurrentMedia())
      );
      controller.setItemQueue(playbackSource);
      return true;
    }
    return false;
  }

  private PlayingMediaState setMidPatchCount(int count) {
    this.midPatchCount = count;
    return this;
  }

  @Override
  protected void handleEvent(int event, Object data) {
    if (event == COMPLETE) {
      onPlayComplete();
    } else if (event == ERROR) {
      onPlayingError((Throwable) data);
    } else if (event == PLAYING_PROGRESS) {
      onPositionChanged((int[]) data);
    } else if (event == PREPARING) {
      controller.setState(new PreparingState(this));
    } else if (event == BUFFERING_PROGRESS) {
      controller.setBufferingProgress((Integer) data);
    }
  }

  /**
   * Progress is always stored, but only a changed position advances the mid-patch count; repeated
   * reports of the same position do not.
   */
  private void onPositionChanged(int[] progress) {
    Logger2.debug(logTag, "position:" + progress[0]);
    controller.setProgress(progress[0], progress[1]);
    if (position != progress[0]) {
      position = progress[0];
      if (++midPatchCount == midPatchPosition) {
        Logger2.debug(logTag, "playing MidMediaPatch...");
        playMidMediaPatch();
      }
    }
  }

  private void onPlayingError(Throwable err) {
    com.ximalaya.ting.kid.playerservice.support.ErrorLogger.log("PlayingMedia.onPlayingError", err);
    endPlayback();
    controller.setState(new ErrorState(this, err));
  }

  private void onPlayComplete() {
    // If the queue has a previous item, it plays as a patch; otherwise the state becomes
    // CompleteState.
    endPlayback();
    QueueItem tailItem = controller.getItemQueue().getPreviousItem();
    if (tailItem != null) {
      controller.setState(new PlayingPatchState(this, tailItem));
    } else {
      controller.setState(new CompleteState());
    }
  }

  private void playMidMediaPatch() {
    QueueItem midPatch = controller.getItemQueue().getHighestPriority();
    if (midPatch != null) {
      Logger2.debug(logTag, "playing MidMediaPatch..." + midPatch.getName());
      controller.setState(new PlayingPatchState(this, midPatch));
    }
  }

  @Override
  protected void onEnter() {
    controller.onMediaSwitched(controller.getCurrentMedia());
  }

  /**
   * The new instance keeps the channel, position and count but starts with patched false, so
   * entering it sets the data source again.
   */
  protected PlayerState2 createResumeState() {
    return new PlayingMediaState(channel, position).setMidPatchCount(midPatchCount);
  }

  @Override
  public int getStateId() {
    return PlaybackDispatcher.STATE_PLAYING_MEDIA;
  }

  @Override
  public void seekTo(int position) {
    // The stored position is what createResumeState passes on after a patch.
    this.position = position;
    PlayerCommands.setVolume(position);
  }
}
