/*
 * Holds one page of a paged track listing. It carries header data (id, title, intro, cover, type,
 * uid, label type), paging data (total count, page index, page count) and the page's DownloadTrack
 * list. An instance is created only through the static Builder, whose values are copied into
 * private fields that have getters but no setters. Equality compares id alone, so two pages with
 * the same id but different page indexes are equal.
 */
package com.ximalaya.ting.kid.domain.model.track;

import java.util.List;

public class TrackPage {
    private long totalCount;
    private long id;
    private String title;
    private String intro;
    private String coverUrl;
    private int pageIndex;
    private int pageCount;
    private List<DownloadTrack> tracks;
    private int type;
    private long uid;
    private int labelType;

    /**
     * Stores the builder's tracks list by reference, so later changes made to that list through
     * another reference show up in this page.
     */
    private TrackPage(Builder builder) {
        type = builder.type;
        uid = builder.uid;
        labelType = builder.labelType;
        this.id = builder.id;
        this.title = builder.title;
        this.intro = builder.intro;
        this.pageIndex = builder.pageIndex;
        this.tracks = builder.tracks;
        this.totalCount = builder.totalCount;
        this.coverUrl = builder.coverUrl;
        this.pageCount = builder.pageCount;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Compares id alone; title, paging values and tracks are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (!(obj instanceof TrackPage))
            return false;

        if (((TrackPage) obj).getId() == id) {
            return true;
        } else {
            return false;
        }
    }

    public int getType() {
        return type;
    }

    public long getUid() {
        return uid;
    }

    public int getLabelType() {
        return labelType;
    }

    /**
     * A public static nested class, so callers create it with new TrackPage.Builder(). Unset
     * fields keep their Java defaults of 0 or null, and build() can be called more than once, each
     * call producing a new page from the current values.
     */
    public static class Builder {
        private int type;
        private long uid;
        private int labelType;

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setUid(long uid) {
            this.uid = uid;
            return this;
        }

        public Builder setLabelType(int labelType) {
            this.labelType = labelType;
            return this;
        }

        private long totalCount;
        private long id;
        private String title;
        private String intro;
        private String coverUrl;
        private int pageIndex;
        private int pageCount;
        private List<DownloadTrack> tracks;

        public Builder setTotalCount(long totalCount) {
            this.totalCount = totalCount;
            return this;
        }

        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
            return this;
        }

        public Builder setIntro(String intro) {
            this.intro = intro;
            return this;
        }

        /**
         * The list is kept exactly as given, with no copy and no null check.
         */
        public Builder setTracks(List<DownloadTrack> tracks) {
            this.tracks = tracks;
            return this;
        }

        public Builder setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
            return this;
        }

        public Builder setPageCount(int pageCount) {
            this.pageCount = pageCount;
            return this;
        }

        public TrackPage build() {
            return new TrackPage(this);
        }
    }
}
