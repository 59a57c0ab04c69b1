/*
 * Keeps per-request byte counts in memory until FlowMonitorManager drains them, both as URL
 * entries and as WiFi and mobile totals. recordUrlFlow drops empty requests, requests
 * NetworkUtil.isTestEnvironment flags, and requests made without a network. It then merges small
 * requests by address plus path and records each large one under its host. cacheSize estimates the
 * pending payload from each new entry's key length, and the manager compares it with its save and
 * upload thresholds. drainFlowData copies everything out and zeroes the state.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkflowmonitor;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmnetmonitor.core.NetworkStatusManager;
import com.ximalaya.ting.android.xmnetmonitor.core.NetworkUtil;
import com.ximalaya.ting.android.xmutil.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * 收集每一个URL的流量
 */
public class UrlFlowCollector {

    private static final String TAG = "UseHttpEventListenerApi";

    private boolean started;
    private Context context;
    /**
     * Set by the listener on every status change, and re-read from NetworkStatusManager when it is
     * notnet at record time.
     */
    private String netType;

    /**
     * Received plus sent bytes since the last drain; zero makes getFlowData return null.
     */
    private long totalCost;
    /**
     * WiFi下发流量
     */
    private long wifiReceive;

    /**
     * 移动网络下发流量
     */
    private long mobileReceive;

    /**
     * WiFi上行流量
     */
    private long wifiSend;
    /**
     * 移动网络上行流量
     */
    private long mobileSend;

    /**
     * Sum of key byte lengths of entries added since the last drain; merged requests add nothing.
     */
    private long cacheSize;
    /**
     * 合并阈值 默认merge1M
     */
    private int urlMergeThreshold = 1;

    private final List<FlowData.FlowUrlFlowData> flowUrls = new ArrayList<FlowData.FlowUrlFlowData>();


    private UrlFlowCollector() {
    }

    public static UrlFlowCollector getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 当前的流量数据
     */
    public FlowData getFlowData() {
        if (totalCost == 0) {
            return null;
        }
        return drainFlowData();
    }


    /**
     * Values below 1 are ignored, keeping the earlier threshold.
     */
    public void setUrlMergeThreshold(int value) {
        if (value >= 1) {
            urlMergeThreshold = value;
        }
    }

    public void start(Context ctx) {
        if (ctx == null) {
            return;
        }
        if (started) {
            return;
        }
        context = ctx;
        started = true;
        netType = NetworkStatusManager.getNetworkState(ctx);
        NetworkStatusManager.getInstance().addListener(netTypeListener);
    }

    private NetworkStatusManager.StatusListener netTypeListener = new NetworkStatusManager.StatusListener() {
        @Override
        public void onStatusChanged(String value) {
            netType = value;
        }
    };

    public void stop() {
        if (!started) {
            return;
        }
        NetworkStatusManager.getInstance().removeListener(netTypeListener);
        started = false;
    }

    /**
     * Returns a copy of the list and the totals, then clears the list and zeroes every counter, so
     * each byte is reported once. Unlike getFlowData, it returns an object even when nothing was
     * recorded.
     */
    public synchronized FlowData drainFlowData() {
        FlowData data = new FlowData();
        data.totalCost = totalCost;
        data.totalReceiveCost = new FlowData.FlowCostWithNetType();
        data.totalReceiveCost.mobile = mobileReceive;
        data.totalReceiveCost.wifi = wifiReceive;

        data.totalSendCost = new FlowData.FlowCostWithNetType();
        data.totalSendCost.mobile = mobileSend;
        data.totalSendCost.wifi = wifiSend;

        data.data = new ArrayList<FlowData.FlowUrlFlowData>(flowUrls);
        flowUrls.clear();

        totalCost = 0;
        mobileReceive = 0;
        wifiReceive = 0;

        mobileSend = 0;
        wifiSend = 0;
        cacheSize = 0;

        return data;
    }

