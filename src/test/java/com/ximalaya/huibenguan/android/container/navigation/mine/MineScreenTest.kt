/*
 * Tests MineActivity for a signed-in parent against the stub servers. Setup gives consent, starts
 * the SDKs, waits up to 10 s for the config centre to hold the order config, stores an account and
 * creates MainActivity. openMine sets the user info before building the screen, as the header
 * reads it; the tests then tap rows with the shared tap helper and check the started intents, the
 * order config rule, the age text, the restart signal's delay and logout.
 */
package com.ximalaya.huibenguan.android.container.navigation.mine

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.talreto.common.android.lib.widget.CommonDialog
import com.ximalaya.huibenguan.android.MainActivity
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.container.accompany.AccompanyTingActivity
import com.ximalaya.huibenguan.android.container.navigation.dashboard.course.CourseActivity
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.model.info.OrderConfigBean
import com.ximalaya.huibenguan.android.model.info.UserInfo
import com.ximalaya.huibenguan.android.tap
import com.ximalaya.ting.android.configurecenter.ConfigureCenterImpl
import com.ximalaya.ting.kid.domain.model.account.Account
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
import stubservers.StubServers
import java.time.LocalDate
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * The "mine" screen, opened by its intent (nothing in the app routes to it), for a signed-in
 * parent: the child's header, the rows and where they lead, the order row from the config centre.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class MineScreenTest {

    /**
     * Consent, which starts the app's services and with them the config centre, whose signed
     * groups the app takes.
     */
    @Before
    fun consentedAndSignedIn() {
        thread { Store.Login.agreePolicy = true }.join()
        MainApplication.instance.initSdkAfterAgreePolicy()
        // The config centre's answer comes asynchronously; loop until the order config is
        // non-empty or 10 s pass, running the main looper each round.
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
        while (orderConfigJson().isEmpty() && System.nanoTime() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        ServiceManager.getInstance().accountService.setBasicInfo(
            Account.BasicInfo().apply { uid = 4711L; token = "t"; mPhone = "13800000000" })
        // The app runs from its launcher first; a screen created before it is sent back there.
        Robolectric.buildActivity(MainActivity::class.java).create()
    }

    /**
     * A null answer becomes the empty string, so the wait loop checks one case.
     */
    private fun orderConfigJson() =
        ConfigureCenterImpl.getInstance().getJsonString("AppVersion", "QMOrderConfig_Android", "") ?: ""

    private fun openMine(birthday: String? = "2020-03-15", sex: String? = "girl"): MineActivity {
        // Positional arguments: the second is the birthday, the third the name the header shows,
        // the fourth the sex and the eighth the phone.
        StoreManager.userInfo().value =
            UserInfo(7L, birthday, "小读者", sex, null, null, null, "13800000000", null, null, null, null)
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(MineActivity::class.java, Intent(app, MineActivity::class.java)).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun text(activity: FragmentActivity, row: Int, id: Int) =
        activity.findViewById<View>(row).findViewById<TextView>(id).text.toString()

    @Test
    fun signedInScreenShowsTheChildAndItsRowsLeadOn() {
        val mine = openMine()
        assertEquals("小读者", mine.findViewById<TextView>(R.id.avatarRightTV).text.toString())
        assertEquals(View.VISIBLE, mine.findViewById<ImageView>(R.id.avatarSexIV).visibility)
        assertEquals("学号", text(mine, R.id.userId, R.id.title))
        // The id row shows the account's uid, 4711, not the user info's 7.
        assertEquals("4711", text(mine, R.id.userId, R.id.settingMessageTV))
        assertEquals("13800000000", text(mine, R.id.userNum, R.id.settingMessageTV))
        assertEquals("订单物流", text(mine, R.id.orderDelivery, R.id.title))
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.exchangeMember).visibility)

        assertEquals(AccompanyTingActivity::class.java.name,
            tap(mine, R.id.continueBtn)!!.component!!.className)
        assertEquals(UserInfoActivity::class.java.name,
            tap(mine, R.id.avatar)!!.component!!.className)
        assertEquals(DeviceDiagnosisActivity::class.java.name,
            tap(mine, R.id.deviceInfo)!!.component!!.className)
        // The order row opens the address the config centre gives.
        val order = tap(mine, R.id.orderDelivery)!!
        assertEquals(CourseActivity::class.java.name, order.component!!.className)
        // ORDERS is the address the config centre returns for this key.
        assertEquals(ORDERS, order.getStringExtra("URL"))
    }

    @Test
    fun theOrderRowOpensNothingUnlessTheConfigSaysExactlyTrue() {
        val mine = openMine()
        val orders = ViewModelProvider(mine)[MineViewModel::class.java].orderConfig
        // Case matters: TRUE opens nothing, and true with an empty address opens nothing either.
        orders.value = OrderConfigBean("1", "TRUE", ORDERS)
        assertNull(tap(mine, R.id.orderDelivery))
        orders.value = OrderConfigBean("1", "true", "")
        assertNull(tap(mine, R.id.orderDelivery))
    }

    @Test
    fun theAgeShowsInMonthsUnderAYearInYearsAfterAndThreeYearsWithoutABirthday() {
        fun age(birthday: String?) =
            openMine(birthday, "unknown").findViewById<TextView>(R.id.avatarAgeTV).text.toString()
        val today = LocalDate.now()
        // Under a year the age is in months; 15 months back gives 1 in whole years.
        assertEquals("5个月", age(today.minusMonths(5).toString()))
        assertEquals("1岁", age(today.minusMonths(15).toString()))
        assertEquals("1个月", age(today.plusYears(1).toString())) // a birthday ahead counts as none passed
        assertEquals("3岁", age(null))
        // With no birthday and sex unknown the sex icon is invisible but keeps its space.
        assertEquals(View.INVISIBLE, openMine(null, "unknown").findViewById<View>(R.id.avatarSexIV).visibility)
    }

    @Test
    fun onlyTheRestartSignalFinishesTheScreenAndOnlyAfterItsDelay() {
        val mine = openMine()
        assertFalse(mine.isFinishing)
        // A value other than reStart leaves the screen open, even after 300 ms.
        StoreManager.reStartSignal().value = "refresh"
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertFalse(mine.isFinishing)
        StoreManager.reStartSignal().value = "reStart"
        // The finish comes between 100 and 250 ms after reStart: not yet at 100, done at 250.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertFalse(mine.isFinishing)
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS)
        assertTrue(mine.isFinishing)
    }

    @Test
    fun confirmedLogoutRestartsTheAppFromItsFirstScreen() {
        val mine = openMine()
        tap(mine, R.id.logoutBtn)
        val dialog = mine.supportFragmentManager.fragments.filterIsInstance<CommonDialog>().single().requireView()
        dialog.findViewById<View>(R.id.confirmBtn).performClick()
        // 400 ms of looper time lets the delayed restart run after the confirm.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        assertTrue(mine.isFinishing)
        // The restart goes through the application's start queue, and the user info is cleared.
        val restart = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        assertNull(StoreManager.userInfo().value)
    }

    companion object {
        /**
         * The order address the test expects from the config centre and from the order row's
         * intent.
         */
        private const val ORDERS = "https://m.audio-platform.example/orders"

        /**
         * Started once for the class, before setup waits on the config centre.
         */
        @JvmStatic
        @BeforeClass
        fun startServers() = StubServers.start()
    }
}
