/*
 * Holds a stage's metadata and its screens; prepare turns freshly filled data into a playable
 * state. prepare first fills every element's missing display interval from its screen. It then
 * numbers the screens in list order, clears each element's displayed flag and copies this stage's
 * id into each screen. setStageId must therefore come before prepare for the screens to carry the
 * right id.
 */
package com.ximalaya.ting.android.interactiveplayerengine.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StageData {
    private int version;
    private String stageType;
    private int screenCnt;
    private String audioUrl;
    private long stageId;
    private int startScreenNum;
    /**
     * Starts as an empty list, so a new object reports zero screens; after setScreens(null),
     * getScreenCnt throws NullPointerException.
     */
    private List<Screen> screens = new ArrayList<>();


    public void prepare() {
        if (screens == null) {
            return;
        }
        for (Screen screen : screens) {
            screen.fixElementsDisplayTimes();
        }
        // The bound is the live list size, so three screens get indices 0, 1 and 2; running
        // prepare again marks every element as not displayed once more.
        for (int i = 0; i < getScreenCnt(); ++i) {
            Screen screen = getScreens().get(i);
            screen.setScreenIndex(i);
            screen.resetElementsDisplayState();
            screen.setStageId(stageId);
        }
    }

    /**
     * A null stageType or audioUrl equals only a null one on the other object; screens and
     * startScreenNum take no part in equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StageData stageData = (StageData) o;

        return version == stageData.version
                && screenCnt == stageData.screenCnt
                && stageId == stageData.stageId
                && (stageType == null ? stageData.stageType == null : stageType.equals(stageData.stageType))
                && (audioUrl == null ? stageData.audioUrl == null : audioUrl.equals(stageData.audioUrl));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{version, stageType, screenCnt, audioUrl, stageId});
    }

    public long getStageId() {
        return stageId;
    }

    public void setStageId(long stageId) {
        this.stageId = stageId;
    }

    public List<Screen> getScreens() {
        return screens;
    }

    public void setScreens(List<Screen> screens) {
        this.screens = screens;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getStageType() {
        return stageType;
    }

    public void setStageType(String stageType) {
        this.stageType = stageType;
    }

    /**
     * Reports the current size of screens rather than the screenCnt field, and it is the screenCnt
     * field that equals and hashCode use.
     */
    public int getScreenCnt() {
        return getScreens().size();
    }

    public int getStartScreenNum() {
        return startScreenNum;
    }

    public void setStartScreenNum(int startScreenNum) {
        this.startScreenNum = startScreenNum;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
}
