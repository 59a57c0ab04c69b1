/*
 * Declares what the trace library needs from its host: request headers and an OkHttp client per
 * URL, hooks for timing, uploads and events, logging, enable and upload switches, and the current
 * environment.
 */
package com.ximalaya.ting.android.xmtrace;

import com.ximalaya.ting.android.xmtrace.model.UploadEvent;

import java.util.Map;

import okhttp3.OkHttpClient;

public interface TraceClient {

    Map<String,String> getHeaders();
    OkHttpClient getHttpClient(String url);
    void recordStartTime(long startTime, String tag);
    void uploadRecord(String category, String name, String content);
    public void uploadEvent(String kind, String pageName, String metricsName, UploadEvent event);
    void traceEvent(String kind, String triggerKey, Map<String, Object> attrs);
    void logRecord(String pageName, String message, String uiURI);
    boolean isEnabled();
    boolean isUploadEnabled();
    int getEnvironment();

}
