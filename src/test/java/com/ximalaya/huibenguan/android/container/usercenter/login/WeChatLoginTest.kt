/*
 * Drives WeChat login under Robolectric against StubServers. @Before gives consent and installs a
 * package named com.tencent.mm signed with the signature the SDK itself holds, read by reflection,
 * so the SDK sees WeChat as installed. tapWeChat goes from the launcher to the login page, opens
 * the other-login dialog, taps WeChat and checks that a request left toward WeChat. weChatAnswers
 * then sends a SendAuth.Resp through MMessageActV2 from a context that reports WeChat's package,
 * and builds the entry activity with the intent that send produced. nextScreen waits for the login
 * page's next screen, which depends on the code: "wx-reader" goes home and "wx-newcomer" goes to
 * phone binding.
 */
package com.ximalaya.huibenguan.android.container.usercenter.login

import android.content.ContextWrapper
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.ximalaya.huibenguan.android.MainActivity
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.container.navigation.NavigationActivity
import com.ximalaya.huibenguan.android.container.usercenter.LoginActivity
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.ting.android.baselibrary.wxsharelogin.XMWXEntryActivity
import com.ximalaya.ting.kid.domain.service.ServiceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubservers.StubServers
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * WeChat login from the login page: the WeChat app is not here, so its answer to the app's request
 * (SendAuth.Resp: code, state) is handed to the app's WeChat entry activity as WeChat hands it, and
 * the passport stand-in tells the app where to go.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class WeChatLoginTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() {
            StubServers.start()
        }
    }

    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Consent given; WeChat, signed with its certificate, on the phone (the host's part). */
    @Before
    fun consentAndWeChatInstalled() {
        thread { Store.Login.agreePolicy = true }.join()
        MainApplication.instance.initSdkAfterAgreePolicy()
        // A private static field, so the reflective read passes null as the instance.
        val certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
            .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(certificate))
        })
    }

    /** From the launcher to the login page: policy box ticked, other login types, WeChat. */
    private fun tapWeChat(): LoginActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val activity = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The policy box is ticked before the other login types are opened.
        activity.findViewById<View>(R.id.loginCheckboxRel).performClick()
        activity.findViewById<View>(R.id.otherLogintype).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The latest dialog is the other-login sheet, and share_weixin_pic is its WeChat button.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.share_weixin_pic).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // the SendAuth request, on its way to WeChat
        assertEquals("com.tencent.mm", shadowOf(activity).nextStartedActivity.component?.packageName)
        return activity
    }

    /** WeChat's answer, sent through the SDK's message channel the way the WeChat app sends it. */
    private fun weChatAnswers(code: String) {
        val answer = SendAuth.Resp().apply {
            this.code = code
            state = "ximalaya_ting"
            transaction = "5"
            // ERR_OK marks the authorization as granted, so the app goes on with the code.
            errCode = BaseResp.ErrCode.ERR_OK
        }
        val extras = Bundle().also { answer.toBundle(it) }
        // Adds the SDK's message token pair, which the receiving side checks for.
        extras.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
        // The wrapper reports WeChat's package name, so the message goes out as if WeChat sent it.
        val weChat = object : ContextWrapper(app) {
            override fun getPackageName() = "com.tencent.mm"
        }
        MMessageActV2.send(weChat, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            bundle = extras
            content = "weixin://sendresp"
            launchMode = 1
        })
        val delivered = shadowOf(app).nextStartedActivity
        // The send starts an activity at the app's wxapi.WXEntryActivity; XMWXEntryActivity is
        // then built with that intent to receive the answer.
        assertEquals("${app.packageName}.wxapi.WXEntryActivity", delivered.component!!.className)
        Robolectric.buildActivity(XMWXEntryActivity::class.java, delivered).setup()
    }

    /** Runs the main looper, where the answers are delivered, until the login page starts a screen or 20 s have passed. */
    private fun nextScreen(activity: LoginActivity): android.content.Intent? {
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20)
        // peekNextStartedActivity does not consume the intent, so the nextStartedActivity read
        // after the loop still returns it, or null on timeout.
        while (shadowOf(activity).peekNextStartedActivity() == null && System.nanoTime() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        }
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun aWeChatAccountWithABoundPhoneGoesHomeSignedIn() {
        val activity = tapWeChat()

        weChatAnswers("wx-reader")

        assertEquals(NavigationActivity::class.java.name, nextScreen(activity)?.component?.className)
        val account = ServiceManager.getInstance().account
        assertTrue(account.isLoggedIn)
        val info = account.account.basicInfo
        // The masked phone must be the one bound to the "wx-reader" account.
        assertEquals("138****8031", info.mPhone)
        assertTrue(StubServers.PASSPORT.isSignedIn(info.uid, info.token))
    }

    @Test
    fun aWeChatAccountWithoutAPhoneIsAskedToBindOne() {
        val activity = tapWeChat()

        weChatAnswers("wx-newcomer")

        val bind = nextScreen(activity)!!
        assertEquals(LoginActivity::class.java.name, bind.component?.className)
        // The bind page must get bind_phone set and a biz key; built from that intent, it shows
        // the login_bind_phone title.
        assertTrue(bind.getBooleanExtra("bind_phone", false))
        assertNotNull(bind.getStringExtra("arg.biz_key"))
        val page = Robolectric.buildActivity(LoginActivity::class.java, bind).setup().get()
        assertEquals(page.getString(R.string.login_bind_phone), page.findViewById<TextView>(R.id.titleTV).text.toString())
    }
}
