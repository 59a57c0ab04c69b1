/*
 * Covers the one-key login route. Each test prepares a phone with a SIM number, a cellular
 * connection and stored consent, then starts MainActivity and expects it to open
 * ShanYanOneKeyActivity and finish. One test presses the page's button, polls until the home
 * NavigationActivity starts, and checks the signed-in account against the passport server. The
 * other backs out and expects no login and no new activity. The servers start once for the whole
 * class, before any test.
 */
package com.ximalaya.huibenguan.android

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity
import com.ximalaya.huibenguan.android.container.navigation.NavigationActivity
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.ting.kid.domain.service.ServiceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubservers.StubServers
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * One-key carrier login from the launcher, consent given: the Shanyan sign-in page for this
 * device's number, its one-key button, the passport, home.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class OneKeyLoginTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() {
            StubServers.start()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** Consent given at an earlier start; a phone with a SIM number, online. */
    @Before
    fun consentGivenWithASimNumber() {
        // The page later shows this number masked to its first three and last four digits.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setLine1Number("13800138041")
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        // The active network is given a cellular transport, so the device is both online and on a
        // mobile network.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // The value is written on a separate thread and joined, as in the consent test, so it is
        // stored before the launcher reads it.
        thread { Store.Login.agreePolicy = true }.join()
        // No consent dialog is clicked in these tests, so the post-agreement setup is called here
        // directly.
        MainApplication.instance.initSdkAfterAgreePolicy()
    }

    /** The launcher: the sign-in page the one-key SDK opens. */
    private fun startToTheOneKeyPage(): Pair<MainActivity, Activity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val opened = shadowOf(app).nextStartedActivity
        // The consent test shows LoginActivity opening when there is no SIM number, so this check
        // fails early if the setup above did not take effect.
        assertEquals(ShanYanOneKeyActivity::class.java.name, opened.component?.className)
        assertTrue(main.isFinishing)
        // The one-key page is built from the recorded intent so that its extras reach it.
        return main to Robolectric.buildActivity(ShanYanOneKeyActivity::class.java, opened).setup().get()
    }

    @Test
    fun oneKeyLoginSignsTheSimNumberInAndGoesHome() {
        val (main, page) = startToTheOneKeyPage()
        assertEquals("138****8041", page.findViewById<TextView>(android.R.id.text1).text.toString())

        page.findViewById<View>(android.R.id.button1).performClick()

        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20)
        // peek leaves the intent queued, so the check below can still take it with
        // nextStartedActivity. Each pass sleeps 20 ms of real time for the background work and
        // advances the main looper by 20 ms, for up to 20 s.
        while (shadowOf(main).peekNextStartedActivity() == null && System.nanoTime() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        }
        assertEquals(NavigationActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
        val account = ServiceManager.getInstance().account
        assertTrue(account.isLoggedIn)
        val info = account.account.basicInfo
        assertEquals("138****8041", info.mPhone)
        // The passport server must recognise the uid and token the app stored, tying the account
        // to the server's sign-in rather than to local state alone.
        assertTrue(StubServers.PASSPORT.isSignedIn(info.uid, info.token))
        assertTrue(page.isFinishing)
    }

    @Test
    fun closingTheOneKeyPageSignsNobodyInAndOpensNothing() {
        val (main, page) = startToTheOneKeyPage()

        page.onBackPressed()
        // One idle pass runs the work that the back press posted.
        ShadowLooper.idleMainLooper()

        assertTrue(page.isFinishing)
        assertNull(shadowOf(main).nextStartedActivity)
        // The queue is checked from both the launcher and the application, and neither shows a
        // started activity.
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(ServiceManager.getInstance().account.isLoggedIn)
    }
}
