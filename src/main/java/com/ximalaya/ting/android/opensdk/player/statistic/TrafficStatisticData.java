/*
 * Plain public holder of timestamps and mobile byte counters; it computes nothing, so whoever
 * fills it also sets the totals.
 */
package com.ximalaya.ting.android.opensdk.player.statistic;

/** Bytes this app moved over mobile data between a start and an end time. */
public class TrafficStatisticData {
    public long startTime;
    public long endTime;
    public long startMobileRxBytes;
    public long startMobileTxBytes;
    public long endMobileRxBytes;
    public long endMobileTxBytes;
    public long totalMobileRxBytes;
    public long totalMobileTxBytes;
}
