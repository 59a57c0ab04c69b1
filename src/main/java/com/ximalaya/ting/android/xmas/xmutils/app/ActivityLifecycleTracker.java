/*
 * Tracks activity lifecycle callbacks to keep an ordered list of live activities, with the most
 * recently touched one at the tail, and tells listeners when the app moves between foreground and
 * background. A start counter rises on each start and falls on each stop of a tracked activity. At
 * zero or below, the app is marked background and listeners get onBackground; the next resume
 * sends onForeground. Stops caused by a configuration change lower a separate counter instead, so
 * the restart that follows them is absorbed.
 */
package com.ximalaya.ting.android.xmas.xmutils.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Ordered from least to most recently touched; package-private so AppHelper can clear it when
     * the tracked application changes.
     */
    final LinkedList<Activity> activityStack = new LinkedList<>();
    final List<AppStateListener> listeners   = new CopyOnWriteArrayList<>();

    private int     startedCount       = 0;
    /**
     * Goes negative while a configuration restart is pending: each such stop lowers it by one, and
     * the matching start raises it back instead of adding to startedCount.
     */
    private int     configChangingCount = 0;
    private boolean isBackground       = true;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        trackActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!isBackground) {
            trackActivity(activity);
        }

        //更改配置时标志回会到starting状态
        if (configChangingCount < 0) {
            configChangingCount++;
        } else {
            //多activity starting/stopped计数
            startedCount++;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        trackActivity(activity);
        if (this.isBackground) {
            this.isBackground = false;
            dispatchAppState(true, activity.getIntent());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity.isChangingConfigurations()) {
            //更改配置时标志减1
            configChangingCount--;
        } else {
            //正常退出时，不断减小startedCount的值
            if (activityStack.contains(activity)) {
                startedCount--;
            }

            // Example: two started activities give 2, and stopping both brings it to 0 and marks
            // the app background.
            if (startedCount <= 0) {
                //startedCount小于等于0时，标志app进入后台
                isBackground = true;
                dispatchAppState(false,activity.getIntent());
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityStack.remove(activity);
    }

    private void dispatchAppState(boolean isForeground, Intent intent) {
        if (listeners.isEmpty()) {
            return;
        }

        for (AppStateListener listener : listeners) {
            if (listener == null) {
                return;
            }
            if (isForeground) {
                listener.onForeground(intent);
            } else {
                listener.onBackground(intent);
            }
        }
    }

    private void trackActivity(Activity activity) {
        // Moves an already tracked activity to the tail unless it is already there; getLast cannot
        // fail here because the list holds at least this activity.
        if (activityStack.contains(activity)) {
            if (!activityStack.getLast().equals(activity)) {
                activityStack.remove(activity);
                activityStack.addLast(activity);
            }
        } else {
            activityStack.addLast(activity);
        }
    }
}
