/*
 * Answers whether the device has an active network, and whether that network is Wi-Fi. Below
 * Android M it uses NetworkInfo; from M on it checks the active network's transport capabilities.
 */
package com.ximalaya.huibenguan.android.tool

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.talreto.common.android.lib.util.UtilLog

object NetworkUtil {

/**
 * 判断网络是否已连接（WiFi、蜂窝网络或以太网）
 */
@JvmStatic
fun isNetworkConnected(context: Context): Boolean {
    try {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val net = cm.activeNetworkInfo
            return net != null && net.isConnected
        } else {
            val networkCapabilities = cm.getNetworkCapabilities(cm.activeNetwork)
            networkCapabilities?.let {
                // Only Wi-Fi, cellular and Ethernet transports count; an active network with
                // another transport, or with null capabilities, yields false. Having a transport
                // does not mean internet access was verified.
                return it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            }
            return false
        }
    } catch (exception: Exception) {
        // Any failure, such as a SecurityException from the connectivity service, is logged and
        // falls through to false.
        UtilLog.d("NetworkUtil", "获取网络状态失败：原因：${exception.message}")
    }
    return false
}
/**
 * 判断是否是wifi连接
 */
@JvmStatic
fun isWifiConnected(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
    if (connectivityManager is ConnectivityManager && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        val net = connectivityManager.activeNetworkInfo
        return net != null && net.isConnected && net.type == ConnectivityManager.TYPE_WIFI
    }
    // A null or non-ConnectivityManager service, on any API level, ends here with null
    // capabilities and returns false.
    val netCapabilities = if (connectivityManager is ConnectivityManager) {
        connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
    } else {
        null
    }
    return netCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
}
}
