/*
 * A NativeResponse subtype used as a marker. BaseJsSdkProvider uploads it like any first response
 * but never forwards it to the page callback. statisticsDoActionFinish sends a code-0 "success"
 * marker through a callback.
 */
package com.ximalaya.ting.android.hybridview.provider;

import com.ximalaya.ting.android.hybridview.NativeResponse;

public class StatisticsResponse extends NativeResponse {
    public StatisticsResponse(long code, String message) {
        super(code, message);
    }

    public StatisticsResponse(long code, String message, Object data) {
        super(code, message, data);
    }

    public StatisticsResponse(long code, String message, Object data, int showStatus) {
        super(code, message, data, showStatus);
    }

    /**
     * 探针上报
     */
    public static void statisticsDoActionFinish(BaseJsSdkAction.AsyncCallback callback) {
        // Through a BaseJsSdkProvider wrapper, this marker counts as the first response for
        // reporting, so a real response sent afterwards reaches JS but is not uploaded.
        callback.callback(StatisticsResponse.stat());
    }

    /**
     * 当前 NativeResponse 是否是 StatisticsResponse
     */
    public static boolean isStatisticsResponse(NativeResponse nativeResponse) {
        // False for null, since instanceof never matches null.
        return nativeResponse instanceof StatisticsResponse;
    }

    public static StatisticsResponse stat() {
        return new StatisticsResponse(0L, "success");
    }
}
