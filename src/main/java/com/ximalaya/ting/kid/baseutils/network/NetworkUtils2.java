/*
 * Reads the active network from ConnectivityManager and the SIM operator from TelephonyManager,
 * and maps each to the small int codes callers compare against.
 */
package com.ximalaya.ting.kid.baseutils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network type and mobile carrier codes: type 0 mobile, 1 wifi, -1 none; carrier 0 China Mobile,
 * 1 China Unicom, 2 China Telecom, -1 other.
 */
public final class NetworkUtils2 {

    private NetworkUtils2() {
    }

    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing service, no active network, or a network that is not connected all give -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Connection types other than wifi and mobile, such as ethernet, also give -1.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 0 : -1;
    }

    public static int getOperatorType(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator returns the SIM's mobile country code followed by its network code as a
        // single string.
        String operator = manager == null ? null : manager.getSimOperator();
        if (operator == null) {
            return -1;
        }
        // Any code outside the listed ones, and a null operator earlier, map to -1.
        switch (operator) {
            case "46000":
            case "46002":
            case "46007":
                return 0;
            case "46001":
            case "46006":
                return 1;
            case "46003":
            case "46005":
            case "46011":
                return 2;
            default:
                return -1;
        }
    }
}
