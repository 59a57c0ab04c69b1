/*
 * Supplies an uploader with an on/off switch, an OkHttp client, the server URL and the Global
 * metadata, whose getter may throw.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import okhttp3.OkHttpClient;

public interface UploadEnvironment {
    boolean isUploadEnabled();
    OkHttpClient getHttpClient();
    String getServerUrl();
    Global getGlobal() throws Exception;
}
