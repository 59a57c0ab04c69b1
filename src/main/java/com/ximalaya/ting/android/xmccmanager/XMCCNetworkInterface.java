/*
 * Contract a host supplies for network work: a request call that reports success, the response
 * text and error tips, and a download call that reports progress and then the saved file path or
 * an error.
 */
package com.ximalaya.ting.android.xmccmanager;

import java.util.Map;

public interface XMCCNetworkInterface {

    void requestWithUrl(String url, String method, Map<String, Object> params, Map<String, String> header, RequestListener requestListener);

    void downloadWithUrl(String url, DownloadListener downloadListener);

    interface RequestListener {
        void onRequestFinish(boolean success, String response, String errorTips);
    }

    interface DownloadListener {
        void onProgressChange(float data);
        void onDownloadFinish(boolean success, String downloadFilePath, String errorTips);
    }
}
