/*
 * Data for sharing a web page to a chosen destination. ShareDispatcher copies title, text, url,
 * image url and thumbnail into the web share model.
 */
package com.ximalaya.huibenguan.android.share;

/**
 * ShareRequest about data needed by open sdk.
 */
public class ShareWebRequest extends ShareRequest {

    public final String title;
    public final String text;

    public final String url;

    public final String imageUrl;
    public final byte[] thumbData;

    /**
     * Fields are final and set only here, so a request cannot change after it is handed to
     * ShareDispatcher.
     */
    public ShareWebRequest(Dest dest,
                           String title,
                           String text,
                           String url,
                           String imageUrl,
                           byte[] thumbData) {
        super(dest);

        this.title = title;
        this.text = text;

        this.url = url;
        this.imageUrl = imageUrl;
        this.thumbData = thumbData;
    }

}
