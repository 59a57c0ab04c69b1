/*
 * Before each test, a CourseActivity is built on an H5 page and its WebView fragment is kept for
 * the helpers. The test calls that page's bridges directly: jscall() on the test thread, native()
 * reflectively on a worker thread, and jsSdk() through the WebChromeClient's prompt handler.
 * Results are read either as returned JSON or through awaitScript. awaitScript idles the main
 * looper until the WebView's last loaded URL or evaluated script starts with an expected
 * javascript: prefix. Account state is set either by a passport sign-in or directly on the account
 * service.
 */
package com.ximalaya.huibenguan.android.web.jsbridge

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.webkit.JsPromptResult
import android.webkit.JsResult
import com.ximalaya.huibenguan.android.MainActivity
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.AbstractWebViewFragment
import com.ximalaya.huibenguan.android.container.navigation.dashboard.course.CourseActivity
import com.ximalaya.huibenguan.android.container.usercenter.LoginActivity
import com.ximalaya.huibenguan.android.jssdk.XmInitSdkProviderOrActions
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.schema.ApiRepository
import com.ximalaya.huibenguan.android.signInAtPassport
import com.ximalaya.huibenguan.android.web.env.WebEnvironment
import com.ximalaya.ting.android.opensdk.jspay.AbstractJsPay
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.model.account.Child
import com.ximalaya.ting.kid.domain.service.ServiceManager
import com.yalantis.ucrop.UCropActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubservers.StubServers
import java.net.URLEncoder
import kotlin.concurrent.thread