    /**
     * 记录单个请求的流量，流量小于合并阈值时按地址和路径合并
     */
    synchronized void recordUrlFlow(String urlValue, String hostPath, String pathValue, long receiveData, long sendData, boolean isFromNetwork) {
        Logger2.info(TAG, urlValue + "  " + hostPath + "  " + pathValue + " " + receiveData + "  " + sendData + "  " + started);
        if (!started) {
            return;
        }
        if (TextUtils.isEmpty(hostPath)) {
            return;
        }
        if (receiveData == 0 && sendData == 0) {
            return;
        }

        if (TextUtils.isEmpty(urlValue) || NetworkUtil.isTestEnvironment(urlValue)) {
            return;
        }

        // A notnet value may be out of date, so the current state is read once more before the
        // request is dropped.
        if ("notnet".equals(netType)) {
            netType = NetworkStatusManager.getNetworkState(context);
        }

        if (TextUtils.isEmpty(netType) || "notnet".equals(netType)) {
            Logger2.info(TAG, "netType in valid " + hostPath);
            return;
        }

        totalCost += receiveData;
        totalCost += sendData;

        // Bytes on any other network type count in totalCost but in neither the WiFi nor the
        // mobile total.
        if ("mobile".equals(netType)) {
            mobileReceive += receiveData;
            mobileSend += sendData;
        } else if ("wifi".equals(netType)) {
            wifiReceive += receiveData;
            wifiSend += sendData;
        }
        // Example with threshold 1, which is 1 048 576 bytes: a 2000-byte request to host h with
        // path p gets the key url/p and may merge; a 2 MB request gets the key h and its own
        // entry.
        boolean isLessThan1M = false;
        // 小于合并阈值(MB)时按地址和路径合并
        if ((receiveData + sendData) < 1 * 1024 * 1024 * urlMergeThreshold) {
            isLessThan1M = true;
            urlValue = urlValue + "/" + pathValue;
        } else {
            urlValue = hostPath;
        }


        if (TextUtils.isEmpty(urlValue)) {
            Logger2.info(TAG, "flowUrl is null " + hostPath);
            return;
        }
        if (!TextUtils.isEmpty(urlValue)) {
            Logger2.info(TAG, "valid url " + urlValue);
        }

        FlowData.FlowUrlFlowData data = new FlowData.FlowUrlFlowData();
        if (isLessThan1M) {
            // 合并
            boolean isMerge = false;
            for (FlowData.FlowUrlFlowData urlFlowData : flowUrls) {
                // Matching needs both the same key and the same netType; the first entry's
                // requestType is kept.
                if (urlValue.equals(urlFlowData.url) && urlFlowData.netType.equals(netType)) {
                    urlFlowData.receiveCost += receiveData;
                    urlFlowData.sendCost += sendData;
                    isMerge = true;
                    break;
                }
            }
            if (!isMerge) {
                // Key length in the platform's default charset stands in for the entry's size.
                cacheSize += urlValue.getBytes().length;
                data.url = urlValue;
                if (isFromNetwork) {
                    data.requestType = 1;
                } else {
                    data.requestType = 0;
                }
                data.receiveCost = receiveData;
                data.sendCost = sendData;
                data.netType = netType;
                flowUrls.add(data);
            }

        } else {
            // Large requests are never merged, so each one adds its own entry under its host.
            cacheSize += urlValue.getBytes().length;
            data.url = urlValue;
            data.receiveCost = receiveData;
            data.sendCost = sendData;
            data.netType = netType;
            if (isFromNetwork) {
                data.requestType = 1;
            } else {
                data.requestType = 0;
            }
            flowUrls.add(data);
        }


    }

    long getCacheSize() {
        return cacheSize;
    }

    /**
     * Same holder idiom as the other singletons in this package.
     */
    private static class InstanceHolder {
        private static UrlFlowCollector instance = new UrlFlowCollector();
    }
}
