/*
 * Abstract base of the player's state machine. Every state shares one static PlaybackDispatcher,
 * so setController must run before any state object is built, and it also installs InitialState.
 * The dispatcher moves between states through setState, and each state's enter logs, calls onEnter
 * and then runs its optional after action. Events are delivered through sendEvent, which always
 * goes to the dispatcher's current state, where handleEvent reacts to them; command methods such
 * as play or seekTo only log an error unless a subclass overrides them.
 */
package com.ximalaya.ting.kid.playerservice.internal.command;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.component.PlaybackControl;
import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackDispatcher;
import com.ximalaya.ting.kid.playerservice.internal.util.Task;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;

import java.util.HashMap;
import java.util.Map;

/**
 * 播放器状态的基类，约束各播放状态之间的跳转顺序，可理解为状态机。
 * 子状态负责切换到后续状态（如 SettingSourceState -> LoadingChannelState）。
 */
public abstract class PlayerState2 {

  /**
   * Single dispatcher shared by all states and assigned only in setController; it holds the
   * current state, media, queue and progress that the states read and write.
   */
  protected static PlaybackDispatcher controller;

  protected final String logTag = "PlayerState-" + getClass().getSimpleName();
  protected final String stateName = getClass().getSimpleName();
  /**
   * Read while the object is being built, so constructing any state before setController has run
   * throws a NullPointerException.
   */
  protected PlaybackControl playerEngine = PlayerState2.controller.getPlaybackControl();

  /**
   * Runs at the end of every enter() while it is non-null; the StateActions helpers clear it from
   * inside the action, so it fires on a single entry.
   */
  protected Action afterAction;


  /**
   * Event ids: SOURCE_SET is fixed at 1, and the rest are numbered in the static block below.
   */
  public final static int SOURCE_SET = 1;
  public static final int MEDIA_SCHEDULED;
  public static final int DATA_SOURCES_LOADED;
  public static final int CHANNEL_LOADED;
  public static final int VIDEO_SIZE_RESOLVED;
  public static final int PLAYING;
  public static final int PREPARING;
  public static final int PREPARED;
  public static final int PAUSED;
  public static final int RESUMED;
  public static final int STOPPED;
  public static final int COMPLETE;
  public static final int ERROR;
  public static final int IDLE;
  public static final int PLAYING_PROGRESS;
  public static final int BUFFERING_PROGRESS;
  public static final int SWITCHING_CHANNEL_START;
  public static final int SWITCHING_CHANNEL_COMPLETE;
  public static final int SWITCHING_CHANNEL_ERROR;
  public static final int SWITCHING_CHANNEL_CANCEL;

  /**
   * Maps each event id to a readable name.
   */
  private final static Map<Integer, String> eventNames = new HashMap<>();
  private static int nextEventId = 1;

  static {
    // SOURCE_SET 占用第一个序号
    nextEventId++;
    // nextEventId starts at 1 and is first bumped past SOURCE_SET, so the ids run consecutively:
    // MEDIA_SCHEDULED is 2, DATA_SOURCES_LOADED is 3, and so on up to SWITCHING_CHANNEL_CANCEL at
    // 20.
    MEDIA_SCHEDULED = nextEventId++;
    DATA_SOURCES_LOADED = nextEventId++;
    CHANNEL_LOADED = nextEventId++;
    VIDEO_SIZE_RESOLVED = nextEventId++;
    PLAYING = nextEventId++;
    PREPARING = nextEventId++;
    PREPARED = nextEventId++;
    PAUSED = nextEventId++;
    RESUMED = nextEventId++;
    STOPPED = nextEventId++;
    COMPLETE = nextEventId++;
    ERROR = nextEventId++;
    IDLE = nextEventId++;
    PLAYING_PROGRESS = nextEventId++;
    BUFFERING_PROGRESS = nextEventId++;
    SWITCHING_CHANNEL_START = nextEventId++;
    SWITCHING_CHANNEL_COMPLETE = nextEventId++;
    SWITCHING_CHANNEL_ERROR = nextEventId++;
    SWITCHING_CHANNEL_CANCEL = nextEventId++;
    //init event:
    eventNames.put(SOURCE_SET, "EVENT_SOURCE_SET");
    eventNames.put(MEDIA_SCHEDULED, "EVENT_MEDIA_SCHEDULED");
    eventNames.put(DATA_SOURCES_LOADED, "EVENT_DATA_SOURCES_LOADED");
    eventNames.put(CHANNEL_LOADED, "EVENT_CHANNEL_LOADED");
    eventNames.put(PREPARING, "EVENT_PREPARING");
    eventNames.put(PREPARED, "EVENT_PREPARED");
    eventNames.put(VIDEO_SIZE_RESOLVED, "EVENT_VIDEO_SIZE_RESOLVED");
    eventNames.put(PLAYING, "EVENT_PLAYING");
    eventNames.put(PAUSED, "EVENT_PAUSED");
    eventNames.put(RESUMED, "EVENT_RESUMED");
    eventNames.put(STOPPED, "EVENT_STOPPED");
    eventNames.put(COMPLETE, "EVENT_COMPLETE");
    eventNames.put(ERROR, "EVENT_ERROR");
    eventNames.put(IDLE, "EVENT_IDLE");
    eventNames.put(PLAYING_PROGRESS, "EVENT_PLAYING_PROGRESS");
    eventNames.put(BUFFERING_PROGRESS, "EVENT_BUFFERING_PROGRESS");
    eventNames.put(SWITCHING_CHANNEL_START, "EVENT_SWITCHING_CHANNEL_START");
    eventNames.put(SWITCHING_CHANNEL_COMPLETE, "EVENT_SWITCHING_CHANNEL_COMPLETE");
    eventNames.put(SWITCHING_CHANNEL_ERROR, "EVENT_SWITCHING_CHANNEL_ERROR");
    eventNames.put(SWITCHING_CHANNEL_CANCEL, "EVENT_SWITCHING_CHANNEL_CANCEL");
  }

