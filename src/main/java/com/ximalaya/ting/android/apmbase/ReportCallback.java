/*
 * Contract that receives a report's request path, method, query and payload to send.
 */
package com.ximalaya.ting.android.apmbase;

import com.ximalaya.ting.android.apmbase.model.UploadPayload;

public interface ReportCallback {

    /**
     * 发送上报的数据
     */
    void report(String path,String method,String query,UploadPayload payload);
}
