/*
 * Represents one listening session as an immutable snapshot: every field is final and is set once
 * from a PlayRecordBuilder through the private constructor. The from factory starts a builder and
 * lets the PlayingInfo.PlayingRecord fill it through its chained fill calls. It then sets ids, VIP
 * data, end time and type directly before building. Because it extends SyncRecord, each instance
 * also gets an occurTime at construction and a mutable syncState. Two records are equal when their
 * album and track ids match, whatever their times.
 */
package com.ximalaya.ting.kid.domain.model.userdata;

import java.io.Serializable;

/**
 * 聆听记录
 */
public class PlayRecord extends SyncRecord implements Serializable {

    /**
     * from always sets type to TYPE_TRACK, whatever the source record holds.
     */
    public static final int TYPE_TRACK = 1;
    public static final int TYPE_READING = 1000;

    /**
     * Values callers pass to from as playRecordType, which is forwarded to fillPlayRecordType
     * along with the builder.
     */
    public static final int PLAY_RECORD_TYPE_MEDIA_IN_ALBUM = 0;
    public static final int PLAY_RECORD_TYPE_MEDIA_IN_ALBUM_WITH_READING = 1;
    public static final int PLAY_RECORD_TYPE_PICTURE_BOOK = 2;

    public final long albumId;
    public final long trackId;
    /**
     * 本次聆听开始时间
     */
    public final long startTime;
    /**
     * 本次聆听结束时间
     */
    public final long endTime;
    /**
     * @see #TYPE_TRACK
     */
    public final int type;
    /**
     * 本次聆听时长
     */
    public final int breakSecond;
    /**
     * 总时长
     */
    public final int duration;
    public final String trackName;
    public final String albumName;
    public final String coverImageUrl;
    public final int trackIndex;
    /**
     * 是否为付费专辑
     */
    public final boolean isPaid;
    /**
     * 是否处于上架状态
     */
    public final boolean isOnShelf;

    public final long recordId;
    public final int vipType;
    public final int playRecordType;
    /**
     * Defaults to true through the builder unless setZh(false) is called.
     */
    public final boolean isZh;
    // 标签类型
    public final int labelType;

    /**
     * Copies every builder field once, so builder calls made after build do not reach this record.
     */
    private PlayRecord(PlayRecordBuilder builder) {
        albumId = builder.albumId;
        trackId = builder.trackId;
        startTime = builder.startTime;
        endTime = builder.endTime;
        type = builder.type;
        breakSecond = builder.breakSecond;
        duration = builder.duration;
        trackName = builder.trackName;
        albumName = builder.albumName;
        coverImageUrl = builder.coverImageUrl;
        trackIndex = builder.trackIndex;
        isPaid = builder.isPaid;
        isOnShelf = builder.isOnShelf;
        recordId = builder.recordId;
        vipType = builder.vipType;
        playRecordType = builder.playRecordType;
        isZh = builder.isZh;
        labelType = builder.labelType;
    }

    /**
     * The only way to obtain a builder, since the builder's constructor is private.
     */
    public static PlayRecordBuilder createBuilder() {
        return new PlayRecordBuilder();
    }

    @Override
    public String toString() {
        return "PlayRecord{" +
                "albumId=" + albumId +
                ", trackId=" + trackId +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", type=" + type +
                ", breakSecond=" + breakSecond +
                ", duration=" + duration +
                ", trackName='" + trackName + '\'' +
                ", albumName='" + albumName + '\'' +
                ", coverImageUrl='" + coverImageUrl + '\'' +
                ", trackIndex=" + trackIndex +
                ", isPaid=" + isPaid +
                ", isOutOfSales=" + isOnShelf +
                ", recordId=" + recordId +
                '}';
    }

