/*
 * Builds ShareModel objects for four kinds of share content: audio, image, web page and mini
 * program. A caller gets a builder from one of the static factory methods, sets fields through the
 * chained with* methods, and then calls build. build makes a new ShareModel, stamps it with a
 * fixed content type code and copies the fields over. Image and thumbnail data are held as Object
 * and passed to the ShareModel setter overload that matches their runtime type. build throws
 * IllegalArgumentException when such a value is null or of another type, so it must be set before
 * build is called.
 */
package com.ximalaya.ting.android.shareservice;

import android.graphics.Bitmap;

/**
 * 分享模型构建者
 */
public abstract class ShareBuilder {

    /**
     * 创建音频数据模型
     */
    public static MusicBuilder createMusicBuilder(){
        // Each factory call returns a fresh builder, and ShareBuilder itself holds no fields, so
        // builders share no state.
        return new MusicBuilder();
    }

    /**
     * 创建图片数据模型
     */
    public static ImageBuilder createImageBuilder(){
        return new ImageBuilder();
    }

    /**
     * 创建网页数据模型
     */
    public static WebPageBuilder createWebPageBuilder(){
        return new WebPageBuilder();
    }

    /**
     * 创建小程序数据模型
     */
    public static MiniProgramBuilder createMiniProgramBuilder(){
        return new MiniProgramBuilder();
    }

    /**
     * 音频数据模型
     */
    public static class MusicBuilder extends ShareBuilder{

        private String shareUrl;
        private String audioUrl;
        /**
         * Typed as Object so build can choose among the byte[], Integer and String setters of
         * ShareModel; withThumbData only ever stores a byte[] or null here.
         */
        private Object thumbData;
        private String title;
        private String description;
        private String dataTracking;

        public MusicBuilder withShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
            return this;
        }

        public MusicBuilder withAudioUrl(String audioUrl) {
            this.audioUrl = audioUrl;
            return this;
        }

        /**
         * Keeps the array reference itself, so changes made to the array before build show up in
         * the model.
         */
        public MusicBuilder withThumbData(byte[] thumbData) {
            this.thumbData = thumbData;
            return this;
        }

        public MusicBuilder withTitle(String title) {
            this.title = title;
            return this;
        }

