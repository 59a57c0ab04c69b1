/*
 * Chooses the next media from the dispatcher's camera in a background step, then hands it to
 * LoadingMediaState through a MEDIA_SCHEDULED event. Entering first clears the current media and
 * channel, and failures move to ErrorState with this state. Seek requests are only remembered, and
 * other commands become PlayerCommands calls.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.playerservice.internal.camera.Camera;
import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackDispatcher;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

class SchedulingState extends TaskState {

  private SchedulingType schedulingType;

  public SchedulingState() {
    this(null);
  }

  public SchedulingState(SchedulingType schedulingType) {
    this.schedulingType = schedulingType;
    // The camera is read at construction, so the dispatcher must already be set.
    final Camera camera = controller.getCamera();
    setBackgroundStep(new BackgroundStep() {

      @Override
      protected Object runInBackground(Object o) throws Throwable {
        return selectMedia((Media) o);
      }

      @Override
      protected void onSuccess(Object o) {
        postScheduled((Media) o);
      }

      protected Media selectMedia(Media currentMedia) throws Throwable {
        Media nextMedia;
        // Mapping: null keeps the current item, FORWARD, BACKWARD and NEXT ask the camera for that
        // neighbour, and any other type resets the camera and takes its current item.
        if (schedulingType == null) {
          nextMedia = camera.getCurrent();
        } else if (schedulingType == SchedulingType.FORWARD) {
          nextMedia = camera.getForward();
        } else if (schedulingType == SchedulingType.BACKWARD) {
          nextMedia = camera.getBackward();
        } else if (schedulingType == SchedulingType.NEXT) {
          nextMedia = camera.getNext();
        } else {
          camera.reset();
          nextMedia = camera.getCurrent();
        }
        return nextMedia;
      }

      protected void postScheduled(Media choice) {
        // Delivered through the current state, so the move to LoadingMediaState happens in
        // handleEvent.
        sendEventWithData(MEDIA_SCHEDULED, choice);
      }
    });
  }

  @Override
  public void enter() {
    // Cleared before super.enter(), so the callbacks and the after action see no current media or
    // channel during scheduling.
    controller.setCurrentMedia(null);
    controller.setChannel((Channel) null);
    super.enter();
  }

  @Override
  protected void handleEvent(int event, Object data) {
    if (event == MEDIA_SCHEDULED) {
      controller.setState(new LoadingMediaState((Media) data));
    } else if (event == ERROR) {
      com.ximalaya.ting.kid.playerservice.support.ErrorLogger.log("Scheduling", data);
      controller.setState(new ErrorState(this, (Throwable) data));
    }
  }

  @Override
  public void seekTo(int position) {
    // Stored for LoadingMediaState, which copies it into the progress.
    controller.setInitPosition(position);
  }

  @Override
  protected void onEnter() {
    controller.onPause();
  }

  @Override
  public int getStateId() {
    return PlaybackDispatcher.STATE_SCHEDULING;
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
