/*
 * Opens parent-centre screens under Robolectric, each from an explicit intent. The centre itself
 * comes from SchemaController's handling of the home page link; the policy, logout, no-network and
 * library screens are built straight from their intents. The @Before hook gives consent and starts
 * the services first. Results are read through nextStarted and tap, which return the intent a
 * screen started, or from views after idling the main looper. The no-network test changes
 * ConnectivityManager's shadow state between two retry taps, so the order of those steps matters.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.ximalaya.huibenguan.android.MainActivity
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.container.logout.LogoutActivity
import com.ximalaya.huibenguan.android.container.logout.LogoutWebFragment
import com.ximalaya.huibenguan.android.container.navigation.library.LibraryFragment
import com.ximalaya.huibenguan.android.container.navigation.mine.UserInfoActivity
import com.ximalaya.huibenguan.android.container.navigation.setting.SettingActivity
import com.ximalaya.huibenguan.android.container.usercenter.NoNetworkActivity
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.model.info.UserInfo
import com.ximalaya.huibenguan.android.nextStarted
import com.ximalaya.huibenguan.android.schema.SchemaController
import com.ximalaya.huibenguan.android.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import kotlin.concurrent.thread

/**
 * The parents' centre as the home page's link opens it, and the screens no route opens, each by
 * the intent its manifest entry takes (the library tab, a fragment nothing hosts, in a plain host).
 */
@RunWith(RobolectricTestRunner::class)
class ParentCenterScreensTest {

    /** The screens run after consent, once the app has started its services. */
    @Before
    fun consented() {
        // join() makes the flag's write finish before initSdkAfterAgreePolicy runs.
        thread { Store.Login.agreePolicy = true }.join()
        MainApplication.instance.initSdkAfterAgreePolicy()
    }

    @Test
    fun parentCentreShowsTheChildAndLeadsToProfileAndSettings() {
        // Seeded before the centre is built; the nickname "小读者" must then appear in avatarRightTV.
        StoreManager.userInfo().value =
            UserInfo(7L, "2020-03-15", "小读者", "boy", null, null, null, "13800000000", null, null, null, null)
        // A bare AppCompatActivity serves as the context the link is handled from.
        val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The home page's link, past the child lock (its own test covers the lock).
        SchemaController().handleAction(false, home, "qimiaohuiben://wireless/parentsCenter?closeChildLock=1")
        // nextStarted returns the intent the link started from home; the !! fails the test if
        // nothing was started.
        val intent = nextStarted(home)!!
        assertEquals(ParentCenterActivity::class.java.name, intent.component!!.className)

        // The centre is built from that same intent, so any extras the link set reach it.
        val centre = Robolectric.buildActivity(ParentCenterActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        assertEquals("小读者", centre.findViewById<TextView>(R.id.avatarRightTV).text.toString())
        // tap returns the intent each tap started; the avatar card must open the profile and
        // basicSetting must open the settings.
        assertEquals(UserInfoActivity::class.java.name, tap(centre, R.id.avatarCardView)!!.component!!.className)
        assertEquals(SettingActivity::class.java.name, tap(centre, R.id.basicSetting)!!.component!!.className)
    }

    @Test
    fun screensNoRouteOpensOpenByTheirIntents() {
        val app = RuntimeEnvironment.getApplication()
        val policies = Robolectric.buildActivity(PolicyCenterActivity::class.java,
            Intent(app, PolicyCenterActivity::class.java)).setup().get()
        ShadowLooper.idleMainLooper()
        // The policy centre is only checked for a click listener on its privacy row.
        assertTrue(policies.findViewById<View>(R.id.policyAboutPrivacy).hasOnClickListeners())

        val logout = Robolectric.buildActivity(LogoutActivity::class.java,
            Intent(app, LogoutActivity::class.java).putExtra("TITLE", "注销")).setup().get()
        ShadowLooper.idleMainLooper()
        val page = logout.supportFragmentManager.fragments.filterIsInstance<LogoutWebFragment>().single()
        assertTrue(page.webView.url!!.contains("account-cancellation"))
    }

    @Test
    fun noNetworkPageClosesOnRetryOnlyOnceConnected() {
        val app = RuntimeEnvironment.getApplication()
        // The app runs from its launcher first; a screen created before it is sent back there.
        Robolectric.buildActivity(MainActivity::class.java).create()
        val page = Robolectric.buildActivity(NoNetworkActivity::class.java,
            Intent(app, NoNetworkActivity::class.java)).setup().get()
        ShadowLooper.idleMainLooper()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // With no active network, a retry must leave the page open.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        page.findViewById<View>(R.id.retryBtn).performClick()
        assertFalse(page.isFinishing)

        // Connected wifi is reported both as the legacy NetworkInfo and as WIFI transport in the
        // capabilities of activeNetwork.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        page.findViewById<View>(R.id.retryBtn).performClick()
        // isFinishing turning true means the second retry closed the page.
        assertTrue(page.isFinishing)
    }

    @Test
    fun libraryTabShowsItsViewModelsText() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // A plain FragmentActivity hosts LibraryFragment. commitNow attaches it synchronously, so
        // its text can be read without idling the looper.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, LibraryFragment()).commitNow()
        assertEquals("This is home Fragment", host.findViewById<TextView>(R.id.text_home).text.toString())
    }
}
