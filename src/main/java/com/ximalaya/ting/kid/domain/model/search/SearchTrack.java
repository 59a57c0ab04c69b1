/*
 * Mutable track entry of search results, filled by one plain setter per field. A track may also
 * belong to a course, which is marked by the class flag and the course id.
 */
package com.ximalaya.ting.kid.domain.model.search;

/**
 * A track found by a search.
 */
public class SearchTrack {

    private long recordId;
    private String recordTitle;
    private long recordDuration;
    private long albumId;
    private String albumTitle;
    private long trackId;
    private int hasRichIntro;
    private boolean isClass;
    private long courseId;

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public void setRecordTitle(String recordTitle) {
        this.recordTitle = recordTitle;
    }

    public void setRecordDuration(long recordDuration) {
        this.recordDuration = recordDuration;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public void setHasRichIntro(int hasRichIntro) {
        this.hasRichIntro = hasRichIntro;
    }

    /**
     * Named setClass rather than setIsClass; it sets the isClass field.
     */
    public void setClass(boolean isClass) {
        this.isClass = isClass;
    }

    /**
     * Stored whether or not the class flag is set; the two values are not checked against each
     * other.
     */
    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }
}
