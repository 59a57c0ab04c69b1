/*
 * Carries an album's id, name and cover together with one track and its playback values, such as
 * breakSecond, duration and trackIndex, as a single column item. All fields are final and come
 * from FrequentlyPlayingBuilder. Both constructors are private, so createBuilder is the entry
 * point. isVip and isExampleClass derive flags from the vipType and albumType codes.
 */
package com.ximalaya.ting.kid.domain.model.column;

import com.ximalaya.ting.kid.domain.model.album.Album;

import java.io.Serializable;

public class FrequentlyPlaying implements ColumnItem, Serializable {

    public final long albumId;
    public final String albumName;
    public final String coverImageUrl;
    public final long trackId;
    public final boolean isPaid;
    public final int breakSecond;
    public final int duration;
    public final int vipType; // 0表示普通专辑, 1表示 VIP, 2表示付费
    public final int trackIndex;
    public final int albumType;
    public final int labelType; //标签类型

    /**
     * Compares against the literal 1, which equals Album.TYPE_VIP; codes 0 and 2 return false.
     */
    public boolean isVip() {
        return vipType == 1;
    }

    /**
     * Uses Album's code 3, so this class and Album agree on what an example class is.
     */
    public boolean isExampleClass() {
        return albumType == Album.ALBUM_TYPE_EXAMPLE_CLASS;
    }

    /**
     * Setters return this for chaining, and any value not set keeps its Java default. For example,
     * an unset vipType stays 0, which makes isVip false.
     */
    public static final class FrequentlyPlayingBuilder {
        private long albumId;
        private String albumName;
        private String coverImageUrl;
        private long trackId;
        private boolean isPaid;
        private int breakSecond;
        private int duration;
        public int vipType;
        private int trackIndex;

        private int albumType;
        private int labelType;

        /**
         * Private, so createBuilder is the way to get one.
         */
        private FrequentlyPlayingBuilder() {
        }

        public FrequentlyPlayingBuilder setAlbumId(long albumId) {
            this.albumId = albumId;
            return this;
        }

        public FrequentlyPlayingBuilder setAlbumName(String albumName) {
            this.albumName = albumName;
            return this;
        }

        public FrequentlyPlayingBuilder setCoverImageUrl(String coverImageUrl) {
            this.coverImageUrl = coverImageUrl;
            return this;
        }

        public FrequentlyPlayingBuilder setTrackId(long trackId) {
            this.trackId = trackId;
            return this;
        }

        /**
         * Fills isPaid; the setter name drops the is prefix.
         */
        public FrequentlyPlayingBuilder setPaid(boolean paid) {
            isPaid = paid;
            return this;
        }

        public FrequentlyPlayingBuilder setBreakSecond(int breakSecond) {
            this.breakSecond = breakSecond;
            return this;
        }

        public FrequentlyPlayingBuilder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public FrequentlyPlayingBuilder setVipType(int vipType) {
            this.vipType = vipType;
            return this;
        }

        public FrequentlyPlayingBuilder setAlbumType(int albumType) {
            this.albumType = albumType;
            return this;
        }

        public FrequentlyPlayingBuilder setLabelType(int labelType) {
            this.labelType = labelType;
            return this;
        }

        /**
         * Each call makes a new, separate instance from the builder's current values.
         */
        public FrequentlyPlaying build() {
            return new FrequentlyPlaying(this);
        }
    }

    /**
     * Private but callable from the nested builder. It copies each builder value once, after which
     * the instance cannot change.
     */
    private FrequentlyPlaying(FrequentlyPlayingBuilder builder) {
        albumId = builder.albumId;
        albumName = builder.albumName;
        coverImageUrl = builder.coverImageUrl;
        trackId = builder.trackId;
        breakSecond = builder.breakSecond;
        duration = builder.duration;
        trackIndex = builder.trackIndex;
        isPaid = builder.isPaid;
        vipType = builder.vipType;
        albumType = builder.albumType;
        labelType = builder.labelType;
    }

    public static FrequentlyPlayingBuilder createBuilder() {
        return new FrequentlyPlayingBuilder();
    }
}
