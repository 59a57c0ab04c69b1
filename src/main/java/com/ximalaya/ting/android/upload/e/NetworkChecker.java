/*
 * Reports connectivity through Android's ConnectivityManager: isNetworkAvailable answers yes or
 * no, and getNetworkType names the link as "WIFI", "2G", "3G", "4G" or an empty string.
 */
package com.ximalaya.ting.android.upload.e;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ximalaya.ting.android.upload.common.UploadUrls;

public final class NetworkChecker {

	/**
	 * 判断当前是否有可用网络，无法判断时默认可用
	 * @return boolean
	 */
    public static boolean isNetworkAvailable() {
    	Context context = ContextHolder.getContext();
        if(context == null){
            return true;//没有context对象的话，默认网络有效
        }
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Starts true, so both a missing service and an exception from the lookup count as
        // connected; only no active network or a disconnected one gives false.
        boolean isNetWorkConnected = true;
        try {
            NetworkInfo activeNetInfo = conn.getActiveNetworkInfo();

            if (activeNetInfo == null || !activeNetInfo.isConnected()) {
                isNetWorkConnected = false;
            }
        }
		catch (Exception ignored) {}
		return isNetWorkConnected;
	}

	public static String getNetworkType(Context context) {
		String netType = "";
		if (context == null) {
			// throw null raises a NullPointerException, so a missing context fails loudly only
			// when UploadUrls.useTestHost is set and returns "" otherwise.
			if (UploadUrls.useTestHost)
				throw null;
			return netType;
		}
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn == null) {
			return netType;
		}
		try {
			NetworkInfo networkInfo = conn.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				netType = "WIFI";
			} else {
				// Reached both on a non-WiFi connection and with no active network, so the mobile
				// radio type is reported even when offline; a null TelephonyManager throws into
				// the catch below and leaves "".
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				switch (telephonyManager.getNetworkType()) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					netType = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_UMTS:
					netType = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					netType = "4G";
					break;
				// Unknown and unlisted radio types leave netType empty.
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				default:
					break;
				}
			}
		} catch (Exception e) {
		}
		return netType;
	}

}
