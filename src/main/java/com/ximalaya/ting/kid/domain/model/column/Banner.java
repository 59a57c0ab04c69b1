/*
 * One banner: display type, click action, image address, optional video info and two tracking
 * values, all final after construction. deepCopy builds an independent copy that has its own
 * VideoObject.
 */
package com.ximalaya.ting.kid.domain.model.column;

import java.io.Serializable;

public class Banner implements ColumnItem, Serializable, Cloneable {

    public static final int TYPE_PNG = 1;
    public static final int TYPE_GIF = 2;
    public static final int TYPE_VIDEO = 3;

    // type = 1表示"png图片", type = 2表示动图：Gif, type = 3表示视频
    public final int type;

    // 用户点击后的动作
    public final String action;

    //图片
    public final String imageUrl;

    /**
     * Mutable, unlike Banner's own fields, which is why deepCopy copies it field by field.
     */
    public static class VideoObject implements Serializable {
        public int durationSeconds;
        public long startPosition;
    }

    // 视频播放信息
    public final VideoObject videoObject;

    public final long dataTrackId;

    public final String dataTrackType;

    public Banner(int type, String action, String imageUrl, VideoObject videoObject, long dataTrackId, String
            dataTrackType) {
        this.type = type;
        this.action = action;
        this.imageUrl = imageUrl;
        this.videoObject = videoObject;
        this.dataTrackId = dataTrackId;
        this.dataTrackType = dataTrackType;
    }

    /**
     * Strings are shared because they are immutable, and a null videoObject stays null. A null src
     * throws NullPointerException at the first field read.
     */
    public static Banner deepCopy(Banner src) {
        VideoObject videoObject = null;
        if (src.videoObject != null) {
            videoObject = new VideoObject();
            videoObject.durationSeconds = src.videoObject.durationSeconds;
            videoObject.startPosition = src.videoObject.startPosition;
        }
        return new Banner(src.type, src.action, src.imageUrl, videoObject, src.dataTrackId, src.dataTrackType);
    }

}
