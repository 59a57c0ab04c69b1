/*
 * Immutable content of a "web" share from the page: destination, title, description, the page's
 * data text and thumb bytes.
 */
package com.ximalaya.huibenguan.android.share;

public class WebShareRequest extends ShareRequest {
    public final String title;
    public final String description;
    /**
     * Holds the JSON "data" string as given, without decoding.
     */
    public final String payload;
    public final byte[] thumbData;

    public WebShareRequest(Dest dest, String title, String description, String payload, byte[] thumbData) {
        super(dest);
        this.title = title;
        this.description = description;
        this.payload = payload;
        this.thumbData = thumbData;
    }
}
