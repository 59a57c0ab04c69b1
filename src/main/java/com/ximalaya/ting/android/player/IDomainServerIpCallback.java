package com.ximalaya.ting.android.player;

/**
 * Renews a play url whose signature has expired.
 */
public interface IDomainServerIpCallback {

    /** The renewed url, or null/empty when the url cannot be renewed. */
    String getNewDownloadUrlIfExpire(String url);
}
