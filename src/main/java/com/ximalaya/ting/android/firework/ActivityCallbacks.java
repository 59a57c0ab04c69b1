/*
 * Counts started activities for FireworkManager to derive its foreground state. A start from zero
 * marks the first activity, and a stop that brings the count to zero or below tags the newest
 * close trace and records that the app left the foreground at least once.
 */
package com.ximalaya.ting.android.firework;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Must be set before any start or stop callback runs, since both dereference it.
     */
    FireworkManager manager;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Clamps a count that unmatched stops drove negative, so the next start counts from zero.
        if (manager.startedActivityCount < 0) {
            manager.startedActivityCount = 0;
        }
        if (manager.startedActivityCount == 0) {
            manager.firstActivity = true;
        } else {
            manager.firstActivity = false;
        }
        manager.startedActivityCount++;
        manager.foreground = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        manager.startedActivityCount--;
        if (manager.startedActivityCount <= 0) {
            manager.markLastCloseType();
            manager.foreground = false;
            manager.stoppedOnce = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
