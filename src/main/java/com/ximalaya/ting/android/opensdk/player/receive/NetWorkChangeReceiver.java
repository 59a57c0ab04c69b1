/*
 * Reads the active network on each connectivity broadcast and compares it with the last state kept
 * in isMobileType. Traffic counting starts only when the device moves onto mobile data and ends
 * only when it moves off. Broadcasts that repeat the current state do nothing.
 */
package com.ximalaya.ting.android.opensdk.player.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ximalaya.ting.android.opensdk.player.statistic.TrafficStatisticManager;

/**
 * Follows the network the device is on: traffic is counted from the moment it goes on mobile
 * data until it leaves it.
 */
public class NetWorkChangeReceiver extends BroadcastReceiver {
    /** Whether the device is on mobile data, as last seen. */
    public static boolean isMobileType;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as not being on mobile data.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A mobile network that is not yet connected counts as not mobile.
        boolean mobile = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
        // Example: wifi to mobile sets the flag and starts counting; a second mobile broadcast
        // finds the flag set and does nothing; mobile to wifi clears it and ends counting.
        if (mobile && !isMobileType) {
            isMobileType = true;
            TrafficStatisticManager.getInstance().startTrafficStatistic();
        } else if (!mobile && isMobileType) {
            isMobileType = false;
            TrafficStatisticManager.getInstance().endTrafficStatistic();
        }
    }
}
