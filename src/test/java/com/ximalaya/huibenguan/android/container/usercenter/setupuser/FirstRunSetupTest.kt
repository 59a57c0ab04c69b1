/*
 * Drives the first-run setup screen and its recommend page under Robolectric against the
 * StubServers, then checks what the server kept and which screens were started. Each test signs in
 * with its own phone number, so accounts on the server do not collide between tests. The helpers
 * follow one pattern: act on a view, then poll with waitFor, which sleeps and idles the main
 * looper so that answers posted from network threads are handled. started drains the shadow's
 * record of started activities and puts them back in launch order.
 */
package com.ximalaya.huibenguan.android.container.usercenter.setupuser

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import androidx.lifecycle.ViewModelProvider
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.container.navigation.NavigationActivity
import com.ximalaya.huibenguan.android.container.navigation.dashboard.course.CourseActivity
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.huibenguan.android.schema.ApiRepository
import com.ximalaya.huibenguan.android.signInAtPassport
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
 * First-run setup, opened by its intent (no route of the app starts it): the child's gender, name
 * and birthday saved on the API stand-in, and the recommend page that orders the free course.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class FirstRunSetupTest {

    /**
     * The servers start once per class, before any activity or API call needs them.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() {
            StubServers.start()
        }
    }

    @Before
    fun consentGiven() {
        // The flag is written on a worker thread that is joined, so it is set before
        // initSdkAfterAgreePolicy runs on the test thread.
        thread { Store.Login.agreePolicy = true }.join()
        MainApplication.instance.initSdkAfterAgreePolicy()
    }

    private fun openSetup(): SetupUserActivity {
        val intent = Intent(MainApplication.instance, SetupUserActivity::class.java)
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when this returns.
        val activity = Robolectric.buildActivity(SetupUserActivity::class.java, intent).setup().get()
        // No MainActivity ran in this process, so the app sends this cold start to it: set aside.
        shadowOf(activity).clearNextStartedActivities()
        return activity
    }

    /** The recommend page in the setup screen's frame, where the setup screen shows its pages. */
    private fun openRecommend(): SetupUserActivity {
        val activity = openSetup()
        // commitNow runs the swap at once, so the fragment's views are present as soon as
        // openRecommend returns.
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.contentFrame, FirstMeetingRecommendFragment()).commitNow()
        return activity
    }

    private fun waitFor(done: () -> Boolean) {
        // Polls for at most 20 seconds; on timeout it returns quietly and the caller's assertion
        // reports the failure.
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20)
        while (!done() && System.nanoTime() < deadline) {
            Thread.sleep(50)
            // Idling after each sleep lets callbacks that network threads posted to the main
            // thread run, and those callbacks are what turn done() true.
            ShadowLooper.idleMainLooper()
        }
    }

    /** One step of a wheel, as the D-pad turns it, run to its end. */
    private fun turn(picker: NumberPicker) {
        picker.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN))
        // The key starts a scroll; one second of looper time lets it run, and computeScroll
        // applies the final position to the wheel.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        picker.computeScroll()
    }

    /**
     * Reads the view model scoped to the activity; courseConfig stays null until the course answer
     * has arrived.
     */
    private fun courseLoaded(activity: SetupUserActivity) =
        ViewModelProvider(activity)[FirstMeetingRecommendViewModel::class.java].courseConfig != null

    /** The screens started, in order, once at least [count] have been. */
    private fun started(activity: SetupUserActivity, count: Int): List<String> {
        val names = mutableListOf<String>()
        // Started intents are drained on every poll, so names grows across rounds and counts each
        // intent once.
        waitFor {
            // The shadow hands the latest start first.
            generateSequence { shadowOf(activity).nextStartedActivity }.toList().asReversed().forEach {
                names += it.component!!.className + (it.getStringExtra("URL")?.let { url -> " $url" } ?: "")
            }
            names.size >= count
        }
        return names
    }

    @Test
    fun genderNameAndBirthdayAreSavedAndSetupGoesOnToTheHomeScreen() {
        signInAtPassport("13800138021")
        val activity = openSetup()

        // Each click is followed by a second of looper time so its posted work runs before the
        // next input is given.
        activity.findViewById<View>(R.id.boyRel).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        activity.findViewById<EditText>(R.id.phoneNumET).setText("Doudou")
        activity.findViewById<View>(R.id.avatarStep2).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // One step each on the year and month wheels gives the birthday that the server answer
        // below holds as "2018-01-01".
        turn(activity.findViewById(R.id.pickerYear)!!)
        turn(activity.findViewById(R.id.pickerMonth)!!)
        activity.findViewById<View>(R.id.avatarStep3).performClick()

        // Setup ends by starting only the navigation screen; the saved fields are then read back
        // from the server, not from the app.
        assertEquals(listOf(NavigationActivity::class.java.name), started(activity, 1))
        val user = ApiRepository.fetchCurrentUser().blockingFirst().body()!!
        assertEquals("Doudou", user.nickname)
        assertEquals("boy", user.userSex)
        assertEquals("2018-01-01", user.birthday)
    }

    @Test
    fun aTapOrdersTheFreeCourseAndOpensItsGuideOnceTheOrderIsConfirmed() {
        signInAtPassport("13800138022")
        val activity = openRecommend()
        // A tap before the config arrives loads the course instead of ordering it, which the last
        // test covers.
        waitFor { courseLoaded(activity) }

        activity.findViewById<View>(R.id.dashboardTopView).performClick()

        // The navigation screen comes first, then the guide page for album 1001, and the setup
        // screen finishes.
        assertEquals(
            listOf(
                NavigationActivity::class.java.name,
                CourseActivity::class.java.name + " https://m.test.ximalaya.com/course/guide?albumID=1001&source=recommend"
            ),
            started(activity, 2)
        )
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anOrderTheServerRefusesSendsTheUserHomeWithTheErrorToast() {
        val session = signInAtPassport("13800138023")
        val activity = openRecommend()
        waitFor { courseLoaded(activity) }
        // The session has expired by the time of the tap: the API answers 401.
        ServiceManager.getInstance().accountService.setBasicInfo(Account.BasicInfo().apply { uid = session.uid; token = "expired" })

        activity.findViewById<View>(R.id.dashboardTopView).performClick()

        // A refused order still leaves setup for home, and the error string reaches the user as a
        // toast.
        assertEquals(listOf(NavigationActivity::class.java.name), started(activity, 1))
        assertEquals(activity.getString(R.string.dashboard_course_apply_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aTapBeforeTheCourseHasLoadedLoadsItInsteadOfOrdering() {
        val activity = openRecommend() // not signed in: the course does not load
        // One second of looper time lets the failed load settle before signing in, so the tap is
        // what loads the course.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        signInAtPassport("13800138024")

        activity.findViewById<View>(R.id.dashboardTopView).performClick()
        waitFor { courseLoaded(activity) }

        assertTrue(courseLoaded(activity))
        // No screen was started and the server has no status for course 1001 (404), so the tap
        // placed no order.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(404, ApiRepository.queryCourseStatus(1001L).blockingFirst().code())
    }
}
