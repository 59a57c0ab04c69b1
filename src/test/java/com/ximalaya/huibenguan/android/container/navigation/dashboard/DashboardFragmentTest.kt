/*
 * Hosts DashboardFragment in a bare FragmentActivity with consent given and the SDKs set up. It
 * signs a phone number in at the passport and runs the main looper until the StubServers answers
 * land. Tests read titles, the account figure and which layouts show, then tap the course entry
 * and check the next started activity or the latest toast. The expired-token and no-network cases
 * expect nothing to open, and the signed-out case shows the network error view. The last test
 * needs no fragment: it sets the installed version and asks the update helper whether to offer the
 * config centre's newest release.
 */
package com.ximalaya.huibenguan.android.container.navigation.dashboard

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.container.navigation.dashboard.course.CourseActivity
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.signInAtPassport
import com.ximalaya.ting.android.configurecenter.ConfigureCenterImpl
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.service.ServiceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubservers.StubServers
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * The old dashboard, hosted as a fragment is hosted, loading through the API server stand-in:
 * home info, the free course's config, its order and the status poll that opens the course guide.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class DashboardFragmentTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() {
            // Started once for the class, before any dashboard loads.
            StubServers.start()
        }
    }

    @Before
    fun consentGiven() {
        // Written off the main thread and joined, so the flag is set when initSdkAfterAgreePolicy
        // runs.
        thread { Store.Login.agreePolicy = true }.join()
        MainApplication.instance.initSdkAfterAgreePolicy()
    }

    private fun openDashboard(): Pair<FragmentActivity, DashboardFragment> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = DashboardFragment()
        // commitNow attaches the fragment before returning, so its views exist for the checks that
        // follow.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // the app's start screen, which the application opens ahead of any other first activity
        while (shadowOf(activity).nextStartedActivity != null) continue
        return activity to fragment
    }

    /** Runs the main looper, where the answers are delivered, until done or 20 s have passed. */
    private fun awaitUntil(done: () -> Boolean): Boolean {
        // Bounded by real time. Each pass sleeps 20 ms for network threads and then advances the
        // main looper 20 ms.
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20)
        while (!done() && System.nanoTime() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        }
        // Checked again after the loop, so a condition met at the deadline still counts.
        return done()
    }

    private fun FragmentActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun FragmentActivity.tapCourseEntry() {
        Thread.sleep(450)
        findViewById<View>(R.id.dashboardGetCourseNow).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun signedInTheDashboardShowsTheFreeCourseAndItsOrderOpensTheGuide() {
        // Each test signs in a different number, so accounts from one test do not carry into
        // another.
        val user = signInAtPassport("13800138021")
        val (activity, fragment) = openDashboard()

        assertTrue(awaitUntil { activity.text(R.id.newUserCourseTitleTv) == "Picture books, first lesson" })
        assertTrue(awaitUntil { fragment.viewModel.homePageInfo().value != null })
        assertEquals("Seven days of stories", activity.text(R.id.newUserCourseSubTitleTv))
        assertEquals("1024", activity.text(R.id.user_account_tv))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.dashboardSwipeRefresh).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.dashboard_network_error).visibility)
        // no class yet: the free course's layout is the one shown
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.no_course_layout).visibility)
        // Waits until the stored user matches the signed-in uid before the tap.
        assertTrue(awaitUntil { StoreManager.userInfo().value?.uid == user.uid })

        activity.tapCourseEntry()
        assertTrue(awaitUntil { shadowOf(activity).peekNextStartedActivity() != null })
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CourseActivity::class.java.name, started.component!!.className)
        assertEquals("https://m.test.ximalaya.com/course/guide?albumID=1001&source=dashboard", started.getStringExtra("URL"))
    }

    @Test
    fun anOrderTheServerRefusesShowsTheErrorToastAndOpensNothing() {
        val user = signInAtPassport("13800138022")
        val (activity, _) = openDashboard()
        assertTrue(awaitUntil { activity.text(R.id.newUserCourseTitleTv).isNotEmpty() })
        // the session ends on the server's side while the dashboard is open
        thread {
            // Keeps the uid but sets token "expired". The test expects the server to refuse the
            // order made with it.
            ServiceManager.getInstance().accountService.setBasicInfo(
                Account.BasicInfo().apply { uid = user.uid; token = "expired" })
        }.join()

        activity.tapCourseEntry()
        assertTrue(awaitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.dashboard_course_apply_error) })
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun withoutNetworkATapOnlyTellsSo() {
        signInAtPassport("13800138023")
        val (activity, _) = openDashboard()
        assertTrue(awaitUntil { activity.text(R.id.newUserCourseTitleTv).isNotEmpty() })
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network info, the tap should meet a no-network state.
        shadowOf(connectivity).setActiveNetworkInfo(null)

        activity.tapCourseEntry()
        assertEquals(activity.getString(R.string.no_network_toast_tips), ShadowToast.getTextOfLatestToast())
        // The toast is read right after the tap, then 10 s of looper time passes to show no
        // delayed navigation follows.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun signedOutTheDashboardShowsTheNetworkErrorView() {
        // No one signs in here.
        val (activity, fragment) = openDashboard()
        assertTrue(awaitUntil {
            activity.findViewById<View>(R.id.dashboard_network_error).visibility == View.VISIBLE
        })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.dashboardSwipeRefresh).visibility)
        assertNull(fragment.viewModel.homePageInfo().value)
    }

    @Test
    fun anInstalledVersionWithATwoDigitPartIsOfferedNoOlderRelease() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // the config centre's newest is 1.6.0, older than 1.10.0
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).versionName = "1.10.0"
        // Waits until the config centre holds the newest-version entry, so the check runs against
        // loaded config.
        assertTrue(awaitUntil {
            ConfigureCenterImpl.getInstance().getString("AppVersion", "QMAppNewestVersionInfo_Android", "").isNotEmpty()
        })

        CheckUpdateHelper().checkUpdate(activity)
        ShadowLooper.idleMainLooper()
        // No dialog tagged CheckUpdate may be shown.
        assertNull(activity.supportFragmentManager.findFragmentByTag("CheckUpdate"))
    }
}
