/*
 * Stores a play record as public fields, maps it to and from the domain PlayRecord, and is also
 * read and written by Gson through its SerializedName annotations. Several fields encode values
 * differently from the domain object. status holds 1 or 0 for the on-shelf flag, isZh holds 0 for
 * true and 1 for false, and length is a long narrowed to int on the way out. from leaves recordId,
 * shortIntro and syncState untouched, so syncState keeps its initial value of 1.
 */
package com.ximalaya.ting.kid.data.database.model;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;

public class PlayRecordM implements Convertible<PlayRecord> {

    /**
     * Gson uses the JSON key unused for this field, so an incoming recordId key does not land
     * here.
     */
    @SerializedName("unused")
    public Long recordId;

    public int breakSecond;

    public String coverPath;

    public long endedAt;

    public boolean isPaid;

    /**
     * 1上架；0下架
     */
    public int status;

    public long albumId;

    public long length;

    public String shortIntro;

    public long startedAt;

    public String title;

    public String trackTitle;

    public long trackId;

    public long occurTime;

    public int trackIndex;

    /**
     * Gson maps the JSON key recordId onto this field, and convert passes it to the domain
     * setRecordId.
     */
    @SerializedName("recordId")
    public long trackRecordId;

    public int vipType;

    public int albumType;

    public int isZh;

    /**
     * Starts at 1 for entities made with the no-arg constructor, including those built by from;
     * the full constructor overwrites it.
     */
    public int syncState = 1;

    public int labelType;

    /**
     * Parameter order is not field order: isPaid and status come after trackIndex here, so check
     * positions when adding a column.
     */
    public PlayRecordM(Long recordId, int breakSecond, String coverPath,
                       long endedAt, long albumId, long length, String shortIntro,
                       long startedAt, String title, String trackTitle, long trackId,
                       long occurTime, int trackIndex, boolean isPaid, int status,
                       long trackRecordId, int vipType, int albumType, int isZh,
                       int syncState, int labelType) {
        this.recordId = recordId;
        this.breakSecond = breakSecond;
        this.coverPath = coverPath;
        this.endedAt = endedAt;
        this.albumId = albumId;
        this.length = length;
        this.shortIntro = shortIntro;
        this.startedAt = startedAt;
        this.title = title;
        this.trackTitle = trackTitle;
        this.trackId = trackId;
        this.occurTime = occurTime;
        this.trackIndex = trackIndex;
        this.isPaid = isPaid;
        this.status = status;
        this.trackRecordId = trackRecordId;
        this.vipType = vipType;
        this.albumType = albumType;
        this.isZh = isZh;
        this.syncState = syncState;
        this.labelType = labelType;
    }

    public PlayRecordM() {
    }

    @Override
    public PlayRecord convert() {
        // Builds the domain record with type fixed at 1. status counts as on shelf only when it is
        // exactly 1, so 0 or any other value means off shelf. length is narrowed to int: values up
        // to 2147483647 pass unchanged, and larger ones wrap, for example 2147483648 becomes
        // -2147483648. isZh is inverted, so 0 gives true and any other value gives false.
        // occurTime and syncState are not passed to the builder.
        return PlayRecord.createBuilder()
                .setType(1)
                .setTrackId(trackId)
                .setStartTime(startedAt)
                .setTrackName(trackTitle)
                .setAlbumName(title)
                .setEndTime(endedAt)
                .setOnShelf(status == 1)
                .setDuration((int) length)
                .setCoverImageUrl(coverPath)
                .setBreakSecond(breakSecond)
                .setAlbumId(albumId)
                .setTrackIndex(trackIndex)
                .setPaid(isPaid)
                .setVipType(vipType)
                .setRecordId(trackRecordId)
                .setPlayRecordType(albumType)
                .setZh(isZh == 0)
                .setLabelType(labelType)
                .build();
    }

    public static PlayRecordM from(PlayRecord record) {
        PlayRecordM m = new PlayRecordM();
        m.albumId = record.albumId;
        m.breakSecond = record.breakSecond;
        m.coverPath = record.coverImageUrl;
        m.endedAt = record.endTime;
        m.length = record.duration;
        m.occurTime = record.occurTime;
        m.startedAt = record.startTime;
        m.title = record.albumName;
        m.trackTitle = record.trackName;
        m.trackId = record.trackId;
        m.trackIndex = record.trackIndex;
        m.isPaid = record.isPaid;
        m.status = record.isOnShelf ? 1 : 0;
        m.trackRecordId = record.recordId;
        m.vipType = record.vipType;
        m.albumType = record.playRecordType;
        // true is stored as 0 and false as 1, matching the inverted check in convert.
        m.isZh = record.isZh ? 0 : 1;
        m.labelType = record.labelType;
        return m;
    }


    public int getAlbumType() {
        return albumType;
    }

    /**
     * Returns this for chaining, as do setPaid, setStatus and setAlbumId; the other setters return
     * void.
     */
    public PlayRecordM setAlbumType(int albumType) {
        this.albumType = albumType;
        return this;
    }

    public int getTrackIndex() {
        return this.trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public Long getRecordId() {
        return this.recordId;
    }

    public int getBreakSecond() {
        return this.breakSecond;
    }

    public void setBreakSecond(int breakSecond) {
        this.breakSecond = breakSecond;
    }

    public String getCoverPath() {
        return this.coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public long getEndedAt() {
        return this.endedAt;
    }

    public void setEndedAt(long endedAt) {
        this.endedAt = endedAt;
    }

    public boolean isPaid() {
        return this.isPaid;
    }

    /**
     * Writes the same field as setIsPaid, and isPaid and getIsPaid both read it.
     */
    public PlayRecordM setPaid(boolean paid) {
        isPaid = paid;
        return this;
    }

    public PlayRecordM setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getStatus() {
        return this.status;
    }

    public long getLength() {
        return this.length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getShortIntro() {
        return this.shortIntro;
    }

    public void setShortIntro(String shortIntro) {
        this.shortIntro = shortIntro;
    }

    public long getAlbumId() {
        return this.albumId;
    }

    public PlayRecordM setAlbumId(long albumId) {
        this.albumId = albumId;
        return this;
    }

    public long getStartedAt() {
        return this.startedAt;
    }

    public void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTrackId() {
        return this.trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public long getOccurTime() {
        return this.occurTime;
    }

    public void setOccurTime(long occurTime) {
        this.occurTime = occurTime;
    }

    public int getSyncState() {
        return this.syncState;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public String getTrackTitle() {
        return this.trackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    public boolean getIsPaid() {
        return this.isPaid;
    }

    public void setIsPaid(boolean isPaid) {
        this.isPaid = isPaid;
    }

    public long getTrackRecordId() {
        return this.trackRecordId;
    }

    public void setTrackRecordId(long trackRecordId) {
        this.trackRecordId = trackRecordId;
    }

    public int getVipType() {
        return this.vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public int getIsZh() {
        return this.isZh;
    }

    public void setIsZh(int isZh) {
        this.isZh = isZh;
    }

    public int getLabelType() {
        return labelType;
    }

    public void setLabelType(int labelType) {
        this.labelType = labelType;
    }
}
