/*
 * Synchronized static helpers that pass IDC switching to DnsCacheManager and time how long no IDC
 * has been available. noIdcStringTime starts or checks the timer and getIdcStringTime clears it.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.os.SystemClock;

import com.sina.util.dnscache.DnsCacheManager;

class IdcManager {
    /**
     * Measured with elapsedRealtime; 0 means no timer is running.
     */
    private static long sLastNoIdcTime = 0; // 没有IDC的开始时间
     synchronized static void idcSwitch(String host) {
        DnsCacheManager.getInstance().switchIdc(host);
    }

    synchronized static void noIdcStringTime() {
        if (sLastNoIdcTime != 0) {
            long noIdcTime = SystemClock.elapsedRealtime() - sLastNoIdcTime;
            boolean isFind = DnsCacheManager.getInstance().checkNoIdcTimeout(noIdcTime);
            if (isFind) {
                // Restarting here makes the next check measure from this timeout rather than from
                // the first miss.
                sLastNoIdcTime = SystemClock.elapsedRealtime();
            }
        } else {
            sLastNoIdcTime = SystemClock.elapsedRealtime();
        }
    }

     synchronized static void getIdcStringTime() {
        sLastNoIdcTime = 0;
    }
}
