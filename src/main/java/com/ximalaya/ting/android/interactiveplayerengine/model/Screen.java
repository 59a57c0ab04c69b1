/*
 * Models one screen of a stage: its element list, a default display interval, a download flag and
 * a count of displayed elements. StageData.prepare calls fixElementsDisplayTimes and then
 * resetElementsDisplayState on each screen. It also stamps the index and stage id, which are the
 * only fields equality uses, so two screens compare equal by position within a stage, not by
 * content.
 */
package com.ximalaya.ting.android.interactiveplayerengine.model;

import java.util.Arrays;
import java.util.List;

public class Screen {
    private long stageId;
    private int screenIndex;
    private boolean isDownloaded;
    private int displayElementsCnt;
    private DisplayTime displayTime;
    private List<Element> elements;


    /**
     * Gives each element that lacks its own interval the screen's interval. The same DisplayTime
     * object is shared, not copied, so a later setBegin or setEnd on the screen's interval also
     * moves those elements. If the screen has no interval, those elements keep a null one.
     */
    public void fixElementsDisplayTimes() {
        if (elements == null) {
            return;
        }
        for (Element element : elements) {
            if (element.getDisplayTime() == null) {
                element.setDisplayTime(displayTime);
            }
        }
    }

    public long getStageId() {
        return stageId;
    }

    public void setStageId(long stageId) {
        this.stageId = stageId;
    }

    /**
     * Like fixElementsDisplayTimes, this leaves a screen with no element list untouched.
     */
    public void resetElementsDisplayState() {
        if (elements == null) {
            return;
        }
        for (Element element : elements) {
            element.setHasDisplay(false);
        }
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public int getScreenIndex() {
        return screenIndex;
    }

    public void setScreenIndex(int screenIndex) {
        this.screenIndex = screenIndex;
    }

    public int getDisplayElementsCnt() {
        return displayElementsCnt;
    }

    public void setDisplayElementsCnt(int displayElementsCnt) {
        this.displayElementsCnt = displayElementsCnt;
    }

    public DisplayTime getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(DisplayTime displayTime) {
        this.displayTime = displayTime;
    }

    public List<Element> getElements() {
        return elements;
    }

    public void setElements(List<Element> elements) {
        this.elements = elements;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Screen screen = (Screen) o;

        // Before prepare both fields default to 0, so screens whose index and stage id were never
        // set all compare equal to one another.
        return screenIndex == screen.screenIndex
                && stageId == screen.stageId;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{screenIndex, stageId});
    }

    @Override
    public String toString() {
        return "Screen{" +
                "screenIndex=" + screenIndex +
                ", isDownloaded=" + isDownloaded +
                '}';
    }
}
