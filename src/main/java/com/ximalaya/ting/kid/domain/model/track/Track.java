/*
 * Describes one audio track as an immutable value built through a nested Builder. The private
 * constructor copies every builder field into final fields and passes id and name up to the Name
 * superclass. hasUgcRecord is the one field left non-final, so it can change after construction.
 * Derived checks decode integer codes (type, recordType, hasRichIntro), getDisplayName falls back
 * to the plain name, and equality depends on id alone.
 */
package com.ximalaya.ting.kid.domain.model.track;

import android.text.TextUtils;

import com.ximalaya.ting.kid.domain.model.common.Name;

import java.io.Serializable;

/**
 * 音频实体
 */
public class Track extends Name implements Serializable {

    public final long ownerId;
    public final int sampleDuration; // 试听时长
    public final int duration;  // 时长
    public final String price;
    public final String displayPrice;
    public final String vipPrice; // vip用户价格
    public final String displayVipPrice;
    public final String discountPrice; // 优惠价格
    public final String displayDiscountPrice;
    public final boolean isFreeForVip; // VIP免费
    public final boolean isVideo; // 视频
    public final boolean isPublic; // 公有
    public final boolean needCharge; // 音频是否需要付费
    public final boolean isCopyrightReserved; // 有版权
    public final String createTime;

    public final int episodeNo;
    public final long playTimes; // 播放次数
    public final boolean isSample; // 是否可试听

    public final int type; // 1=vip, 2=paid
    public final long albumId;
    public final int totalLength; // 音频文件大小
    public final long recordId; // 录音Id

    public final int aacv164Size;
    public final int aacv224Size;
    public final String displayName;//用来展示的名字

    public final boolean isSoldOut;
    public final int hasRichIntro;

    public final boolean isZh; //是否为中文
    public final int recordType; // 录音类型
    /**
     * Unlike every other field here it is not final, so it can be reassigned after build.
     */
    public boolean hasUgcRecord; // 是否含有ugc文件

    /**
     * Reachable only through Builder.build(). Fields the builder has no setter for, such as
     * ownerId and the price strings, receive the builder's defaults of 0, false or null.
     */
    private Track(Builder builder) {
        super(builder.id, builder.name);
        this.ownerId = builder.ownerId;
        this.sampleDuration = builder.sampleDuration;
        this.duration = builder.duration;
        this.price = builder.price;
        this.displayPrice = builder.displayPrice;
        this.vipPrice = builder.vipPrice;
        this.displayVipPrice = builder.displayVipPrice;
        this.discountPrice = builder.discountPrice;
        this.displayDiscountPrice = builder.displayDiscountPrice;
        this.isFreeForVip = builder.isFreeForVip;
        this.isVideo = builder.isVideo;
        this.isPublic = builder.isPublic;
        this.needCharge = builder.needCharge;
        this.isCopyrightReserved = builder.isCopyrightReserved;
        this.createTime = builder.createTime;
        this.episodeNo = builder.episodeNo;
        this.playTimes = builder.playTimes;
        this.isSample = builder.isSample;
        this.type = builder.type;
        this.albumId = builder.albumId;
        this.totalLength = builder.totalLength;
        this.recordId = builder.recordId;
        this.aacv164Size = builder.aacv164Size;
        this.aacv224Size = builder.aacv224Size;
        this.displayName = builder.displayName;
        this.isSoldOut = builder.isSoldOut;
        this.hasRichIntro = builder.hasRichIntro;
        this.isZh = builder.isZh;
        this.recordType = builder.recordType;
        this.hasUgcRecord = builder.hasUgcRecord;
    }

    /**
     * TextUtils.isEmpty treats both null and a zero-length string as empty, and in that case the
     * name inherited from Name is returned instead.
     */
    public String getDisplayName() {
        if (TextUtils.isEmpty(displayName)) {
            return name;
        } else {
            return displayName;
        }
    }

    public boolean isVip() {
        return type == 1;
    }

    /**
     * type 2 means payable and type 1 means VIP (see isVip); a track with any other type satisfies
     * neither check.
     */
    public boolean isPayable() {
        return type == 2;
    }

    public boolean hasRichIntro() {
        return hasRichIntro == 1;
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    /**
     * Only recordType 1 returns true; every other type, including the default 0, returns false.
     */
    public boolean isReadable() {
        return recordType == 1;
    }

    /**
     * Equality uses only the id inherited from Name, so two Tracks with the same id but different
     * names or prices are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (!(o instanceof Track)) {
            return false;
        }

        return id == ((Track) o).id;
    }

    /**
     * A mutable staging area for a Track with no validation. Every field that is not set keeps its
     * Java default, except isZh.
     */
    public static final class Builder {
        private long id;
        private String name;
        private long ownerId;
        private int sampleDuration;
        private int duration;
        private String price;
        private String displayPrice;
        private String vipPrice;
        private String displayVipPrice;
        private String discountPrice;
        private String displayDiscountPrice;
        private boolean isFreeForVip;
        private boolean isVideo;
        private boolean isPublic;
        private boolean needCharge;
        private boolean isCopyrightReserved;
        private String createTime;
        private int episodeNo;
        private long playTimes;
        private boolean isSample;
        private int type;
        private long albumId;
        private int totalLength;
        private long recordId;
        private int aacv164Size;
        private int aacv224Size;
        private String displayName;
        private boolean isSoldOut;
        private int hasRichIntro;
        /**
         * Starts as true and the builder offers no setter for it, so every built Track has isZh
         * true.
         */
        private boolean isZh = true;
        private int recordType;
        private boolean hasUgcRecord;

        /**
         * Private so that builders come only from Track.createBuilder().
         */
        private Builder() {
        }

        public Builder setRecordId(long recordId) {
            this.recordId = recordId;
            return this;
        }

        public Builder setTotalLength(int totalLength) {
            this.totalLength = totalLength;
            return this;
        }

        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setEpisodeNo(int episodeNo) {
            this.episodeNo = episodeNo;
            return this;
        }

        public Builder setCreateTime(String createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder setPlayTimes(long playTimes) {
            this.playTimes = playTimes;
            return this;
        }

        public Builder setSampleDuration(int sampleDuration) {
            this.sampleDuration = sampleDuration;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setAlbumId(long albumId) {
            this.albumId = albumId;
            return this;
        }

        public Builder setVideo(boolean video) {
            isVideo = video;
            return this;
        }

        public Builder setNeedCharge(boolean needCharge) {
            this.needCharge = needCharge;
            return this;
        }

        public Builder setSample(boolean sample) {
            isSample = sample;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setAacv164Size(int aacv164Size) {
            this.aacv164Size = aacv164Size;
            return this;
        }

        public Builder setAacv224Size(int aacv224Size) {
            this.aacv224Size = aacv224Size;
            return this;
        }

        public Builder setHasRichIntro(int hasRichIntro) {
            this.hasRichIntro = hasRichIntro;
            return this;
        }

        public Builder setRecordType(int recordType) {
            this.recordType = recordType;
            return this;
        }

        public Builder setHasUgcRecord(boolean hasUgcRecord) {
            this.hasUgcRecord = hasUgcRecord;
            return this;
        }

        /**
         * Snapshots the builder's current values into a new Track. The builder can be reused, and
         * later setter calls do not affect tracks already built.
         */
        public Track build() {
            return new Track(this);
        }
    }
}
