/*
 * Search suggestion result for one keyword, filled field by field through setters. Albums and
 * tracks are paged separately, each with its own total count and last-page flag, so one list can
 * be exhausted while the other still has pages.
 */
package com.ximalaya.ting.kid.domain.model.search;

import java.util.List;

/**
 * The suggestions for a search keyword: albums and tracks, each with its count and whether it is the last page.
 */
public class AutoWord {

    private String keyValue;
    private int albumTotalCount;
    private boolean albumIsLast;
    /**
     * The track side uses the record prefix: recordTotalCount, recordIsLast and recordList of
     * SearchTrack.
     */
    private int recordTotalCount;
    private boolean recordIsLast;
    private List<SearchAlbum> albumList;
    private List<SearchTrack> recordList;

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    public void setAlbumTotalCount(int albumTotalCount) {
        this.albumTotalCount = albumTotalCount;
    }

    public void setAlbumIsLast(boolean albumIsLast) {
        this.albumIsLast = albumIsLast;
    }

    public void setRecordTotalCount(int recordTotalCount) {
        this.recordTotalCount = recordTotalCount;
    }

    public void setRecordIsLast(boolean recordIsLast) {
        this.recordIsLast = recordIsLast;
    }

    /**
     * Stores the list reference as given without copying, so later changes to the passed list show
     * here.
     */
    public void setAlbumList(List<SearchAlbum> albumList) {
        this.albumList = albumList;
    }

    public void setRecordList(List<SearchTrack> recordList) {
        this.recordList = recordList;
    }
}
