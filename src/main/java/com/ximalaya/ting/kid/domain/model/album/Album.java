/*
 * Holds one album as shown in lists and columns. The id and name go to the Name base, and the rest
 * go into public fields, most of them final. Instances are made from an AlbumBuilder: the
 * protected constructor takes the builder and copies each of its values once, and subclasses pass
 * their own builders up through it. A few fields (subscribe, action, actionType, albumType,
 * recSrc, recTrack, position) stay writable after construction. The is and get methods derive
 * flags and display values from the type and albumType codes.
 */
package com.ximalaya.ting.kid.domain.model.album;

import com.ximalaya.ting.kid.domain.model.column.ColumnItem;
import com.ximalaya.ting.kid.domain.model.common.Name;
import com.ximalaya.ting.kid.domain.model.common.Tag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Album extends Name implements ColumnItem, Serializable {

    /**
     * Codes for type: isVip matches 1 and isPayable matches 2, so 0 matches neither.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_VIP = 1;
    public static final int TYPE_PAYABLE = 2;

    /**
     * Codes for albumType. isPicBook and isExampleClass test two of them, and getIconType returns
     * the raw code.
     */
    public static final int ALBUM_TYPE_ALBUM = 0;
    public static final int ALBUM_TYPE_READ = 1;
    public static final int ALBUM_TYPE_PIC_BOOK = 2;
    public static final int ALBUM_TYPE_EXAMPLE_CLASS = 3; //样例课
    public static final int ALBUM_TYPE_CLASS = 4; //课
    public static final int ALBUM_TYPE_PEP = 5;

    public static final int ACTION_TYPE_JUMP_ALBUM = 1; //1: 专辑
    public static final int ACTION_TYPE_JUMP_SCHEMA = 2;//2 : 跳转 启动外部url schema

    public final long uid;
    public final boolean isFinished;
    public final String createTime;
    public final int type; // 0表示普通专辑, 1表示 VIP, 2表示付费
    public final String briefIntro;
    /**
     * If setTags was called, this is a read-only view of the caller's list, or of an empty list
     * when null was passed. Otherwise it is the builder's own empty ArrayList.
     */
    public final List<Tag> tags;
    public final int trackCount;
    public final long playTimes;
    /**
     * subscribe, action, actionType and albumType are not final, so code may change them after
     * build.
     */
    public boolean subscribe;
    public String action;
    public int actionType;
    public int albumType;
    public final int labelType; //标签类型

    /**
     * Copies each builder value. A later setter call on the builder does not change an album
     * already built; tags is the one field whose list object is shared rather than copied.
     */
    protected Album(AlbumBuilder builder) {
        // albumId and albumName become the inherited id and name, which toString and getTitle
        // read.
        super(builder.albumId, builder.albumName);
        isFinished = builder.finished;
        createTime = builder.createTime;
        type = builder.type;
        briefIntro = builder.briefIntro;
        tags = builder.tags;
        trackCount = builder.trackCount;
        playTimes = builder.playTimes;
        coverImageUrl = builder.coverImageUrl;
        uid = builder.uid;
        isReadSupported = builder.readSupported;
        position = builder.position;
        recSrc = builder.recSrc;
        recTrack = builder.recTrack;
        subscribe = builder.subscribe;
        action = builder.action;
        actionType = builder.actionType;
        albumType = builder.albumType;
        labelType = builder.labelType;
    }

    /**
     * Final fields declared below the constructor are still assigned there, because textual order
     * does not bind constructor assignment.
     */
    public final String coverImageUrl;
    public String recSrc;

    public String recTrack;

    public int position;
    public final boolean isReadSupported;

    public boolean isVip() {
        return type == TYPE_VIP;
    }

    public boolean isPayable() {
        return type == TYPE_PAYABLE;
    }

    /**
     * Returns true for every album; neither HomeAlbum nor AlbumDetail overrides it.
     */
    public boolean showIcon() {
        return true;
    }

    public boolean isPicBook() {
        return albumType == ALBUM_TYPE_PIC_BOOK;
    }

    public boolean isExampleClass() {
        return albumType == ALBUM_TYPE_EXAMPLE_CLASS;
    }

    public String getCoverPath() {
        return coverImageUrl;
    }

    /**
     * Returns the inherited name. HomeAlbum overrides this to prefer its track's name.
     */
    public String getTitle() {
        return name;
    }

    /**
     * Exposes albumType, not type; getVipType is the accessor for the payment code.
     */
    public int getIconType() {
        return albumType;
    }

    public int getVipType() {
        return type;
    }

    public boolean isRead() {
        return isReadSupported;
    }

    public int getLabelType() {
        return labelType;
    }

    @Override
    public String toString() {
        // Covers uid through coverImageUrl plus the inherited name and id. The subscribe flag,
        // action values, albumType, labelType, recommendation values and position are left out,
        // and tags prints through the list's own toString.
        return "Album{" +
                "uid=" + uid +
                ", isFinished=" + isFinished +
                ", createTime='" + createTime + '\'' +
                ", type=" + type +
                ", briefIntro='" + briefIntro + '\'' +
                ", tags=" + tags +
                ", trackCount=" + trackCount +
                ", playTimes=" + playTimes +
                ", coverImageUrl='" + coverImageUrl + '\'' +
                ", name='" + name + '\'' +
                ", id=" + id +
                '}';
    }

    /**
     * Returns a plain AlbumBuilder. The subclass builders come from their own factory or
     * constructor.
     */
    public static AlbumBuilder createBuilder() {
        return new AlbumBuilder();
    }

    /**
     * Collects values through chained setters, each of which returns this. Unset values keep Java
     * defaults, so an album built from an empty builder has id 0, a null name and type 0, which
     * isVip and isPayable both reject. Subclass builders inherit these setters, but the setters
     * return AlbumBuilder, so a chain must call subclass-only setters before any inherited one.
     */
    public static class AlbumBuilder {

        private long albumId;
        private long uid;
        private String albumName;
        private String createTime;
        private String briefIntro;
        private String coverImageUrl;
        private String recSrc;
        private String recTrack;
        private String action;
        private int actionType;
        private int albumType;
        private int labelType;
        private boolean readSupported;
        private boolean subscribe;

        private boolean finished;
        private int type;// 0表示普通专辑, 1表示 VIP, 2表示付费
        /**
         * Starts as an empty mutable list, so building without setTags never yields null tags.
         */
        private List<Tag> tags = new ArrayList<>();

        private int trackCount;

        private long playTimes;

        private int position;

        /**
         * Protected, so only this package and subclass builders create one directly. Other code
         * goes through createBuilder.
         */
        protected AlbumBuilder() {
        }

        public AlbumBuilder setReadSupported(boolean readSupported) {
            this.readSupported = readSupported;
            return this;
        }

        public AlbumBuilder setRecSrc(String recSrc) {
            this.recSrc = recSrc;
            return this;
        }

        public AlbumBuilder setRecTrack(String recTrack) {
            this.recTrack = recTrack;
            return this;
        }

        public AlbumBuilder setAlbumId(long albumId) {
            this.albumId = albumId;
            return this;
        }

        public AlbumBuilder setUid(long uid) {
            this.uid = uid;
            return this;
        }

        public AlbumBuilder setAlbumName(String albumName) {
            this.albumName = albumName;
            return this;
        }

        public AlbumBuilder setFinished(boolean finished) {
            this.finished = finished;
            return this;
        }

        public AlbumBuilder setCreateTime(String createTime) {
            this.createTime = createTime;
            return this;
        }

        public AlbumBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public AlbumBuilder setPosition(int position) {
            this.position = position;
            return this;
        }

        public AlbumBuilder setBriefIntro(String briefIntro) {
            this.briefIntro = briefIntro;
            return this;
        }

        public AlbumBuilder setTags(List<Tag> tags) {
            // Null becomes an empty list. Either way the stored value is a read-only view: adding
            // through album.tags throws UnsupportedOperationException, while changes the caller
            // makes to the passed list still show through.
            this.tags = Collections.unmodifiableList(tags != null ? tags : new ArrayList<Tag>());
            return this;
        }

        public AlbumBuilder setTrackCount(int trackCount) {
            this.trackCount = trackCount;
            return this;
        }

        public AlbumBuilder setPlayTimes(long playTimes) {
            this.playTimes = playTimes;
            return this;
        }

        public AlbumBuilder setCoverImageUrl(String coverImageUrl) {
            this.coverImageUrl = coverImageUrl;
            return this;
        }

        public AlbumBuilder setSubscribe(boolean subscribe) {
            this.subscribe = subscribe;
            return this;
        }

        public AlbumBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public AlbumBuilder setActionType(int actionType) {
            this.actionType = actionType;
            return this;
        }

        public AlbumBuilder setAlbumType(int albumType) {
            this.albumType = albumType;
            return this;
        }

        public AlbumBuilder setLabelType(int labelType) {
            this.labelType = labelType;
            return this;
        }

        /**
         * Makes a new Album on each call, so calling it twice gives two albums with equal values.
         */
        public Album build() {
            return new Album(this);
        }
    }

}
