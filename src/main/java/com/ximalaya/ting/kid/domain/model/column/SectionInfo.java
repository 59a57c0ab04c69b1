/*
 * Describes one home section: key, update time, style, titles, icon type, ordering, link and
 * more-link values, and grid size as rows and columns. All fields are private and set through
 * setters.
 */
package com.ximalaya.ting.kid.domain.model.column;

public class SectionInfo {

    private String key;
    private long updateTime;
    private int style;
    private String title;
    private String subtitle;
    private int iconType;
    private int ordering;
    private String linkUrl;
    private String moreUrl;
    private String moreText;
    /**
     * rowCount and columnCount stay 0 until their setters are called.
     */
    private int rowCount;
    private int columnCount;

    /**
     * Only setKey and setUpdateTime return this, so a chain must start with them, as in new
     * SectionInfo().setKey(k).setUpdateTime(t).setTitle(s). setTitle ends the chain because it
     * returns void.
     */
    public SectionInfo setKey(String key) {
        this.key = key;
        return this;
    }

    public SectionInfo setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
        return this;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setMoreUrl(String moreUrl) {
        this.moreUrl = moreUrl;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setMoreText(String moreText) {
        this.moreText = moreText;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }
}
