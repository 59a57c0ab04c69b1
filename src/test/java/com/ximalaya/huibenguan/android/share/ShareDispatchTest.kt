/*
 * Runs a page's share request through WebViewShareTask and reads the outcome as the page would get
 * it: a javascript: call to the named callback, loaded into the WebView. share URL-encodes the
 * request JSON, runs the task's work on the test thread through an executor that runs tasks at
 * once, then idles the main looper so the result step runs. A destination whose app is missing is
 * answered in the page; once the package is installed, an intent goes to the application instead.
 */
package com.ximalaya.huibenguan.android.share

import android.app.Activity
import android.content.pm.PackageInfo
import android.os.Looper
import com.tencent.smtt.sdk.WebView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder
import java.util.concurrent.Executor

/** A page's share request goes through the dispatcher to the share service, and the outcome back into the page. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class ShareDispatchTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val web = WebView(activity)
    /**
     * Runs each task on the calling thread, so the task's background step is done by the time
     * executeOnExecutor returns.
     */
    private val now = Executor { it.run() }

    private fun share(json: String) {
        // "onShare" is the callback name that the answer is sent to.
        WebViewShareTask(activity, web, "onShare").executeOnExecutor(now, URLEncoder.encode(json, "utf-8"))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The share may wait for background work (thumbnails) before it reaches the service. */
    private fun awaitCall(): String? {
        // Waits up to five seconds; lastCall stays null until a script has been loaded.
        val end = System.currentTimeMillis() + 5_000
        while (lastCall() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return lastCall()
    }

    /**
     * The wrapper's view is a framework WebView, whose shadow records the last URL loaded into it.
     */
    private fun lastCall(): String? = shadowOf(web.view as android.webkit.WebView).lastLoadedUrl

    /** The answer the page's onShare callback was called with. */
    private fun answer(): JSONObject {
        val call = awaitCall()!!
        val prefix = "javascript:window.nativeCallBack[\"onShare\"]("
        assertTrue(call, call.startsWith(prefix))
        // The callback argument is a JSON string literal; wrapping it as {"a": ...} lets
        // JSONObject unescape it, and the string is then parsed as the answer. A call ending in
        // ("{\"ret\":1}") gives {"ret":1}.
        return JSONObject(JSONObject("{\"a\":" + call.substring(prefix.length, call.length - 1) + "}").getString("a"))
    }

    @Test
    fun wechatShareWithoutWechatIsReportedToThePageAsAFailure() {
        share("""{"type":"web","dest":"weixin","title":"A book","desc":"Read with me","data":"https://m.audio-platform.example/book/1"}""")

        val answer = answer()
        // Any nonzero ret is a failure; the answer repeats the request's dest and type under data.
        assertNotEquals(0, answer.getInt("ret"))
        assertEquals("weixin", answer.getJSONObject("data").getString("dest"))
        assertEquals("web", answer.getJSONObject("data").getString("type"))
    }

    @Test
    fun requestWithAnUnknownDestinationAnswersNothing() {
        share("""{"type":"web","dest":"fax","title":"t","desc":"d","data":"https://x.example"}""")

        // An unknown destination is dropped with no call into the page at all.
        assertEquals(null, lastCall())
    }

    @Test
    fun qqShareReachesQqAndAMiniProgramReachesWechatWithItsOwnFields() {
        share("""{"type":"web","dest":"qq","title":"A book","desc":"Read with me","data":"https://m.audio-platform.example/book/1"}""")

        // QQ is not on this device: its answer reaches the page
        val qq = answer()
        assertEquals(1, qq.getInt("ret"))
        assertEquals("QQ is not installed", qq.getString("msg"))
        assertEquals("qq", qq.getJSONObject("data").getString("dest"))

        // With the package on the device, the next request is not answered in the page but sent as
        // an intent.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        share("""{"type":"mini_program","dest":"weixin","title":"A book","desc":"Read with me","url":"pages/book?id=1","data":"AQID",""" +
            """"extra":{"userName":"gh_books","webPageUrl":"https://m.audio-platform.example/book/1"}}""")

        // The intent goes through the application, not the activity, so it is read from the
        // application's shadow.
        val wechat = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.tencent.mm", wechat.component!!.packageName)
        assertEquals("A book", wechat.getStringExtra("_wxobject_title"))
        assertEquals("Read with me", wechat.getStringExtra("_wxobject_description"))
        // A mini program carries its user name from extra.userName and its path from the request's
        // url field.
        assertEquals("gh_books", wechat.getStringExtra("_wxminiprogram_username"))
        assertEquals("pages/book?id=1", wechat.getStringExtra("_wxminiprogram_path"))
    }
}
