/*
 * Measures the whole app's network bytes through the per-UID TrafficStats counters and splits them
 * between WiFi and mobile. start snapshots the counters and subscribes to network changes. Each
 * change away from mobile or WiFi credits the bytes moved since the last snapshot to the network
 * just left. pollFlowData credits the current network, returns the totals and zeroes them, so each
 * poll reports only bytes since the previous one.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkflowmonitor;

import android.content.Context;
import android.net.TrafficStats;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmnetmonitor.core.NetworkStatusManager;

public class TrafficMonitor {
    /**
     * Falls back to 0 when the application info cannot be read.
     */
    private int uid;
    /**
     * Counter values at the last accumulation. Each delta is measured from them, and reset leaves
     * them alone, so bytes are never counted twice.
     */
    private long lastRxBytes;
    private long lastTxBytes;
    /**
     * Received plus sent bytes since the last reset; public so FlowMonitorManager can log it.
     */
    public long systemCost;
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
     * Network the pending delta belongs to; only mobile and wifi lead to accumulation.
     */
    private String netType;

    private boolean started;

    private TrafficMonitor() {
    }


    public void start(Context context) {
        if (context == null) {
            return;
        }
        if (started) {
            return;
        }
        started = true;
        uid = getUid(context);
        lastRxBytes = TrafficStats.getUidRxBytes(uid);
        lastTxBytes = TrafficStats.getUidTxBytes(uid);
        netType = NetworkStatusManager.getNetworkState(context);
        NetworkStatusManager.getInstance().addListener(netTypeListener);
    }

    public void stop() {
        if (!started) {
            return;
        }
        NetworkStatusManager.getInstance().removeListener(netTypeListener);
        started = false;
    }

    /**
     * 系统的流量统计
     */
    public static TrafficMonitor getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns null when no bytes moved since the last poll. Example: 300 received and 100 sent on
     * WiFi give totalCost 400, with WiFi receive 300 and send 100; afterwards all totals are zero.
     */
    public synchronized FlowData pollFlowData() {
        if ("mobile".equals(netType)) {
            accumulateMobileTraffic();
        } else if ("wifi".equals(netType)) {
            accumulateWifiTraffic();
        }
        if (systemCost == 0) {
            reset();
            return null;
        }
        FlowData data = buildFlowData();
        reset();
        return data;
    }

    public synchronized FlowData buildFlowData() {
        FlowData data = new FlowData();
        data.totalReceiveCost = new FlowData.FlowCostWithNetType();
        data.totalReceiveCost.wifi = wifiReceive;
        data.totalReceiveCost.mobile = mobileReceive;

        data.totalSendCost = new FlowData.FlowCostWithNetType();
        data.totalSendCost.wifi = wifiSend;
        data.totalSendCost.mobile = mobileSend;

        data.totalCost = systemCost;
        return data;
    }

    /**
     * Credits the delta since the last snapshot to mobile and advances the snapshot; the WiFi
     * variant below does the same for WiFi.
     */
    private synchronized void accumulateMobileTraffic() {
        long currentRxBytes = TrafficStats.getUidRxBytes(uid);
        long currentTxBytes = TrafficStats.getUidTxBytes(uid);
        systemCost += currentRxBytes - lastRxBytes;
        systemCost += currentTxBytes - lastTxBytes;

        mobileReceive += currentRxBytes - lastRxBytes;
        mobileSend += currentTxBytes - lastTxBytes;

        lastRxBytes = currentRxBytes;
        lastTxBytes = currentTxBytes;
    }

    private synchronized void accumulateWifiTraffic() {
        long currentRxBytes = TrafficStats.getUidRxBytes(uid);
        long currentTxBytes = TrafficStats.getUidTxBytes(uid);
        systemCost += currentRxBytes - lastRxBytes;
        systemCost += currentTxBytes - lastTxBytes;

        wifiReceive += currentRxBytes - lastRxBytes;
        wifiSend += currentTxBytes - lastTxBytes;

        lastRxBytes = currentRxBytes;
        lastTxBytes = currentTxBytes;
    }

    public synchronized void reset() {
        systemCost = 0;
        wifiReceive = 0;
        wifiSend = 0;
        mobileReceive = 0;
        mobileSend = 0;
    }

    /**
     * Accumulation runs before netType changes, so the elapsed bytes go to the network being left.
     * If netType was empty when start read it, this listener never updates it.
     */
    private NetworkStatusManager.StatusListener netTypeListener = new NetworkStatusManager.StatusListener() {
        @Override
        public void onStatusChanged(String value) {
            if (TextUtils.isEmpty(value)) {
                return;
            }
            if (!TextUtils.isEmpty(netType)) {
                if ("mobile".equals(netType) && !"mobile".equals(value)) {
                    accumulateMobileTraffic();
                } else if ("wifi".equals(netType) && !"wifi".equals(value)) {
                    accumulateWifiTraffic();
                }
                netType = value;
            }
        }
    };

    /**
     * Returns the app's own UID, whose counters TrafficStats reports.
     */
    private int getUid(Context context) {
        int uid = 0;
        try {
            uid = context.getApplicationInfo().uid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uid;
    }

    private static class InstanceHolder {
        private static TrafficMonitor instance = new TrafficMonitor();
    }

}
