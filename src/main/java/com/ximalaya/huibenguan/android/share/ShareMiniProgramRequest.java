/*
 * Holds the fields for sharing a mini program. Its destination is always WECHAT, whatever the
 * caller wants, and ShareDispatcher sends it through the mini-program builder.
 */
package com.ximalaya.huibenguan.android.share;

public class ShareMiniProgramRequest extends ShareRequest {
    public final String userName;
    public final String path;
    public final String title;
    public final String description;
    public final byte[] thumbData;

    public final byte[] hdImageData;
    public final String appId;


    /**
     * Parameter order differs from field order: title and description come first, then userName
     * and path.
     */
    public ShareMiniProgramRequest(String title,
                                   String description,
                                   String userName,
                                   String path,
                                   byte[] thumbData,
                                   byte[] hdImageData,
                                   String appId) {
        // 目前仅支持分享到微信
        super(Dest.WECHAT);
        this.userName = userName;
        this.path = path;
        this.title = title;
        this.description = description;
        this.thumbData = thumbData;
        this.hdImageData = hdImageData;
        this.appId = appId;
    }
}
