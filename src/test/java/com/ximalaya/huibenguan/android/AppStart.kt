/*
 * Starts the app the way a launcher would, reading the launch activity from the merged manifest
 * instead of naming it. It then prints the resulting screen and any dialog still showing.
 * StubServers and HostAudio are set up before the activity is built, so both are in place from its
 * first lifecycle call. The texts helper walks the view tree depth first to collect the visible
 * text.
 */
package com.ximalaya.huibenguan.android

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubservers.StubServers
import java.time.Duration

/**
 * The start, not a test (surefire's default pattern does not pick it up): boots the app from its manifest under
 * Robolectric, its application and then its launcher activity, and prints what the first screen shows.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class AppStart {

    @Test
    fun start() {
        StubServers.start() // the app's servers, on this machine (README: server stand-ins)
        val app = RuntimeEnvironment.getApplication()
        HostAudio.setUp(app) // the device's audio decoder, and the player setting that picks ExoPlayer
        // This is null only if the manifest declares no launcher activity, and the !! then fails
        // the run.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<out Activity>
        // setup drives create, start and resume before the clock is advanced.
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        // The launcher decides after a 500 ms delay (consent dialog, or home/login), so the clock is run past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        println("application: ${app.javaClass.name}")
        println("screen: ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach { println("  screen text: $it") }
        // Only the most recent dialog is read, and only if it is still showing.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            texts(dialog.window!!.decorView).forEach { println("  dialog text: $it") }
        }
    }

    /**
     * An invisible or gone view hides its whole subtree, because its children are never visited.
     * Blank texts are dropped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
