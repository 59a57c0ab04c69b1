/*
 * Mutable album entry of search results, filled by one setter per field with no checks. The
 * setters return nothing, so each is a separate statement rather than part of a chain.
 */
package com.ximalaya.ting.kid.domain.model.search;

/**
 * An album found by a search.
 */
public class SearchAlbum {

    private long albumId;
    private long albumUid;
    private String coverPath;
    /**
     * Held apart from albumPlayCount; each setter writes only its own field, and neither value is
     * derived from the other.
     */
    private int playCount;
    private String shortIntro;
    private String title;
    private int trackCount;
    private int vipType;
    private int labelType;
    private int albumPlayCount;
    private int totalRecordCount;
    private boolean read;
    /**
     * Stored separately from title, and setting one never changes the other.
     */
    private String albumTitle;
    private int albumType;

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setAlbumUid(long albumUid) {
        this.albumUid = albumUid;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setShortIntro(String shortIntro) {
        this.shortIntro = shortIntro;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public void setLabelType(int labelType) {
        this.labelType = labelType;
    }

    public void setAlbumPlayCount(int albumPlayCount) {
        this.albumPlayCount = albumPlayCount;
    }

    public void setTotalRecordCount(int totalRecordCount) {
        this.totalRecordCount = totalRecordCount;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }
}
