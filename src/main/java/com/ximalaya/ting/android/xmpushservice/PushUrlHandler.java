/*
 * Opens the url taken from a clicked push message's parsed content.
 */
package com.ximalaya.ting.android.xmpushservice;

public interface PushUrlHandler {
    void handleUrl(String url);
}
