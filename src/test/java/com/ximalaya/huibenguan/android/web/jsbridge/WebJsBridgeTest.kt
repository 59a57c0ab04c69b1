package com.ximalaya.huibenguan.android.web.jsbridge

import android.content.Intent
import android.os.Looper
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.AbstractWebViewFragment
import com.ximalaya.huibenguan.android.container.navigation.dashboard.course.CourseActivity
import com.ximalaya.huibenguan.android.container.usercenter.LoginActivity
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.model.account.Child
import com.ximalaya.ting.kid.domain.service.ServiceManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A page in the H5 container calls the "jscall" bridge as its script would; answers come back as
 * return values or as javascript: calls of window.nativeCallBack loaded into the page.
 */
@RunWith(RobolectricTestRunner::class)
class WebJsBridgeTest {

    private lateinit var fragment: AbstractWebViewFragment

    @Before
    fun openPage() {
        Store.Login.agreePolicy = true
        MainApplication.instance.initSdkAfterAgreePolicy()
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseActivity::class.java)
            .putExtra("URL", "https://m.audio-platform.example/gatekeeper/page")
        val activity = Robolectric.buildActivity(CourseActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        fragment = activity.supportFragmentManager.findFragmentById(R.id.contentFrame) as AbstractWebViewFragment
    }

    private val page get() = fragment.webView.view as android.webkit.WebView

    private fun jscall() = shadowOf(page).getJavascriptInterface("jscall") as WebJsBridge

    @Test
    fun appReadyAnswersTheDeviceInfo() {
        val answer = JSONObject(jscall().appReady())

        assertEquals("android", answer.getString("platform"))
        assertTrue(answer.getString("version").isNotEmpty())
        assertTrue(answer.getString("platformVersion").startsWith("Android"))
    }

    @Test
    fun loginRequestOfASignedInUserIsAnsweredInThePage() {
        val info = Account.BasicInfo().apply { uid = 10001; token = "t0" }
        ServiceManager.getInstance().accountService.setBasicInfo(info)
        ServiceManager.getInstance().accountService.setChild(Child())

        jscall().showLoginView("user.onLogin")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(
            "javascript:window.nativeCallBack[\"user\"][\"onLogin\"](\"{\\\"ret\\\":0}\")",
            shadowOf(page).lastLoadedUrl
        )
    }

    @Test
    fun loginRequestOfAGuestOpensTheLoginScreen() {
        jscall().showLoginView("onLogin")
        shadowOf(Looper.getMainLooper()).idle()

        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
    }
}
