/*
 * Gathers one play's statistics as mutable fields that callers fill in one at a time. It computes
 * nothing and checks no field against another. The two switch lists are the only state built at
 * construction, and they are exposed live for appending in place. nextType is the one boxed
 * number, so it can stay null while every other number defaults to zero.
 */
package com.ximalaya.ting.android.opensdk.model.history;

import java.util.ArrayList;
import java.util.List;

/** What is known of one play of a sound, gathered while it plays and uploaded as play statistics. */
public class XmPlayRecord {
    /**
     * screenPlay and closeScreen are separate flags; neither is derived from the other or from
     * screenOffMillisecond.
     */
    private boolean screenPlay;
    private boolean playBackProgress;
    /**
     * blockCount and blockDuration are kept apart, and neither changes when the other is set.
     */
    private int blockCount;
    /**
     * startTime and endTime are longs set independently; nothing here derives duration from their
     * difference.
     */
    private long startTime;
    /**
     * duration, startedPosition and breakSecond are ints, a narrower range than the long time
     * fields beside them.
     */
    private int duration;
    private long endTime;
    private int startedPosition;
    private int breakSecond;
    private int playType;
    private int playSource;
    private String playUrl;
    /**
     * The long counters here and below start at 0 and only change through their setters; nothing
     * accumulates them for the caller.
     */
    private long loadingMillisecond;
    private long blockDuration;
    private long screenOffMillisecond;
    private long programId;
    private long programScheduleId;
    private long clientTraffic;
    private String recSrc;
    private String recTrack;
    /**
     * connectType and connectDevice are raw ints, and connectDeviceName is held separately with no
     * check that it matches them.
     */
    private int connectType;
    private int connectDevice;
    private String connectDeviceName;
    private String xmUploadPlayResource;
    private String tid;
    /**
     * showDurationSec and listenedDuration are separate ints; neither is computed from the times
     * or positions above.
     */
    private int showDurationSec;
    private int listenedDuration;
    private int showType;
    private long pauseAllTime;
    /**
     * Boxed so that null can mean no value, distinct from 0, and callers that unbox it must handle
     * null first.
     */
    private Integer nextType;
    private boolean closeScreen;
    private int toneQuality;
    /**
     * Created empty with each record and never replaced, since there is no setter, so the getter
     * never returns null.
     */
    private List<Integer> switchInSecs = new ArrayList<>();
    /**
     * Kept beside switchInSecs but not tied to it; nothing checks that the two lists stay the same
     * length.
     */
    private List<Integer> switchOutSecs = new ArrayList<>();

    public boolean isScreenPlay() {
        return screenPlay;
    }

    public void setScreenPlay(boolean screenPlay) {
        this.screenPlay = screenPlay;
    }

    public boolean isPlayBackProgress() {
        return playBackProgress;
    }

    public void setPlayBackProgress(boolean playBackProgress) {
        this.playBackProgress = playBackProgress;
    }

    public int getBlockCount() {
        return blockCount;
    }

    public void setBlockCount(int blockCount) {
        this.blockCount = blockCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getStartedPosition() {
        return startedPosition;
    }

    public void setStartedPosition(int startedPosition) {
        this.startedPosition = startedPosition;
    }

    public int getBreakSecond() {
        return breakSecond;
    }

    public void setBreakSecond(int breakSecond) {
        this.breakSecond = breakSecond;
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public int getPlaySource() {
        return playSource;
    }

    public void setPlaySource(int playSource) {
        this.playSource = playSource;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public long getLoadingMillisecond() {
        return loadingMillisecond;
    }

    public void setLoadingMillisecond(long loadingMillisecond) {
        this.loadingMillisecond = loadingMillisecond;
    }

    public long getBlockDuration() {
        return blockDuration;
    }

    public void setBlockDuration(long blockDuration) {
        this.blockDuration = blockDuration;
    }

    public long getScreenOffMillisecond() {
        return screenOffMillisecond;
    }

    public void setScreenOffMillisecond(long screenOffMillisecond) {
        this.screenOffMillisecond = screenOffMillisecond;
    }

    public long getProgramId() {
        return programId;
    }

    public void setProgramId(long programId) {
        this.programId = programId;
    }

    public long getProgramScheduleId() {
        return programScheduleId;
    }

    public void setProgramScheduleId(long programScheduleId) {
        this.programScheduleId = programScheduleId;
    }

    public long getClientTraffic() {
        return clientTraffic;
    }

    public void setClientTraffic(long clientTraffic) {
        this.clientTraffic = clientTraffic;
    }

    public String getRecSrc() {
        return recSrc;
    }

    public void setRecSrc(String recSrc) {
        this.recSrc = recSrc;
    }

    public String getRecTrack() {
        return recTrack;
    }

    public void setRecTrack(String recTrack) {
        this.recTrack = recTrack;
    }

    public int getConnectType() {
        return connectType;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public int getConnectDevice() {
        return connectDevice;
    }

    public void setConnectDevice(int connectDevice) {
        this.connectDevice = connectDevice;
    }

    public String getConnectDeviceName() {
        return connectDeviceName;
    }

    public void setConnectDeviceName(String connectDeviceName) {
        this.connectDeviceName = connectDeviceName;
    }

    public String getXmUploadPlayResource() {
        return xmUploadPlayResource;
    }

    public void setXmUploadPlayResource(String xmUploadPlayResource) {
        this.xmUploadPlayResource = xmUploadPlayResource;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public int getShowDurationSec() {
        return showDurationSec;
    }

    public void setShowDurationSec(int showDurationSec) {
        this.showDurationSec = showDurationSec;
    }

    public int getListenedDuration() {
        return listenedDuration;
    }

    public void setListenedDuration(int listenedDuration) {
        this.listenedDuration = listenedDuration;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public long getPauseAllTime() {
        return pauseAllTime;
    }

    public void setPauseAllTime(long pauseAllTime) {
        this.pauseAllTime = pauseAllTime;
    }

    public Integer getNextType() {
        return nextType;
    }

    public void setNextType(Integer nextType) {
        this.nextType = nextType;
    }

    public boolean isCloseScreen() {
        return closeScreen;
    }

    public void setCloseScreen(boolean closeScreen) {
        this.closeScreen = closeScreen;
    }

    public int getToneQuality() {
        return toneQuality;
    }

    public void setToneQuality(int toneQuality) {
        this.toneQuality = toneQuality;
    }

    /**
     * Returns the live list, not a copy, so additions through it change this record.
     */
    public List<Integer> getSwitchInSecs() {
        return switchInSecs;
    }

    public List<Integer> getSwitchOutSecs() {
        return switchOutSecs;
    }
}
