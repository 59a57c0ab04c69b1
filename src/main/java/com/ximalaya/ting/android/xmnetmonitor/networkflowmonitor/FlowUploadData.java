/*
 * Report payload for one flow window, serialized to JSON with Gson and always fully sampled.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkflowmonitor;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.model.UploadPayload;

/**
 * 流量上报体
 */
public class FlowUploadData extends UploadPayload {
    /**
     * Whole-app totals from TrafficMonitor, set only in the main process.
     */
    public FlowData system;
    public FlowData statistics;
    /**
     * 上传开始时间
     */
    public long timeStart;
    /**
     * 上传结束时间
     */
    public long timeEnd;

    @Override
    public String serialize() {
        return new Gson().toJson(this);
    }

    @Override
    public boolean fullSampling() {
        return true;
    }
}
