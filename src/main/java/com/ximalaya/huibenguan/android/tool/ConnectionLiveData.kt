/*
 * Publishes whether the device has network connectivity as LiveData, and watches the network only
 * while it has active observers. On activation it first posts the state of the active network. It
 * then registers a callback that posts true from onAvailable and false from onLost. On N and above
 * the callback follows the default network; on earlier supported levels it follows a request for
 * cellular or Wi-Fi transport. The callback is kept in a field so onInactive can unregister it,
 * and every update goes through postValue, so it can be sent from the callback's thread.
 */
package com.ximalaya.huibenguan.android.tool

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.lifecycle.LiveData
import com.talreto.common.android.lib.util.UtilLog

class ConnectionLiveData(private val context: Context) : LiveData<Boolean>() {

    /**
     * Holds the callback made by the latest createNetworkCallback call; each call replaces it, and
     * onInactive unregisters whatever it holds.
     */
    private var connectivityManagerCallback: ConnectivityManager.NetworkCallback? = null

    private val connectivityManager: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override fun onActive() {
        super.onActive()
        // Posting the current state first means observers get a value even if no network event
        // follows.
        refreshConnectionState()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(createNetworkCallback())
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            registerLegacyCallback()
        }
    }

    override fun onInactive() {
        super.onInactive()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && connectivityManagerCallback != null) {
            connectivityManager.unregisterNetworkCallback(connectivityManagerCallback!!)
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun registerLegacyCallback() {
        val networkRequestBuilder = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)

        connectivityManager.registerNetworkCallback(networkRequestBuilder.build(), createNetworkCallback())
    }

    private fun createNetworkCallback(): ConnectivityManager.NetworkCallback {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            connectivityManagerCallback =  object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network?) {
                    UtilLog.d("ConnectionLiveData", "-------onAvailable $network ")
                    postConnected(true)
                }

                override fun onLost(network: Network?) {
                    UtilLog.d("ConnectionLiveData", "-------onLost $network")
                    postConnected(false)
                }
            }
            return connectivityManagerCallback!!
        }

        // Both callers check the same or a higher API level before calling, so they never reach
        // this line.
        throw IllegalAccessError("Should not happened")
    }

    private fun postConnected(isConnected: Boolean) {
        postValue(isConnected)
    }

    private fun refreshConnectionState() {
        // A null active network counts as disconnected through the elvis branch; run returns Unit
        // for a non-null network, so the elvis branch does not also fire.
        connectivityManager.activeNetworkInfo?.run {
            postConnected(this.isConnected)
        } ?: postConnected(false)
    }

    companion object
}
