/*
 * Plays the launcher's first run under Robolectric. Before each test the stored consent flag and
 * the first-load toast flag are cleared. MainActivity is then built and the main looper run 600
 * ms, so the consent dialog tagged ProtocolDialog is up. Tests press its buttons and check
 * Store.Login.agreePolicy and the next started activity. One test carries the login intent on into
 * LoginActivity to see the notification prompt.
 */
package com.ximalaya.huibenguan.android

import android.app.NotificationManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.talreto.common.android.lib.widget.CommonDialog
import com.ximalaya.huibenguan.android.container.usercenter.LoginActivity
import com.ximalaya.huibenguan.android.model.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration
import kotlin.concurrent.thread

/**
 * The first start, as the manifest runs it: MainApplication, then the launcher MainActivity, which
 * asks for consent before anything else.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityConsentTest {

    /** The app's preferences outlive one test in this JVM; written off the main thread, the reset lands at once. */
    @Before
    fun noConsentYet() {
        thread { Store.Login.agreePolicy = false; Store.Config.msgToastFirstLoad = false }.join()
    }

    private fun firstStart(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // 600 ms of looper time lets start-up work posted by the activity, such as showing the
        // dialog, run before the test looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        return activity
    }

    /**
     * The cast throws if no fragment has that tag, so a missing dialog fails the test here.
     */
    private fun consentDialog(activity: MainActivity): DialogFragment =
        activity.supportFragmentManager.findFragmentByTag("ProtocolDialog") as DialogFragment

    @Test
    fun firstStartShowsTheConsentDialogWithBothAgreementLinks() {
        val activity = firstStart()

        val dialog = consentDialog(activity)
        assertTrue(dialog.isVisible)
        // Not cancelable, so neither back nor a tap outside can dismiss it; the message must hold
        // two opening 《 marks, one per agreement title.
        assertFalse(dialog.isCancelable)
        val message = dialog.requireView().findViewById<TextView>(R.id.message1TV).text.toString()
        assertEquals(2, message.count { it == '《' })
    }

    @Test
    fun afterRecreationOnlyAConsentDialogWithItsContentIsLeft() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // Destroys and rebuilds the activity while the fragment manager restores its fragments.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

        val dialogs = controller.get().supportFragmentManager.fragments.filterIsInstance<CommonDialog>()
        // Exactly one CommonDialog may remain, and it must have a content view; an empty restored
        // dialog beside a new one fails this.
        assertEquals(listOf(true), dialogs.map { it.getContentView() != null })
    }

    @Test
    fun declineClosesTheAppWithoutRecordingConsent() {
        val activity = firstStart()

        consentDialog(activity).requireView().findViewById<TextView>(R.id.cancelBtn).performClick()

        assertTrue(activity.isFinishing)
        // agreePolicy may be null when never set, and null is read as not agreed.
        assertFalse(Store.Login.agreePolicy ?: false)
    }

    @Test
    fun agreeRecordsConsentAndMovesOnToLoginWhenNobodyIsSignedIn() {
        val activity = firstStart()

        consentDialog(activity).requireView().findViewById<TextView>(R.id.confirmBtn).performClick()
        // 1300 ms of looper time lets the work posted after agreeing, including the move to the
        // next page, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300))

        assertTrue(Store.Login.agreePolicy ?: false)
        // No SIM number on this device, so one-key login is not ready and the SMS login page opens.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withNotificationsOffTheLoginPageAfterConsentAsksForThemOnce() {
        val app = RuntimeEnvironment.getApplication()
        // Turned off before the first start, so the login page reached after consent already sees
        // notifications as off.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val activity = firstStart()
        consentDialog(activity).requireView().findViewById<TextView>(R.id.confirmBtn).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300))
        val loginIntent = shadowOf(activity).nextStartedActivity

        // The intent the main activity started is replayed to build the login page itself.
        val login = Robolectric.buildActivity(LoginActivity::class.java, loginIntent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(login.isFinishing)
        assertTrue((login.supportFragmentManager.findFragmentByTag("CheckNotificationPermission") as DialogFragment).isVisible)
        // A later login page does not ask again.
        val again = Robolectric.buildActivity(LoginActivity::class.java, loginIntent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(again.supportFragmentManager.findFragmentByTag("CheckNotificationPermission"))
    }
}
