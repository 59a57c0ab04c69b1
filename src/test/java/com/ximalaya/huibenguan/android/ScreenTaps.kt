/*
 * Helpers for Robolectric screen tests: tap clears started screens, waits past the rows' debounce
 * on both the looper clock and the wall clock, clicks, runs the main looper, and reads the new
 * screen through nextStarted, which checks the application's queue before the activity's.
 */
package com.ximalaya.huibenguan.android

import android.app.Activity
import android.content.Intent
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The screen started last, through the application or through the activity. */
fun nextStarted(activity: Activity): Intent? =
    shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        ?: shadowOf(activity).nextStartedActivity

/**
 * Taps a view of the activity and returns the screen the tap started. The rows ignore a second
 * tap within 400 ms (ClickDebounce), so the clock moves on first; screens started before are
 * cleared.
 */
fun tap(activity: Activity, id: Int): Intent? {
    // Posted and delayed work from earlier steps runs before the tap.
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
    Thread.sleep(450) // past the rows' double-tap guard
    shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
    shadowOf(activity).clearNextStartedActivities()
    activity.findViewById<View>(id).performClick()
    ShadowLooper.idleMainLooper()
    return nextStarted(activity)
}
