/*
 * Exercises SettingActivity's actions under Robolectric, after consent has started the services.
 * Each test opens the settings with openSettings and taps a row through tap, which returns the
 * started intent, if any. For actions guarded by a dialog, confirm then clicks confirmBtn in the
 * dialog found by its fragment tag and idles the main looper. Results are read from the file
 * system, the clipboard, the next started intent or Store.Login. The logout test polls, because
 * the passport's answer comes on another thread.
 */
package com.ximalaya.huibenguan.android.container.navigation.setting

import android.content.ClipboardManager
import android.os.Build
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.huibenguan.android.MainActivity
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.container.logout.LogoffActivity
import com.ximalaya.huibenguan.android.container.logout.LogoffWebFragment
import com.ximalaya.huibenguan.android.container.navigation.mine.DeviceDiagnosisActivity
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.huibenguan.android.nextStarted
import com.ximalaya.huibenguan.android.offline.H5OfflineManager
import com.ximalaya.huibenguan.android.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The settings screen as the parents' centre opens it: cache clean, device diagnosis, account
 * cancellation and logout.
 */
@RunWith(RobolectricTestRunner::class)
class SettingScreensTest {

    /** The settings are reached only after the privacy consent, which starts the app's services. */
    @Before
    fun consentGiven() {
        Store.Login.agreePolicy = true
        MainApplication.instance.initSdkAfterAgreePolicy()
    }

    private fun openSettings(): SettingActivity {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun confirm(activity: FragmentActivity, dialogTag: String) {
        // The cast throws if no fragment carries this tag, so a dialog that never opened fails the
        // test here.
        val dialog = activity.supportFragmentManager.findFragmentByTag(dialogTag) as DialogFragment
        dialog.requireView().findViewById<View>(R.id.confirmBtn).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun cacheCleanEmptiesTheDownloadedOfflinePackagesAndKeepsTheirFolder() {
        val activity = openSettings()
        // Initialized before its folder is read; getOfflineDir must be non-null.
        H5OfflineManager.initialize(activity.application)
        val dir = File(H5OfflineManager.getOfflineDir()!!)
        // The file sits inside a subfolder, so an empty listing afterwards shows that subfolders
        // are removed too; list() counts folders as entries.
        File(dir, "course/index.html").apply { parentFile!!.mkdirs(); writeText("<html/>") }

        tap(activity, R.id.clearCacheLayout)
        confirm(activity, "cleanCache")

        // The offline folder itself must survive; only its contents go.
        assertTrue(dir.isDirectory)
        assertEquals(0, dir.list()!!.size)
    }

    @Test
    fun deviceDiagnosisListsTheDeviceFacts() {
        val activity = openSettings()
        val intent = tap(activity, R.id.deviceInfo)!!
        assertEquals(DeviceDiagnosisActivity::class.java.name, intent.component!!.className)

        val diagnosis = Robolectric.buildActivity(DeviceDiagnosisActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        val list = diagnosis.findViewById<RecyclerView>(R.id.recyclerViewDiagnosis)
        // The diagnosis list must hold exactly 8 rows.
        assertEquals(8, list.adapter!!.itemCount)
        // The copy button hands the shown facts on as JSON.
        diagnosis.findViewById<View>(R.id.continueBtn).performClick()
        val clip = diagnosis.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        // The clip text is the assertion message, so a failure shows what was copied. The JSON
        // must map "设备型号" to Build.MODEL.
        assertTrue(clip.toString(), clip.contains("\"设备型号\":\"${Build.MODEL}\""))
    }

    @Test
    fun accountCancellationAsksFirstThenOpensTheCancellationPage() {
        val activity = openSettings()
        tap(activity, R.id.logoff)
        confirm(activity, "LogoffDialog")
        // Only after the confirm dialog is LogoffActivity started.
        val intent = nextStarted(activity)!!
        assertEquals(LogoffActivity::class.java.name, intent.component!!.className)

        val logoff = Robolectric.buildActivity(LogoffActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        val page = logoff.supportFragmentManager.fragments.filterIsInstance<LogoffWebFragment>().single()
        // The URL doubles as the failure message.
        assertTrue(page.webView.url!!, page.webView.url!!.contains("account-cancellation"))
    }

    @Test
    fun logoutClearsTheSignInAndRestartsAtTheStartScreen() {
        // Starts non-empty so the loop can tell when logout has reset it to "".
        Store.Login.email = "parent@mail.example"
        val activity = openSettings()
        activity.findViewById<View>(R.id.logoutBtn).performClick()
        ShadowLooper.idleMainLooper()
        confirm(activity, "LogoutDialog")
        // The passport logout call answers on the HTTP client's thread; the sign-in is cleared
        // 100 ms after it, whether the call succeeded or failed.
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20)
        while (Store.Login.email != "" && System.nanoTime() < deadline) {
            Thread.sleep(50)
            // Each turn advances the main looper by 200 ms, which is past the 100 ms delay before
            // the sign-in is cleared.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        }

        assertEquals("", Store.Login.email)
        // After logout the settings screen starts MainActivity.
        assertEquals(MainActivity::class.java.name, nextStarted(activity)!!.component!!.className)
    }
}
