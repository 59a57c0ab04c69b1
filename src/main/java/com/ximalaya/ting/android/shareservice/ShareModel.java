/*
 * Serializable holder of share content: title, content, description, URLs, image and thumbnail
 * data, a content type from the SHARE_CONTENT_ codes, and tracking strings. Nested subclasses add
 * fields for each destination. WBShareModel adds a default text, QQShareModel a destination type
 * and a Bundle, and WXShareModel media URLs, a Bitmap, an image path, mini-program fields and a
 * destination type. Image and thumbnail setters are overloaded and each form lands in its own
 * field, so readers must use the getter that matches how the value was set.
 */
package com.ximalaya.ting.android.shareservice;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.ximalaya.ting.android.shareservice.base.ISDKShareLifeCycleListener;

import java.io.Serializable;

public class ShareModel implements Serializable {
    // 分享内容类型
    public static final int SHARE_CONTENT_MUSIC = 0; // 音频
    public static final int SHARE_CONTENT_IMAGE = 1; // 图像
    public static final int SHARE_CONTENT_TEXT = 2;  // 文字
    public static final int SHARE_CONTENT_WEB = 3;   // 连接
    public static final int SHARE_CONTENT_APP = 4;   // 应用程序

    /**
     * ShareToSinaWB passes this type to SinaWBShareActivity as a Serializable Intent extra.
     */
    public static class WBShareModel extends ShareModel implements Serializable {
        public WBShareModel() {
        }

        /**
         * Sets the content type; the no-argument constructor leaves it at 0.
         */
        public WBShareModel(int sharecontentType) {
            setShareContentType(sharecontentType);
        }

        private String defaultContent;

        public String getDefaultContent() {
            return defaultContent;
        }

        public void setDefaultContent(String defaultContent) {
            this.defaultContent = defaultContent;
        }
    }

    public static class QQShareModel extends ShareModel {

        /**
         * ShareToQQ shares to QQ friends when destType is 0 and to Qzone for any other value.
         */
        public QQShareModel(int mDestType) {
            this.destType = mDestType;
        }

        /**
         * Extends the outer content codes 0 to 4 with the next free value.
         */
        public static final int SHARE_CONTENT_IMAGE_TEXT = 5;   // 图文
        public static final int SHARE_CONTENT_DEFAULT = 100;

        public int getDestType() {
            return destType;
        }

        public void setDestType(int destType) {
            this.destType = destType;
        }

        // 分享目的地
        private int destType;

        /**
         * ShareToQQ sends only this Bundle to the Tencent share call; title, content and the other
         * fields are not read there.
         */
        public android.os.Bundle getBundle() {
            return bundle;
        }

        public void setBundle(android.os.Bundle bundle) {
            this.bundle = bundle;
        }

        private android.os.Bundle bundle;
    }

    /**
     * Declares its own private audioUrl and overrides both accessors, so audio URLs set through
     * this type never reach ShareModel's own audioUrl field.
     */
    public static class WXShareModel extends ShareModel {
        private String audioUrl;
        private String musicUrl;
        private Bitmap imgBmp;
        private String imgPath;
        private String webpageUrl;

        private int miniProgramType;
        private String miniProgramUser;

        public String getMiniProgramUser() {
            return miniProgramUser;
        }

        /**
         * The mini-program setters return this for chaining, unlike the other setters here.
         */
        public WXShareModel setMiniProgramUser(String miniProgramUser) {
            this.miniProgramUser = miniProgramUser;
            return this;
        }

        public int getMiniProgramType() {
            return miniProgramType;
        }

        public WXShareModel setMiniProgramType(int miniProgramType) {
            this.miniProgramType = miniProgramType;
            return this;
        }

        @Override
        public String getAudioUrl() {
            return audioUrl;
        }

        @Override
        public void setAudioUrl(String audioUrl) {
            this.audioUrl = audioUrl;
        }

        public String getMusicUrl() {
            return musicUrl;
        }

        public void setMusicUrl(String musicurl) {
            this.musicUrl = musicurl;
        }

        public String getWebpageUrl() {
            return webpageUrl;
        }

        public void setWebpageUrl(String webpageUrl) {
            this.webpageUrl = webpageUrl;
        }

        public Bitmap getImgBmp() {
            return imgBmp;
        }

        public void setImgBmp(Bitmap imgBmp) {
            this.imgBmp = imgBmp;
        }

        public String getImgPath() {
            return imgPath;
        }

        public void setImgPath(String imgPath) {
            this.imgPath = imgPath;
        }