/**
 * A page in the H5 container calls the "jscall" and "native" bridges and the JSSDK prompt as its
 * script would; answers come back as return values or as javascript: calls loaded into the page.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class WebJsBridgeTest {

    companion object {
        /** A page of the app's own H5 host, which may use the JSSDK without a config call. */
        const val PAGE = "https://m.publisher.example/gatekeeper/page"

        @BeforeClass
        @JvmStatic
        fun startServers() {
            // Started once for the class, before any page is opened.
            StubServers.start()
        }
    }

    /**
     * Set by openPage before each test; every page helper below reads the WebView through it.
     */
    private lateinit var fragment: AbstractWebViewFragment

    @Before
    fun openPage() {
        // The consent flag and the services it starts must be in place before any screen is built.
        Store.Login.agreePolicy = true
        MainApplication.instance.initSdkAfterAgreePolicy()
        // The app runs from its launcher first; a screen created before it is sent back there.
        Robolectric.buildActivity(MainActivity::class.java).create()
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseActivity::class.java)
            .putExtra("URL", PAGE)
        val activity = Robolectric.buildActivity(CourseActivity::class.java, intent).setup().get()
        // Idling lets the fragment transaction place the web fragment in contentFrame before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        fragment = activity.supportFragmentManager.findFragmentById(R.id.contentFrame) as AbstractWebViewFragment
    }

    /**
     * The fragment's web view is unwrapped to the platform WebView, which Robolectric's shadow can
     * inspect.
     */
    private val page get() = fragment.webView.view as android.webkit.WebView

    /**
     * The object registered under "jscall", cast to WebJsBridge so its methods are called directly
     * on the test thread.
     */
    private fun jscall() = shadowOf(page).getJavascriptInterface("jscall") as WebJsBridge

    /** Calls a method of the container's "native" object by name, as the page's script does: on the WebView's JavaScript thread. */
    private fun native(method: String, vararg args: Any?): Any? {
        val bridge = shadowOf(page).getJavascriptInterface("native")
        // Picks the first public method with that name and argument count, so overloads with the
        // same count are not told apart.
        val call = bridge.javaClass.methods.first { it.name == method && it.parameterCount == args.size }
            .apply { isAccessible = true }
        var answer: Result<Any?>? = null
        // Runs the call on a fresh thread joined at once; any exception is caught in the Result
        // and rethrown on the test thread.
        thread { answer = runCatching { call.invoke(bridge, *args) } }.join()
        return answer!!.getOrThrow()
    }

    /** Runs the main looper until the page has been handed a script (loaded or evaluated) that starts with the prefix. */
    private fun awaitScript(prefix: String, last: () -> String? = { shadowOf(page).lastLoadedUrl }): String {
        // Up to 1000 rounds 10 ms apart, roughly ten seconds, before failing with the last script
        // seen.
        for (i in 0 until 1000) {
            shadowOf(Looper.getMainLooper()).idle()
            val script = last()
            if (script != null && script.startsWith(prefix)) return script
            Thread.sleep(10)
        }
        throw AssertionError("no script starting with $prefix, last: ${last()}")
    }

    /** A JSSDK call through the page's prompt(); returns the answer handed back to the page. */
    private fun jsSdk(service: String, action: String, key: String): JSONObject {
        // The prompt message as the JSSDK script builds it: service, action and version under cmd,
        // the callback key, and empty args.
        val message = "{\"cmd\":{\"service\":\"$service\",\"action\":\"$action\",\"version\":\"oxm\"},\"key\":\"$key\",\"args\":{}}"
        // The JSSDK sets up the app's services once per process, and a test earlier in this JVM may have set up others.
        XmInitSdkProviderOrActions(RuntimeEnvironment.getApplication())
        // Robolectric's WebView takes the last javascript: call loaded into it for its address; a browser stays at the page.
        page.loadUrl(PAGE)
        // Calls the WebChromeClient's prompt handler directly with the page URL; the empty
        // receiver ignores whatever the prompt is confirmed with.
        shadowOf(page).webChromeClient!!.onJsPrompt(page, PAGE, "callNative", message, JsPromptResult(JsResult.ResultReceiver { }))
        // The answer script passes only the key and the JSON response. Cutting the prefix and the
        // final ")" from javascript:_xmJsBridge.callH5("k1",{...}) leaves {...}.
        val prefix = "javascript:_xmJsBridge.callH5(\"$key\","
        val script = awaitScript(prefix) { shadowOf(page).lastEvaluatedJavascript }
        return JSONObject(script.substring(prefix.length, script.length - 1))
    }

    @Test
    fun appReadyAnswersTheDeviceInfo() {
        val answer = JSONObject(jscall().appReady())

        assertEquals("android", answer.getString("platform"))
        assertTrue(answer.getString("version").isNotEmpty())
        assertTrue(answer.getString("platformVersion").startsWith("Android"))
    }

    @Test
    fun payBridgeAppReadyReportsTheDeviceToken() {
        // An anonymous subclass with no overrides, so AbstractJsPay's own appReady is what gets
        // checked.
        val answer = JSONObject(object : AbstractJsPay() {}.appReady(fragment))

        assertEquals(WebEnvironment.getInstance(fragment.requireActivity()).clientInfo.deviceToken, answer.opt("deviceId"))
    }

    @Test
    fun payBridgeAppReadyReportsTheSignedInUser() {
        val info = signInAtPassport("13800138026")
        // A child is set besides the passport sign-in before appReady reads the uid.
        ServiceManager.getInstance().accountService.setChild(Child())

        val answer = JSONObject(object : AbstractJsPay() {}.appReady(fragment))

        assertEquals(info.uid, answer.optLong("uid"))
    }

    @Test
    fun loginRequestOfASignedInUserIsAnsweredInThePage() {
        // Sets the account directly, with no server sign-in; a uid and token are all this test
        // needs.
        val info = Account.BasicInfo().apply { uid = 10001; token = "t0" }
        ServiceManager.getInstance().accountService.setBasicInfo(info)
        ServiceManager.getInstance().accountService.setChild(Child())

        jscall().showLoginView("user.onLogin")
        shadowOf(Looper.getMainLooper()).idle()

        // The dotted name user.onLogin is split into nativeCallBack["user"]["onLogin"], which is
        // called with the JSON string {"ret":0}.
        assertEquals(
            "javascript:window.nativeCallBack[\"user\"][\"onLogin\"](\"{\\\"ret\\\":0}\")",
            shadowOf(page).lastLoadedUrl
        )
    }

    @Test
    fun loginRequestOfAGuestOpensTheLoginScreen() {
        // Starts as a guest: logs out if needed and idles so the logout's main-thread work is
        // done.
        if (ServiceManager.getInstance().accountService.isLoggedIn) ServiceManager.getInstance().accountService.logout()
        shadowOf(Looper.getMainLooper()).idle()
        // Discards every activity already started, so the list below holds only what showLoginView
        // starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit

        jscall().showLoginView("onLogin")
        shadowOf(Looper.getMainLooper()).idle()

        // Collects all activities started since, in order; the login screen must be among them,
        // and the list is printed if it is not.
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            .map { it.component?.className }.toList()
        assertTrue(started.toString(), LoginActivity::class.java.name in started)
    }

    @Test
    fun userInfoAnswersCarryTheUserItsChildAndTheReloadedAccount() {
        val info = signInAtPassport("13800138019")
        ServiceManager.getInstance().accountService.setChild(Child().setName("Mimi").setAvatar("https://images.example/mimi.png"))
        // Saves the new nickname on the server; the loop after notifyAccountStateChanged waits for
        // it to reach the local store.
        ApiRepository.updateUserInfo(nickname = "Doudou-19").blockingFirst()

        val user = JSONObject(native("getUserInfo") as String)
        assertTrue(user.getBoolean("hasLogin"))
        assertEquals(info.uid.toString(), user.getString("uid"))
        // The native answer takes its nickname and avatar from the child, not from the account.
        assertEquals("Mimi", user.getString("nickname"))
        assertEquals("https://images.example/mimi.png", user.getString("avatar"))

        // Asks the container to reload the account, then allows up to 500 rounds of 10 ms for the
        // stored nickname to change.
        native("notifyAccountStateChanged")
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (StoreManager.userInfo().value?.nickname == "Doudou-19") break
            Thread.sleep(10)
        }
        // The JSSDK's account answer must carry the reloaded nickname along with the passport uid
        // and token.
        val account = jsSdk("account", "getUserInfo", "k1")
        assertEquals(0, account.getInt("ret"))
        assertEquals(info.uid, account.getJSONObject("data").getLong("uid"))
        assertEquals(info.token, account.getJSONObject("data").getString("token"))
        assertEquals("Doudou-19", account.getJSONObject("data").getString("nickName"))
        assertTrue(account.getJSONObject("data").getBoolean("isLogin"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun cameraPictureComesBackToThePageAsBase64() {
        val activity = fragment.requireActivity()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // The crop size is URL-encoded here and again as part of the choose URL, so it reaches the
        // bridge encoded twice.
        val drop = URLEncoder.encode("{\"width\":\"40\",\"height\":\"40\"}", "utf-8")
        native("webChoosePicture", "onPicture", URLEncoder.encode("choose?type=2&drop=$drop", "utf-8"))
        shadowOf(Looper.getMainLooper()).idle()

        // the camera takes a 300x200 shot into the file it was handed
        val camera = shadowOf(activity).nextStartedActivityForResult
        // The bridge must ask for ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT uri; writing the JPEG
        // to that uri is the camera's part.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val shot = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        activity.contentResolver.openOutputStream(shot)!!.use {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // RESULT_OK with no data intent; the activity is then expected to start the crop screen,
        // taken below as the next started activity.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        val cropRequest = shadowOf(activity).nextStartedActivityForResult
        // The crop activity actually runs with the requested intent; its result code and data are
        // fed back as the crop's answer.
        val crop = Robolectric.buildActivity(UCropActivity::class.java, cropRequest.intent).setup().get()
        shadowOf(activity).receiveResult(cropRequest.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)

        val prefix = "javascript:window.nativeCallBack[\"onPicture\"]('"
        val script = awaitScript(prefix)
        // The script ends with "')", so two characters are cut from the end to leave the Base64
        // data.
        val picture = Base64.decode(script.substring(prefix.length, script.length - 2), Base64.DEFAULT)
        val bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.size)
        // cropped to a square and scaled to twice the asked width
        assertEquals(80, bitmap.width)
        assertEquals(80, bitmap.height)
    }
}
