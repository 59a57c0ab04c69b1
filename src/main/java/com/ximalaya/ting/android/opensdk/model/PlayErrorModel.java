/*
 * Holds the details of one playback error: its category as one of the int constants below, plus
 * screen state, time, message, process OOM adjustment and focus stack peek. All fields use plain
 * getters and setters with no validation.
 */
package com.ximalaya.ting.android.opensdk.model;

public class PlayErrorModel {

    /**
     * These are the values for playErrorType; a new model starts at 0, which is UNKNOW.
     */
    public static final int UNKNOW = 0;
    public static final int APPLICATION_CRASH = 1;
    public static final int HTTP_DNS_REQUEST_ERROR = 2;
    public static final int PLAY_ERROR = 3;
    public static final int CDN_ERROR = 4;
    public static final int FOCUS_LOSS = 5;
    public static final int NETWORK_ERROR = 6;

    /**
     * The value is not limited to the constants above, since setPlayErrorType stores any int.
     */
    private int playErrorType;
    private int screenState;
    /**
     * time, processOomAdj and focusStackPeek are kept as strings and stay null until set.
     */
    private String time;
    private String errorMsg;
    private String processOomAdj;
    private String focusStackPeek;

    public int getPlayErrorType() {
        return playErrorType;
    }

    public void setPlayErrorType(int playErrorType) {
        this.playErrorType = playErrorType;
    }

    public int getScreenState() {
        return screenState;
    }

    public void setScreenState(int screenState) {
        this.screenState = screenState;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getProcessOomAdj() {
        return processOomAdj;
    }

    public void setProcessOomAdj(String processOomAdj) {
        this.processOomAdj = processOomAdj;
    }

    public String getFocusStackPeek() {
        return focusStackPeek;
    }

    public void setFocusStackPeek(String focusStackPeek) {
        this.focusStackPeek = focusStackPeek;
    }
}
