/*
 * Serves the trace library as its TraceClient. It supplies request headers and a shared
 * OkHttpClient, and routes events and records to XmLogger. traceEvent and uploadRecord use
 * XmLogger.log, while logRecord uses syncLog. getEnvironment returns the fixed 10, and the enabled
 * flags are always true. recordStartTime and uploadEvent do nothing. Headers are built from the
 * application instance, not from the stored context.
 */
package com.ximalaya.huibenguan.android.data;

import android.content.Context;

import com.talreto.common.android.lib.util.UtilLog;
import com.ximalaya.huibenguan.android.MainApplication;
import com.ximalaya.huibenguan.android.tool.WebUtils2;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmtrace.TraceClient;
import com.ximalaya.ting.android.xmtrace.model.UploadEvent;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public class XmTraceProvider implements TraceClient {

    private final Context context;
    private final OkHttpClient httpClient;

    public XmTraceProvider(Context context, OkHttpClient httpClient) {
        this.context = context;
        this.httpClient = httpClient;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new map is built on each call. If the cookie or user-agent lookup throws, the trace is
        // printed and only the entries put before the failure are returned. For example, a failing
        // cookie lookup returns an empty map.
        Map<String, String> headers = new HashMap<>();
        try {
            headers.put("Cookie", WebUtils2.getCommonCookies(MainApplication.Companion.getInstance()));
            headers.put("Accept", "*/*");
            headers.put("user-agent", WebUtils2.getUserAgent(MainApplication.Companion.getInstance()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return headers;
    }

    @Override
    public OkHttpClient getHttpClient(String method) {
        // The same client is returned whatever method is asked for.
        return httpClient;
    }

    @Override
    public void traceEvent(String customType, String customSubType, Map<String, Object> params) {
        UtilLog.INSTANCE.d("XMTraceProvider", "-----postLog 000 type " + customType + " subType " + customSubType);
        // The params map is attached to the log entry as an object, under customType and
        // customSubType.
        XmLogger.log(XmLogger.Builder.buildLog(customType, customSubType).putObject(params));
    }

    @Override
    public void uploadRecord(String customType, String filePath, String content) {
        // filePath fills the subtype slot of the log builder, and content becomes its body.
        XmLogger.log(XmLogger.Builder.buildLog(customType, filePath).setContent(content));
        UtilLog.INSTANCE.d("XMTraceProvider", "-----saveTraceData 111 type " + customType + " content " + content);
    }


    @Override
    public void logRecord(String customType, String filePath, String content) {
        UtilLog.INSTANCE.d("XMTraceProvider", "------saveTraceDataSync type " + customType + " content " + content);
        // Same shape as uploadRecord, but written through syncLog instead of log.
        XmLogger.syncLog(XmLogger.Builder.buildLog(customType, filePath).setContent(content));
    }

    @Override
    public int getEnvironment() {
        return 10;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isUploadEnabled() {
        return true;
    }

    @Override
    public void recordStartTime(long startTime, String id) {

    }

    @Override
    public void uploadEvent(String customType, String customSubType, String uploadUrl, UploadEvent uploadEvent) {

    }
}