  protected PlayerState2() {
  }

  /**
   * The controller must be stored before InitialState is constructed, because every state's
   * playerEngine initializer reads PlayerState2.controller.
   */
  public static void setController(PlaybackDispatcher controller) {
    PlayerState2.controller = controller;
    PlayerCommands.setPlayer(controller);
    PlayerState2.controller.setState(new InitialState());
  }

  public PlayerState2 setAfterAction(Action afterAction) {
    this.afterAction = afterAction;
    return this;
  }

  /**
   * The event goes to the dispatcher's current state, not to this object, so a state that has
   * already been replaced still feeds its successor.
   */
  public void sendEventWithData(int event, Object data) {
    controller.getCurrentState().handleEvent(event, data);
  }

  public void sendEvent(int event) {
    sendEventWithData(event, null);
  }

  /**
   * The order is fixed: log, then onEnter, then the after action. An action therefore sees
   * everything a subclass set before calling super.enter(), but nothing it does afterwards.
   */
  public void enter() {
    com.ximalaya.ting.kid.baseutils.Logger2.debug(logTag, "set state to:" + stateName);
    onEnter();
    if (afterAction != null) {
      afterAction.execute();
    }
  }

  /**
   * These helpers emit STOPPED, RESUMED or PAUSED through the current state; ResumingState and
   * PreparingState override them to reach the states they wrap.
   */
  protected void requestStop() {
    sendEvent(STOPPED);
  }

  protected void requestResume() {
    sendEvent(RESUMED);
  }

  protected void requestPause() {
    sendEvent(PAUSED);
  }

  /**
   * Hands the task the dispatcher's executor and the current media.
   */
  public void runTask(Task task) {
    task.execute(controller.getExecutor(), controller.getCurrentMedia());
  }

  /**
   * By default a command only logs an error naming the command and this state; a state supports a
   * command only by overriding it.
   */
  public void setSource(Media media) {
    logUnsupportedAction("setSource");
  }

  public void schedule(SchedulingType type) {
    logUnsupportedAction("schedule");
  }

  public void loadDataSources() {
    logUnsupportedAction("loadDataSources");
  }

  public void loadChannel(Channel channel) {
    logUnsupportedAction("loadChannel");
  }

  public void switchChannel(Channel channel) {
    logUnsupportedAction("switchChannel");
  }

  public void play() {
    logUnsupportedAction("play");
  }

  public void seekTo(int position) {
    logUnsupportedAction("seekTo");
  }

  public void pause(boolean byUser) {
    logUnsupportedAction("pause");
  }

  public void resume() {
    logUnsupportedAction("resume");
  }

  public void stop() {
    logUnsupportedAction("stop");
  }

  public void retry() {
    logUnsupportedAction("retry");
  }

  private void logUnsupportedAction(String action) {
    Logger2.error("PlayerState", "can not perform \"" + action + "\" in state \"" + stateName + "\"!");
  }

  @Override
  public String toString() {
    // The hash code tells two instances of the same state class apart in log output.
    return stateName + "_" + hashCode();
  }

  /**
   * Hook called from enter() before the after action; the states here use it to fire a controller
   * media callback.
   */
  protected abstract void onEnter();

  /**
   * Returns the PlaybackDispatcher STATE_ constant that identifies this state.
   */
  public abstract int getStateId();

  /**
   * Events are ignored unless a subclass overrides this.
   */
  protected void handleEvent(int event, Object data) {
  }

  /**
   * 状态进入后要执行的动作。
   */
  interface Action {

    void execute();
  }

}