        public MusicBuilder withDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * Content type 0 marks audio; every call makes a new ShareModel from the current fields,
         * so the builder can be built again after more with* calls.
         */
        public ShareModel build(){
            ShareModel shareModel = new ShareModel();
            shareModel.setShareContentType(0);
            shareModel.setShareUrl(shareUrl);
            shareModel.setAudioUrl(audioUrl);
            // If withThumbData was never called, thumbData is null, no instanceof test matches and
            // the else branch throws.
            if (thumbData instanceof byte[]){
                shareModel.setThumbData((byte[]) thumbData);
            }else if (thumbData instanceof Integer){
                // Casting the Object to int unboxes the Integer, which selects the int overload.
                shareModel.setThumbData((int) thumbData);
            }else if (thumbData instanceof String){
                shareModel.setThumbData((String) thumbData);
            }else {
                throw new IllegalArgumentException("不支持的thumbData类型");
            }
            shareModel.setTitle(title);
            shareModel.setDescription(description);
            shareModel.setDataTracking(dataTracking);
            return shareModel;
        }

    }

    /**
     * 图片数据模型
     */
    public static class ImageBuilder extends ShareBuilder{

        /**
         * Held as Object so build can choose between the byte[] and Bitmap setters.
         */
        private Object imageData;

        public ImageBuilder withImageData(byte[] thumbData) {
            this.imageData = thumbData;
            return this;
        }

        /**
         * Content type 1 marks an image; unlike the other builders it copies no title, URL or
         * text.
         */
        public ShareModel build(){
            ShareModel shareModel = new ShareModel();
            shareModel.setShareContentType(1);
            // Null image data matches neither test and throws.
            if (imageData instanceof byte[]){
                shareModel.setShareBitmap((byte[]) imageData);
            }else if (imageData instanceof Bitmap){
                shareModel.setShareBitmap((Bitmap) imageData);
            }else {
                throw new IllegalArgumentException("不支持的thumbData类型");
            }
            return shareModel;
        }

    }

    /**
     * 分享网页数据模型
     */
    public static class WebPageBuilder extends ShareBuilder{

        private String shareUrl;
        private Object thumbData;
        private String title;
        private String description;
        private String dataTracking;

        public WebPageBuilder withShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
            return this;
        }

        public WebPageBuilder withThumbData(byte[] thumbData) {
            this.thumbData = thumbData;
            return this;
        }

        public WebPageBuilder withTitle(String title) {
            this.title = title;
            return this;
        }

        public WebPageBuilder withDescription(String description) {
            this.description = description;
            return this;
        }

        public ShareModel build(){
            ShareModel shareModel = new ShareModel();
            // Content type 3 marks a web page; the thumbnail checks match MusicBuilder, but the
            // error message carries the value, for example value=null when no thumbnail was set.
            shareModel.setShareContentType(3);
            shareModel.setShareUrl(shareUrl);
            if (thumbData instanceof byte[]){
                shareModel.setThumbData((byte[]) thumbData);
            }else if (thumbData instanceof Integer){
                shareModel.setThumbData((int) thumbData);
            }else if (thumbData instanceof String){
                shareModel.setThumbData((String) thumbData);
            }else {
                throw new IllegalArgumentException("thumbData not support, value=" + thumbData);
            }
            shareModel.setTitle(title);
            shareModel.setDescription(description);
            shareModel.setDataTracking(dataTracking);
            return shareModel;
        }

    }

    /**
     * 分享小程序数据模型
     */
    public static class MiniProgramBuilder extends ShareBuilder{

        private String shareUrl;
        private Object thumbData;
        private String title;
        private String description;
        private String dataTracking;
        private String path;
        private Object bigThumbData;
        private String userName;

        public MiniProgramBuilder withShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
            return this;
        }

        public MiniProgramBuilder withThumbData(byte[] thumbData) {
            this.thumbData = thumbData;
            return this;
        }

        public MiniProgramBuilder withTitle(String title) {
            this.title = title;
            return this;
        }

        public MiniProgramBuilder withDescription(String description) {
            this.description = description;
            return this;
        }

        public MiniProgramBuilder withPath(String path) {
            this.path = path;
            return this;
        }

        public MiniProgramBuilder withBigThumbData(byte[] bigThumbData) {
            this.bigThumbData = bigThumbData;
            return this;
        }

        public MiniProgramBuilder withUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public ShareModel build(){
            ShareModel shareModel = new ShareModel();
            // Content type 4 marks a mini program, which also carries path and userName.
            shareModel.setShareContentType(4);
            shareModel.setShareUrl(shareUrl);
            shareModel.setPath(path);
            if (thumbData instanceof byte[]){
                shareModel.setThumbData((byte[]) thumbData);
            }else if (thumbData instanceof Integer){
                shareModel.setThumbData((int) thumbData);
            }else if (thumbData instanceof String){
                shareModel.setThumbData((String) thumbData);
            }else {
                throw new IllegalArgumentException("thumbData not support, value=" + thumbData);
            }
            // The big thumbnail is checked after the small one with the same rules, so a build
            // that has a thumbnail but no big thumbnail still throws, and a build missing both
            // reports the small one first.
            if (bigThumbData instanceof byte[]){
                shareModel.setBigThumbData((byte[]) bigThumbData);
            }else if (bigThumbData instanceof Integer){
                shareModel.setBigThumbData((int) bigThumbData);
            }else if (bigThumbData instanceof String){
                shareModel.setBigThumbData((String) bigThumbData);
            }else {
                throw new IllegalArgumentException("CardCover not support, value=" + bigThumbData);
            }
            shareModel.setTitle(title);
            shareModel.setDescription(description);
            shareModel.setUserName(userName);
            shareModel.setDataTracking(dataTracking);
            return shareModel;
        }

    }


}
