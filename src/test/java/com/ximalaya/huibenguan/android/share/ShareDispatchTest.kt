package com.ximalaya.huibenguan.android.share

import android.app.Activity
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
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder
import java.util.concurrent.Executor

/** A page's share request goes through the dispatcher to the share service, and the outcome back into the page. */
@RunWith(RobolectricTestRunner::class)
class ShareDispatchTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val web = WebView(activity)
    private val now = Executor { it.run() }

    private fun share(json: String) {
        WebViewShareTask(activity, web, "onShare").executeOnExecutor(now, URLEncoder.encode(json, "utf-8"))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun lastCall(): String? = shadowOf(web.view as android.webkit.WebView).lastLoadedUrl

    @Test
    fun qqShareWithoutQqIsReportedToThePageAsAFailure() {
        share("""{"type":"web","dest":"qq","title":"A book","desc":"Read with me","data":"https://m.audio-platform.example/book/1"}""")

        val call = lastCall()!!
        val prefix = "javascript:window.nativeCallBack[\"onShare\"]("
        assertTrue(call, call.startsWith(prefix))
        val answer = JSONObject(JSONObject("{\"a\":" + call.substring(prefix.length, call.length - 1) + "}").getString("a"))
        assertNotEquals(0, answer.getInt("ret"))
        assertEquals("qq", answer.getJSONObject("data").getString("dest"))
        assertEquals("web", answer.getJSONObject("data").getString("type"))
    }

    @Test
    fun requestWithAnUnknownDestinationAnswersNothing() {
        share("""{"type":"web","dest":"fax","title":"t","desc":"d","data":"https://x.example"}""")

        assertEquals(null, lastCall())
    }
}
