/*
 * Share request carrying raw image bytes for a chosen destination, sent through the image builder.
 */
package com.ximalaya.huibenguan.android.share;

public class ShareImageRequest extends ShareRequest {

    public final byte[] imageData;

    public ShareImageRequest(Dest dest, byte[] imageData) {
        super(dest);

        this.imageData = imageData;
    }
}
