/*
 * Walks SMS login under Robolectric against StubServers, which start once for the class. The
 * helpers chain in order: loginPage gives consent and follows the launcher to LoginActivity.
 * askForCode then fills the phone field, optionally ticks the policy box, taps past the debounce
 * window, passes the risk captcha through its JS bridge and waits for PhoneVerifyCodeFragment.
 * typeCode enters the code, which needs no further tap. until does the waiting by running the main
 * looper, and every LoginActivity opened is torn down after each test. The signature test calls
 * the passport client directly, with no screen.
 */
package com.ximalaya.huibenguan.android.container.usercenter

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.ximalaya.huibenguan.android.MainActivity
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.container.navigation.NavigationActivity
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.huibenguan.android.nextStarted
import com.ximalaya.ting.android.loginservice.LoginEncryptUtil
import com.ximalaya.ting.android.loginservice.LoginManager
import com.ximalaya.ting.android.loginservice.LoginUrls
import com.ximalaya.ting.kid.domain.service.ServiceManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubservers.StubServers
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * SMS login as a new user goes through it: the launcher's consent, the login page, the number, the
 * policy box, the risk captcha, the code the passport stand-in sent; and the risk verification
 * that a third-party login asks for.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class PhoneLoginTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServers() = StubServers.start()
    }

    /** Runs the main looper, where the passport's answers land, until the condition holds. */
    private fun <T> until(value: () -> T?): T? {
        // Returns the first non-null value, or null after 20 s. Each turn sleeps 20 ms of real
        // time so other threads can answer, then advances the main looper by 100 ms. Callers add
        // !!, so a timeout fails as a null.
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20)
        var result = value()
        while (result == null && System.nanoTime() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            result = value()
        }
        return result
    }

    /** The login pages a test opened; closing them after it ends their code countdown, which later tests' loopers would run. */
    private val opened = mutableListOf<ActivityController<LoginActivity>>()

    @After
    fun closeLoginPages() = opened.forEach { it.pause().stop().destroy() }

    private fun open(intent: Intent): FragmentActivity {
        // The controller is recorded before get(), so the teardown reaches every page opened.
        val activity = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().also { opened += it }.get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    /** The launcher, where every start begins; with nobody signed in it opens the login page. */
    private fun launcher(): MainActivity {
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Advances the clock by 600 ms so work the launcher posted has run before its started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        return launcher
    }

    /** Consent given at an earlier start, which starts the app's services. */
    private fun consented() {
        // join() makes the flag's write finish before the services start.
        thread { Store.Login.agreePolicy = true }.join()
        MainApplication.instance.initSdkAfterAgreePolicy()
    }

    /** A later start: the launcher and the login page it opens. */
    private fun loginPage(): FragmentActivity {
        consented()
        return open(nextStarted(launcher())!!)
    }

    /** The page's JS interface answers the captcha as its page does when it is solved. */
    private fun passCaptcha(activity: FragmentActivity) {
        // The nullable cast yields null while no "risk_verify" fragment exists, so until keeps
        // polling until the dialog appears.
        val captcha = until { activity.supportFragmentManager.findFragmentByTag("risk_verify") as DialogFragment? }!!
        val bridge = shadowOf(captcha.requireView().findViewById<WebView>(R.id.risk_verify_webview))
            .getJavascriptInterface("riskVerify")
        // The bridge method is called by reflection with a token string, as the captcha page's
        // script would call it once solved.
        bridge.javaClass.getMethod("onVerifySuccess", String::class.java).apply { isAccessible = true }
            .invoke(bridge, "captcha-passed")
    }

    /** The page's button ignores a tap within 400 ms of the last tap anywhere (ClickDebounce). */
    private fun tapNext(page: View) {
        // 450 ms of real sleep is past the 400 ms window described above.
        Thread.sleep(450)
        page.findViewById<View>(R.id.avatar).performClick()
    }

    /** Types the number on the page's phone field and taps its button; the captcha is passed. */
    private fun askForCode(activity: FragmentActivity, number: String, tickPolicy: Boolean = true): PhoneVerifyCodeFragment {
        // single() accepts either fragment, so the helper serves both the plain login page and the
        // verify_risk page.
        val page = activity.supportFragmentManager.fragments.single { it is PhoneVerifyFragment || it is VerifyMobileFragment }.requireView()
        page.findViewById<TextView>(R.id.phoneNumET).setText(number)
        // With tickPolicy false the box is left alone; the risk verification test uses that.
        if (tickPolicy) page.findViewById<View>(R.id.loginCheckboxRel).performClick()
        tapNext(page)
        passCaptcha(activity)
        return until { activity.supportFragmentManager.fragments.filterIsInstance<PhoneVerifyCodeFragment>().firstOrNull() }!!
    }

    private fun typeCode(page: PhoneVerifyCodeFragment, code: String) {
        page.requireView().findViewById<TextView>(R.id.inputET).setText(code)
    }

    @Test
    fun theCodeThePassportSentSignsANewUserInFromTheLauncherToHome() {
        // Consent is cleared, so this launcher shows ProtocolDialog instead of going straight on.
        thread { Store.Login.agreePolicy = false }.join()
        val first = launcher()
        (first.supportFragmentManager.findFragmentByTag("ProtocolDialog") as DialogFragment)
            .requireView().findViewById<View>(R.id.confirmBtn).performClick()
        // Advances the clock by 1300 ms after consent before the login page's intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300))
        val login = open(nextStarted(first)!!)

        // sentCode is the code StubServers recorded for this number, so the right code is always
        // typed.
        typeCode(askForCode(login, "13800138000"), StubServers.PASSPORT.sentCode("13800138000")!!)

        val home = until { nextStarted(login) }
        assertEquals(NavigationActivity::class.java.name, home?.component?.className)
        // Signed in is an account with a child.
        val accounts = ServiceManager.getInstance().accountService
        assertTrue(accounts.isLoggedIn)
        val account = accounts.currentAccount.basicInfo
        assertTrue(StubServers.PASSPORT.isSignedIn(account.uid, account.token))
        // The stored phone is masked as shown.
        assertEquals("138****8000", Store.Login.basicInfo?.mPhone)
    }

    @Test
    fun aWrongCodeShowsThePassportsRefusalAndClearsTheField() {
        val login = loginPage()
        val page = askForCode(login, "13800138010")
        // Picks a six-digit code that always differs from the one sent.
        val wrong = if (StubServers.PASSPORT.sentCode("13800138010") == "000000") "111111" else "000000"

        typeCode(page, wrong)

        // Waits for the latest toast other than the send confirmation "已发送验证码"; it must carry the
        // passport's refusal text.
        assertEquals("wrong verify code", until { ShadowToast.getTextOfLatestToast()?.takeIf { it != "已发送验证码" } })
        assertEquals("", page.requireView().findViewById<TextView>(R.id.inputET).text.toString())
        // A refused code must not start any screen.
        assertNull(nextStarted(login))
    }

    @Test
    fun anUntickedPolicyBoxStopsTheCodeRequest() {
        val login = loginPage()
        val page = login.supportFragmentManager.fragments.filterIsInstance<PhoneVerifyFragment>().single()

        page.requireView().findViewById<TextView>(R.id.phoneNumET).setText("13800138000")
        tapNext(page.requireView())
        // idle() runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(login.getString(R.string.choose_policy_box), ShadowToast.getTextOfLatestToast())
        // Without the policy box ticked, no code page is added.
        assertEquals(emptyList<PhoneVerifyCodeFragment>(), login.supportFragmentManager.fragments.filterIsInstance<PhoneVerifyCodeFragment>())
    }

    @Test
    fun thePassportRefusesACallWhoseSignatureDoesNotMatch() {
        consented()
        val params = mapOf("mobile" to LoginEncryptUtil.getInstance().encrypt("13800138020"), "sendType" to "1", "biz" to "1", "nonce" to "n1")
        // The signature covers the params as they stand at this point.
        val signed = params + ("signature" to LoginEncryptUtil.getInstance().encryptParams(MainApplication.instance, true, params))
        val passport = LoginManager.getInstance().loginDelegate

        // Adding "biz" to the map replaces its value after signing, so the signature no longer
        // matches. The passport must answer ret 1010 and record no code.
        val answer = JSONObject(passport.requestPost(LoginUrls.getInstance().sendSmsUrl, signed + ("biz" to "3")))

        assertEquals(1010, answer.getInt("ret"))
        assertNull(StubServers.PASSPORT.sentCode("13800138020"))
        // The same map with its original "biz" value is accepted with ret 0.
        assertEquals(0, JSONObject(passport.requestPost(LoginUrls.getInstance().sendSmsUrl, signed)).getInt("ret"))
    }

    @Test
    fun aThirdPartyAccountHeldForRiskSignsInOnceItsPhoneIsVerified() {
        // What a third-party login held for risk answers (ret 20005), and the page the login page
        // then opens.
        loginPage()
        val bizKey = StubServers.PASSPORT.thirdPartyKey("weixin", "13800138030")
        // The intent carries verify_risk, the biz key StubServers issued for this weixin account
        // and number, and need_back_btn.
        val login = open(Intent().putExtra("verify_risk", true).putExtra("arg.biz_key", bizKey).putExtra("need_back_btn", true))

        typeCode(askForCode(login, "13800138030", tickPolicy = false), StubServers.PASSPORT.sentCode("13800138030")!!)

        assertEquals(NavigationActivity::class.java.name, until { nextStarted(login) }?.component?.className)
        assertTrue(ServiceManager.getInstance().accountService.isLoggedIn)
        val account = ServiceManager.getInstance().accountService.currentAccount.basicInfo
        assertTrue(StubServers.PASSPORT.isSignedIn(account.uid, account.token))
        // The signed-in account must list exactly one bound third party, weixin.
        assertEquals("weixin", Store.Login.basicInfo?.bindStatus?.single()?.thirdpartyName)
    }
}
