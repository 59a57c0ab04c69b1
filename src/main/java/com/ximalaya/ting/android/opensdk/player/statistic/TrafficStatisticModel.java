/*
 * Accumulates this app's traffic over repeated measuring windows. startStatistics snapshots the
 * per-uid TrafficStats counters, and endStatistics adds the difference to mobileRxBytes and
 * mobileTxBytes, so several windows add up. refreshTrafficStatistics logs the totals, then opens a
 * new one-hour period with zeroed totals and fresh baselines.
 */
package com.ximalaya.ting.android.opensdk.player.statistic;

import android.content.Context;
import android.net.TrafficStats;

import com.ximalaya.ting.android.xmutil.Logger;

/**
 * 统计流量使用量
 */

public class TrafficStatisticModel {

    private static final String TAG = "TrafficStatisticModel";

    public long startTime;
    public long endTime;
    public long mobileRxBytes;
    public long mobileTxBytes;
    private long startMobileRxBytes;
    private long startMobileTxBytes;

    private int uid;
    private Context context;

    protected TrafficStatisticModel(Context context, int uid) {
        this.context = context;
        this.uid = uid;
    }

    /**
     * 累加流量统计
     *
     * @param mobileRxBytes
     */
    public void addMobileRxBytes(long mobileRxBytes) {
        this.mobileRxBytes += mobileRxBytes;
    }

    /**
     * 累加流量统计
     *
     * @param mobileTxBytes
     */
    public void addMobileTxBytes(long mobileTxBytes) {
        this.mobileTxBytes += mobileTxBytes;
    }

    /**
     * 重置统计数据
     */
    public void refreshTrafficStatistics() {
        //数据上报
        sendTrafficStatistics();
        //重置
        startTime = System.currentTimeMillis();
        // Set one hour past the start: 60 × 60 × 1000 = 3,600,000 ms.
        endTime = System.currentTimeMillis() + (60 * 60 * 1000);
        mobileRxBytes = 0;
        mobileTxBytes = 0;
        startMobileRxBytes = TrafficStats.getUidRxBytes(uid);
        startMobileTxBytes = TrafficStats.getUidTxBytes(uid);
    }
    public void startStatistics(){
        startMobileRxBytes = TrafficStats.getUidRxBytes(uid);
        startMobileTxBytes = TrafficStats.getUidTxBytes(uid);
    }
    /**
     * Example: a baseline of 500,000 and a current count of 530,000 add 30,000. Without an earlier
     * startStatistics or refresh, the baseline is 0, so the whole counter is added.
     */
    public void endStatistics(){
        //累加流量统计
        addMobileRxBytes(TrafficStats.getUidRxBytes(uid) - startMobileRxBytes);
        addMobileTxBytes(TrafficStats.getUidTxBytes(uid) - startMobileTxBytes);
    }
    /**
     * 输出流量统计日志
     */
    public void sendTrafficStatistics() {
        Logger.i(TAG, "send mobile bytes " + (mobileTxBytes));
        Logger.i(TAG, "rec mobile bytes " + (mobileRxBytes));
    }

}
