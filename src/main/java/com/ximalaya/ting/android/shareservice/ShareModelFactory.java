/*
 * Each nested builder only stores values through chained setters and hands them, sometimes under
 * another name, to a ShareBuilder in build; the image builder feeds the image share, the web
 * builder the music share, the mini-program builder its own, and the virtual-web builder the
 * web-page share.
 */
package com.ximalaya.ting.android.shareservice;

/**
 * Builds the ShareModel of each kind of share request through ShareBuilder.
 */
public class ShareModelFactory {

    /**
     * Each factory method returns a fresh builder, so no state is shared between shares.
     */
    public static ImageModelBuilder imageBuilder() {
        return new ImageModelBuilder();
    }

    /**
     * Audio share: url is the page shared, imageUrl the data the page plays.
     */
    public static WebModelBuilder webBuilder() {
        return new WebModelBuilder();
    }

    public static MiniProgramModelBuilder miniProgramBuilder() {
        return new MiniProgramModelBuilder();
    }

    /**
     * Web page share: payload is the page's url.
     */
    public static VirtualWebModelBuilder virtualWebBuilder() {
        return new VirtualWebModelBuilder();
    }

    /**
     * Image shares carry only the image bytes.
     */
    public static class ImageModelBuilder {
        /**
         * Kept by reference: changes to the array before build change what is shared.
         */
        private byte[] imageData;

        /**
         * Every setter stores its value and returns this, so calls chain and may come in any order
         * before build.
         */
        public ImageModelBuilder setImageData(byte[] imageData) {
            this.imageData = imageData;
            return this;
        }

        /**
         * Every call builds a new model from the current fields; unset fields go in as null.
         */
        public ShareModel build() {
            return ShareBuilder.createImageBuilder().withImageData(imageData).build();
        }
    }

    public static class WebModelBuilder {
        private String title;
        /**
         * Passed on as the share description.
         */
        private String text;
        private String url;
        private String imageUrl;
        /**
         * Small preview image bytes, accepted by every builder here except the image one.
         */
        private byte[] thumbData;

        public WebModelBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public WebModelBuilder setText(String text) {
            this.text = text;
            return this;
        }

        public WebModelBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public WebModelBuilder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public WebModelBuilder setThumbData(byte[] thumbData) {
            this.thumbData = thumbData;
            return this;
        }

        public ShareModel build() {
            // Goes through createMusicBuilder, so the result is a music share; text becomes its
            // description.
            return ShareBuilder.createMusicBuilder()
                    .withTitle(title)
                    .withDescription(text)
                    .withShareUrl(url)
                    .withAudioUrl(imageUrl)
                    .withThumbData(thumbData)
                    .build();
        }
    }

    public static class MiniProgramModelBuilder {
        private String userName;
        private String path;
        private String appId;
        private String title;
        private String description;
        private byte[] hdImageData;
        private byte[] thumbData;

        public MiniProgramModelBuilder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public MiniProgramModelBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        /**
         * The web page opened where the mini program cannot be.
         */
        public MiniProgramModelBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public MiniProgramModelBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MiniProgramModelBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public MiniProgramModelBuilder setHdImageData(byte[] hdImageData) {
            this.hdImageData = hdImageData;
            return this;
        }

        public MiniProgramModelBuilder setThumbData(byte[] thumbData) {
            this.thumbData = thumbData;
            return this;
        }

        public ShareModel build() {
            // appId is handed over as the share url and hdImageData as the big thumbnail; userName
            // and path keep their names.
            return ShareBuilder.createMiniProgramBuilder()
                    .withUserName(userName)
                    .withPath(path)
                    .withShareUrl(appId)
                    .withTitle(title)
                    .withDescription(description)
                    .withBigThumbData(hdImageData)
                    .withThumbData(thumbData)
                    .build();
        }
    }

    public static class VirtualWebModelBuilder {
        private String title;
        private String description;
        /**
         * Becomes the share url in build.
         */
        private String payload;
        private byte[] thumbData;

        public VirtualWebModelBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public VirtualWebModelBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public VirtualWebModelBuilder setPayload(String payload) {
            this.payload = payload;
            return this;
        }

        public VirtualWebModelBuilder setThumbData(byte[] thumbData) {
            this.thumbData = thumbData;
            return this;
        }

        public ShareModel build() {
            // A web-page share with title, description, url and thumbnail only; no audio or big
            // thumbnail is set here.
            return ShareBuilder.createWebPageBuilder()
                    .withTitle(title)
                    .withDescription(description)
                    .withShareUrl(payload)
                    .withThumbData(thumbData)
                    .build();
        }
    }
}
