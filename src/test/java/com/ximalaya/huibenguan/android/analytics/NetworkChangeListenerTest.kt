/*
 * Checks that NetworkChangeListener, given a Wi-Fi network, posts a message with what 2 to the
 * handler it was built with. The main looper is never run, so the message is still queued when
 * hasMessages looks.
 */
package com.ximalaya.huibenguan.android.analytics

import android.os.Handler
import android.os.Looper
import com.ximalaya.ting.kid.baseutils.network.Network
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkChangeListenerTest {

    @Test
    fun aUsableNetworkPostsMessageTwoToTheListenersHandler() {
        val handler = Handler(Looper.getMainLooper())
        NetworkChangeListener(handler).onNetworkChanged(Network(Network.Type.WIFI))
        assertTrue(handler.hasMessages(2))
    }
}