        /**
         * This is the only constructor, so a destination and a content type must be given up
         * front.
         */
        public WXShareModel(int mDestType, int sharecontentType) {
            destType = mDestType;
            setShareContentType(sharecontentType);
        }

        public int getDestType() {
            return destType;
        }

        public void setDestType(int destType) {
            this.destType = destType;
        }

        /**
         * Private to this class and separate from QQShareModel's destType.
         */
        private int destType;  // 分享目的地
    }

    /**
     * Deprecated, yet every nested subclass constructor calls it implicitly.
     */
    @Deprecated
    public ShareModel() {
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Returns only the byte[] form; a Bitmap set through the other setShareBitmap is read back
     * with getShareBitmapModel.
     */
    public byte[] getShareBitmap() {
        return shareBitmap;
    }

    public void setShareBitmap(byte[] shareBitmap) {
        this.shareBitmap = shareBitmap;
    }

    private byte[] shareBitmap;
    private Bitmap shareBitmapModel;

    public Bitmap getShareBitmapModel() {
        return shareBitmapModel;
    }

    /**
     * Has the same name as the byte[] setter but stores into shareBitmapModel and leaves
     * shareBitmap untouched.
     */
    public void setShareBitmap(Bitmap mShareBitmapModel) {
        shareBitmapModel = mShareBitmapModel;
    }

    /**
     * Thumbnails are kept in two fields: the byte[] setter fills thumbData, while the String and
     * int setters box their value into thumbDataModel. For example, setThumbData(5) stores Integer
     * 5 in thumbDataModel, and getThumbData() still returns whatever bytes were set before, or
     * null.
     */
    private byte[] thumbData;
    private Object thumbDataModel;

    public void setThumbData(byte[] thumbData) {
        this.thumbData = thumbData;
    }

    public void setThumbData(String thumb) {
        setThumbDataModel(thumb);
    }

    public void setThumbData(int thumb) {
        setThumbDataModel(thumb);
    }

    private void setThumbDataModel(Object thumbDataModel) {
        this.thumbDataModel = thumbDataModel;
    }

    public byte[] getThumbData() {
        return thumbData;
    }

    /**
     * Returns an Object, so callers must check for String or Integer before use; it stays null if
     * only bytes were set.
     */
    public Object getThumbDataModel() {
        return thumbDataModel;
    }

    /**
     * Split the same way as the thumbnail fields: bytes go to bigThumbData, and String and int
     * values go to bigThumbDataModel.
     */
    private byte[] bigThumbData;
    private Object bigThumbDataModel;

    public void setBigThumbData(byte[] bigThumbData) {
        this.bigThumbData = bigThumbData;
    }

    public void setBigThumbData(String bigThumb) {
        setBigThumbDataModel(bigThumb);
    }

    public void setBigThumbData(int bigThumb) {
        setBigThumbDataModel(bigThumb);
    }

    private void setBigThumbDataModel(Object thumbDataModel) {
        this.bigThumbDataModel = thumbDataModel;
    }

    public byte[] getBigThumbData() {
        return bigThumbData;
    }

    public Object getBigThumbDataModel() {
        return bigThumbDataModel;
    }

    private String shareUrl;
    private String audioUrl;

    private String title;
    private String content;
    private String description;
    private int shareContentType; // 默认为音频分享

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getShareContentType() {
        return shareContentType;
    }

    public void setShareContentType(int shareContentType) {
        this.shareContentType = shareContentType;
    }

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


    private String dataTracking;

    public void setDataTracking(String dataTracking) {
        this.dataTracking = dataTracking;
    }

    public String getDataTracking() {
        return dataTracking;
    }


    private String dataTrackingUrl;

    public String getDataTrackingUrl() {
        return dataTrackingUrl;
    }

    public void setDataTrackingUrl(String dataTrackingUrl) {
        this.dataTrackingUrl = dataTrackingUrl;
    }

    // 分享过程中触发的监听（QQ 分享时用于设置 IUiListener），使用时要注意释放
    private ISDKShareLifeCycleListener sdkShareLifeCycleListener;

    /**
     * When this listener is set, ShareToQQ hands its IUiListener to it.
     */
    public ISDKShareLifeCycleListener getSdkShareLifeCycleListener() {
        return sdkShareLifeCycleListener;
    }

    @Deprecated
    public void setSdkShareLifeCycleListener(ISDKShareLifeCycleListener sdkShareLifeCycleListener) {
        this.sdkShareLifeCycleListener = sdkShareLifeCycleListener;
    }
}