    /**
     * Times, recordId and type are ignored, so two sessions of the same track in the same album
     * compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof PlayRecord)) return false;
        PlayRecord record = (PlayRecord) obj;
        return this.albumId == record.albumId && this.trackId == record.trackId;
    }

    /**
     * A null playingRecord yields null instead of an exception.
     */
    public static PlayRecord from(PlayingInfo.PlayingRecord playingRecord, int playRecordType, long breakDurationInSec) {
        if (playingRecord == null) {
            return null;
        }
        PlayRecordBuilder builder = createBuilder();
        // The fill chain runs first and the direct setters below run after it. For albumId,
        // recordId, breakSecond, trackId, endTime, isPaid, isZh, vipType, labelType and type, the
        // later values replace anything the chain put there.
        playingRecord.fillBuilder(builder)
                .fillExtra(builder, playingRecord.getExtra())
                .fillPlayRecordType(builder, playRecordType);

        // breakDurationInSec is cast to int, so a value above 2147483647 wraps. isPaid is true
        // only for vipType 2: vipType 2 gives true, while 0 or 1 give false. endTime is the clock
        // reading at this call.
        PlayRecord record = builder.setAlbumId(playingRecord.getAlbumId())
                .setRecordId(playingRecord.getRecordId())
                .setBreakSecond((int) breakDurationInSec)
                .setTrackId(playingRecord.getTrackId())
                .setEndTime(System.currentTimeMillis())
                .setPaid(playingRecord.getVipType() == 2)
                .setZh(playingRecord.isZh())
                .setVipType(playingRecord.getVipType())
                .setLabelType(playingRecord.getLabelType())
                .setType(TYPE_TRACK)
                .build();

        return record;
    }

    /**
     * Mutable staging area for a PlayRecord, where each setter returns this for chaining.
     * isOnShelf and isZh start true, and every other field starts at 0, false or null.
     */
    public static final class PlayRecordBuilder {
        private long albumId;
        private long trackId;
        private long startTime;
        private long endTime;
        private int type;
        private int breakSecond;
        private int duration;
        private String trackName;
        private String albumName;
        private String coverImageUrl;
        private int trackIndex;
        private boolean isPaid;
        private boolean isOnShelf = true;
        private long recordId;
        private int vipType;
        private int playRecordType;
        private boolean isZh = true;
        private int labelType;

        private PlayRecordBuilder() {
        }

        public PlayRecordBuilder setZh(boolean zh) {
            isZh = zh;
            return this;
        }

        public PlayRecordBuilder setVipType(int vipType) {
            this.vipType = vipType;
            return this;
        }

        public PlayRecordBuilder setRecordId(long recordId) {
            this.recordId = recordId;
            return this;
        }

        public PlayRecordBuilder setAlbumId(long albumId) {
            this.albumId = albumId;
            return this;
        }

        public PlayRecordBuilder setTrackId(long trackId) {
            this.trackId = trackId;
            return this;
        }

        public PlayRecordBuilder setPaid(boolean paid) {
            isPaid = paid;
            return this;
        }

        public PlayRecordBuilder setOnShelf(boolean onShelf) {
            isOnShelf = onShelf;
            return this;
        }

        public PlayRecordBuilder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public PlayRecordBuilder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public PlayRecordBuilder setTrackIndex(int trackIndex) {
            this.trackIndex = trackIndex;
            return this;
        }

        public PlayRecordBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public PlayRecordBuilder setBreakSecond(int breakSecond) {
            this.breakSecond = breakSecond;
            return this;
        }

        public PlayRecordBuilder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public PlayRecordBuilder setTrackName(String trackName) {
            this.trackName = trackName;
            return this;
        }

        public PlayRecordBuilder setAlbumName(String albumName) {
            this.albumName = albumName;
            return this;
        }

        public PlayRecordBuilder setCoverImageUrl(String coverImageUrl) {
            this.coverImageUrl = coverImageUrl;
            return this;
        }

        public PlayRecordBuilder setPlayRecordType(int playRecordType) {
            this.playRecordType = playRecordType;
            return this;
        }

        public PlayRecordBuilder setLabelType(int labelType) {
            this.labelType = labelType;
            return this;
        }

        /**
         * Each call makes a new record from the current values, so one builder can produce several
         * records.
         */
        public PlayRecord build() {
            return new PlayRecord(this);
        }
    }
}
