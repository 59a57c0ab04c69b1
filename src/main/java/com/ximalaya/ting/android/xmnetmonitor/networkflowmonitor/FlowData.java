/*
 * A public-field data holder with no logic; each nested class splits byte counts, either by
 * network type or by url.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkflowmonitor;

import java.util.List;

/**
 * Traffic of one period: totals sent and received per network type, and per url; byte counts.
 */
public class FlowData {
    public FlowCostWithNetType totalSendCost;
    public FlowCostWithNetType totalReceiveCost;
    public long totalCost;
    public List<FlowUrlFlowData> data;

    /**
     * Byte totals split by whether the traffic went over wifi or mobile.
     */
    public static class FlowCostWithNetType {
        public long wifi;
        public long mobile;
    }

    public static class FlowUrlFlowData {
        public String url;
        public String netType;
        /** 1 when the bytes came from the network, 0 when from a cache. */
        public int requestType;
        public long sendCost;
        public long receiveCost;
    }
}
