/*
 * Describes one item shown on a screen: its type, resource and preview addresses, stacking order,
 * display interval, a displayed flag and text. Identity rests on type, url, previewUrl, zIndex and
 * displayTime only. Changing the displayed flag or the text therefore leaves equality and hash
 * codes unchanged, so an element can be updated while it sits in a hash set or map.
 */
package com.ximalaya.ting.android.interactiveplayerengine.model;

import java.util.Arrays;

public class Element {
    private String type;
    private String url;
    private String previewUrl;
    private int zIndex;
    private DisplayTime displayTime;
    /**
     * Boxed, so it stays null until set; Screen.resetElementsDisplayState sets it to false, and
     * unboxing a null value from hasDisplay() throws NullPointerException.
     */
    private Boolean hasDisplay;
    private String chineseText;

    public String getChineseText() {
        return chineseText;
    }

    /**
     * Returns this so the call can be chained with other calls on the same element.
     */
    public Element setChineseText(String chineseText) {
        this.chineseText = chineseText;
        return this;
    }

    public Boolean hasDisplay() {
        return hasDisplay;
    }

    public void setHasDisplay(Boolean hasDisplay) {
        this.hasDisplay = hasDisplay;
    }

    public DisplayTime getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(DisplayTime displayTime) {
        this.displayTime = displayTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public int getzIndex() {
        return zIndex;
    }

    public void setzIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means an instance of a subclass never equals an Element.
        if (o == null || getClass() != o.getClass()) return false;
        Element element = (Element) o;

        // Null fields compare equal only to null fields on the other element.
        return zIndex == element.zIndex
                && fieldEquals(type, element.type)
                && fieldEquals(url, element.url)
                && fieldEquals(previewUrl, element.previewUrl)
                && fieldEquals(displayTime, element.displayTime);
    }

    private static boolean fieldEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, with zIndex boxed and displayTime
        // through its value-based hash, so equal elements always produce equal hash codes.
        return Arrays.hashCode(new Object[]{type, url, previewUrl, zIndex, displayTime});
    }

    @Override
    public String toString() {
        return "Element{" +
                "type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", previewUrl='" + previewUrl + '\'' +
                ", zIndex=" + zIndex +
                ", displayTime=" + displayTime +
                ", hasDisplay=" + hasDisplay +
                ", chineseText='" + chineseText + '\'' +
                '}';
    }
}
