/*
 * Describes a reading session built through ReadingRecordBuilder: titles, author, cover, track id,
 * start and end times, and paid, shelf and VIP flags. Most fields are final and fixed at build
 * time. type, duration and vipType stay public and non-final, so they can change after
 * construction. Unlike PlayRecord it has no sync state and no equals or toString of its own, so
 * two instances are equal only when they are the same object.
 */
package com.ximalaya.ting.kid.domain.model.userdata;

public class ReadingRecord {
    /**
     * Left non-final, so callers may change it after build, as with duration and vipType.
     */
    public int type;
    public final long startTime;
    public final long endTime;
    public final String trackName;
    public final String albumName;
    public final boolean isPaid;
    public final long trackId;
    // 封面
    public final String coverImageUrl;
    // 标题
    public final String title;
    public final String author;
    public final boolean isOnShelf;
    public final boolean isVip;
    // 时长
    public int duration;

    public int vipType;

    /**
     * Copies the builder values once, so later builder calls do not affect this record.
     */
    private ReadingRecord(ReadingRecordBuilder builder) {
        this.type = builder.type;
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.trackName = builder.trackName;
        this.albumName = builder.albumName;
        this.isPaid = builder.isPaid;
        this.trackId = builder.trackId;
        this.coverImageUrl = builder.coverImageUrl;
        this.title = builder.title;
        this.author = builder.author;
        this.isOnShelf = builder.isOnShelf;
        this.isVip = builder.isVip;
        this.duration = builder.duration;
        this.vipType = builder.vipType;
    }

    public static ReadingRecordBuilder createBuilder() {
        return new ReadingRecordBuilder();
    }

    /**
     * Every field starts at Java's zero value, so isOnShelf is false unless setOnShelf(true) is
     * called, unlike PlayRecordBuilder where it starts true.
     */
    public static final class ReadingRecordBuilder {
        /**
         * Public like duration, so callers can write it directly as well as through setType.
         */
        public int type;
        private long startTime;
        private long endTime;
        private String trackName;
        private String albumName;
        private boolean isPaid;
        private long trackId;
        private String coverImageUrl;
        private String title;
        private String author;
        private boolean isOnShelf;
        private boolean isVip;
        public int duration;

        private int vipType;

        private ReadingRecordBuilder() {
        }

        public ReadingRecordBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public ReadingRecordBuilder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public ReadingRecordBuilder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public ReadingRecordBuilder setTrackName(String trackName) {
            this.trackName = trackName;
            return this;
        }

        public ReadingRecordBuilder setAlbumName(String albumName) {
            this.albumName = albumName;
            return this;
        }

        public ReadingRecordBuilder setPaid(boolean paid) {
            isPaid = paid;
            return this;
        }

        public ReadingRecordBuilder setTrackId(long trackId) {
            this.trackId = trackId;
            return this;
        }

        public ReadingRecordBuilder setCoverImageUrl(String coverImageUrl) {
            this.coverImageUrl = coverImageUrl;
            return this;
        }

        public ReadingRecordBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ReadingRecordBuilder setAuthor(String author) {
            this.author = author;
            return this;
        }

        public ReadingRecordBuilder setOnShelf(boolean onShelf) {
            isOnShelf = onShelf;
            return this;
        }

        public ReadingRecordBuilder setVip(boolean vip) {
            isVip = vip;
            return this;
        }

        public ReadingRecordBuilder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public ReadingRecordBuilder setVipType(int vipType) {
            this.vipType = vipType;
            return this;
        }

        /**
         * Each call yields a new, independent record from the current builder values.
         */
        public ReadingRecord build() {
            return new ReadingRecord(this);
        }
    }
}
