/*
 * Defines the callbacks a download reports through: start, progress updates, the server response,
 * and the end as either a finished file or a failure.
 */
package com.galtefen.android.download;

import java.io.File;

import okhttp3.Response;

/**
 * 下载监听
 */
public interface DownloadListener {

    void onStart();

    /**
     * 下载进度
     */
    void onProgress(DownloadProgress2 progress);

    /**
     * 下载成功
     */
    void onDownloadSucceed(File file);

    /**
     * 下载异常
     */
    void onFailed(Throwable throwable);

    /**
     * 请求响应
     */
    void onResponse(Response response);

}
