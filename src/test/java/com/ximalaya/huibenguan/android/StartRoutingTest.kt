/*
 * Tests MainActivity's start routing once consent is given. Setup stores the consent flag, starts
 * the SDKs and stores a signed-in account with a child. Each test sets the shadowed network
 * capabilities, launches MainActivity with a push URL extra, runs the looper for 600 ms, and
 * checks which screen was started.
 */
package com.ximalaya.huibenguan.android

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.ximalaya.huibenguan.android.container.navigation.NavigationActivity
import com.ximalaya.huibenguan.android.container.usercenter.LoginActivity
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.model.account.Child
import com.ximalaya.ting.kid.domain.service.ServiceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration
import kotlin.concurrent.thread

/**
 * A later start, consent given before: MainActivity routes a signed-in user home, and anyone to
 * the login page when there is no network.
 */
@RunWith(RobolectricTestRunner::class)
class StartRoutingTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signedInWithConsent() {
        // Written off the main thread the preference lands at once (from the main thread it is queued).
        thread { Store.Login.agreePolicy = true }.join()
        // Runs after the flag is stored, so the SDK start sees consent as given.
        MainApplication.instance.initSdkAfterAgreePolicy()
        val info = Account.BasicInfo().apply { uid = 10001; token = "t0"; mPhone = "138****8000" }
        ServiceManager.getInstance().accountService.setBasicInfo(info)
        ServiceManager.getInstance().accountService.setChild(Child())
    }

    /**
     * Connected means the active network's capabilities include Wi-Fi transport; disconnected
     * stores capabilities with no transport for the same network.
     */
    private fun online(connected: Boolean) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        if (connected) shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private fun start(): MainActivity {
        // The extra is what the home route must pass on, checked in the first test.
        val launch = Intent(app, MainActivity::class.java).putExtra("key_push_url", "itingkid://open")
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // Runs posted and delayed work up to 600 ms of looper time, which is where the tests
        // expect the route to be taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        return activity
    }

    @Test
    fun signedInUserGoesHomeWithTheLaunchExtras() {
        online(true)

        val activity = start()

        val next = shadowOf(activity).nextStartedActivity
        // The home route also finishes MainActivity.
        assertTrue(activity.isFinishing)
        assertEquals(NavigationActivity::class.java.name, next.component?.className)
        assertEquals("itingkid://open", next.getStringExtra("key_push_url"))
    }

    @Test
    fun withoutNetworkEvenASignedInUserGetsTheLoginPage() {
        // The account stays signed in from setup, so only the missing network decides the route.
        online(false)

        // Only the login page opens here; MainActivity itself is not closed on this path.
        assertEquals(LoginActivity::class.java.name, shadowOf(start()).nextStartedActivity.component?.className)
    }
}
