/*
 * Feeds link strings to the two routers, SchemaController.handleAction and SchemaController2, with
 * a bare activity as context, and reads back the intent each one started. handleAction returns
 * whether it handled the link, and an itingkid link given to it goes on to the second router. next
 * pops the most recently started intent, or null when none was started.
 */
package com.ximalaya.huibenguan.android.schema

import android.app.Activity
import android.content.Intent
import com.ximalaya.huibenguan.android.container.navigation.NavigationActivity
import com.ximalaya.huibenguan.android.container.navigation.dashboard.course.CourseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder

/** Links as a page, a push or the start screen hands them to the two routers. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class SchemaLinkTest {

    /**
     * JUnit makes a new instance per test, so each test gets a fresh activity with no started
     * intents.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun next(): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun encodedWebLinkOpensTheH5Container() {
        val page = "https://m.audio-platform.example/gatekeeper/a?b=1"
        // The page is URL-encoded once into the url parameter; the router must decode it once to
        // hand the original page to the container.
        val link = "qimiaohuiben://wireless/H5_Page_Encode?url=" + URLEncoder.encode(page, "utf-8")

        assertTrue(SchemaController().handleAction(false, activity, link))

        val intent = next()!!
        assertEquals(CourseActivity::class.java.name, intent.component?.className)
        assertEquals(page, intent.getStringExtra("URL"))
    }

    @Test
    fun anEncodedPageKeepsItsOwnEscapesThroughBothRouters() {
        // The page holds its own escapes %2B and %25; encoding turns them into %252B and %2525,
        // and a single decode must give them back unchanged, not as "+" and "%".
        val page = "https://m.audio-platform.example/gatekeeper/a?q=1%2B1&p=50%25"
        val encoded = URLEncoder.encode(page, "utf-8")

        assertTrue(SchemaController().handleAction(false, activity, "qimiaohuiben://wireless/H5_Page_Encode?url=$encoded"))
        assertEquals(page, next()?.getStringExtra("URL"))

        // The same encoded page, under the itingkid scheme, must reach the second router's
        // container the same way.
        SchemaController2.handleScheme(activity, "itingkid://wireless/H5_Page_Encode?url=$encoded")
        assertEquals(page, next()?.getStringExtra("URL"))
    }

    @Test
    fun itingkidHomeLinkGoesHomeThroughTheSecondRouter() {
        // The qimiaohuiben router accepts this itingkid link, and the home screen opens through
        // the second router.
        assertTrue(SchemaController().handleAction(false, activity, "itingkid://wireless/H5_GO_HomePage"))

        assertEquals(NavigationActivity::class.java.name, next()?.component?.className)
    }

    @Test
    fun dialLinkOpensTheDialerWithTheNumber() {
        // The tel parameter becomes a tel: URI on an ACTION_DIAL intent, which opens the dialer
        // without placing a call.
        assertTrue(SchemaController().handleAction(false, activity, "qimiaohuiben://wireless/system_dial?tel=4001234567"))

        val intent = next()!!
        assertEquals(Intent.ACTION_DIAL, intent.action)
        assertEquals("tel:4001234567", intent.dataString)
    }

    @Test
    fun unknownOrUnhandledPathsOpenNothing() {
        assertFalse(SchemaController().handleAction(false, activity, "qimiaohuiben://wireless/no_such_page"))
        // web_share and web are answered with false here, the same as an unknown path.
        assertFalse(SchemaController().handleAction(false, activity, "qimiaohuiben://wireless/web_share"))
        assertFalse(SchemaController().handleAction(false, activity, "qimiaohuiben://wireless/web"))
        assertNull(next())
    }

    @Test
    fun onlyTheOnLoadEventOfAnItingkidLinkCountsAsPageLoaded() {
        // Only the itingkid scheme with eventName=onLoad counts; another event name, or an https
        // link with the same path, does not.
        assertTrue(SchemaController2.isH5LoadEvent(activity, "itingkid://x/H5_Event?eventName=onLoad"))
        assertFalse(SchemaController2.isH5LoadEvent(activity, "itingkid://x/H5_Event?eventName=onShow"))
        assertFalse(SchemaController2.isH5LoadEvent(activity, "https://x/H5_Event?eventName=onLoad"))
    }
}
