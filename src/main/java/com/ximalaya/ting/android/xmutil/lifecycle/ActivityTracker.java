/*
 * Keeps an ordered list of live activities, with the one most recently created, resumed or started
 * in the foreground placed last, and works out when the whole app moves between foreground and
 * background. startedCount is raised on starts and lowered on stops of listed activities.
 * configChangeCount goes negative when a stop comes from a configuration change, so that the next
 * start is not counted. The first resume while flagged background sends onForeground to listeners,
 * and a normal stop that leaves startedCount at zero or below sends onBackground. getTopActivity
 * scans the list from its end and falls back to reading ActivityThread by reflection.
 */
package com.ximalaya.ting.android.xmutil.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Newest entry is last; trackActivity moves an entry to the end and onActivityDestroyed
     * removes it.
     */
    final LinkedList<Activity> activityStack;
    /**
     * A CopyOnWriteArrayList lets notifyListeners iterate while another thread adds a listener,
     * without ConcurrentModificationException.
     */
    final List<AppStateListener> listeners;

    private int startedCount = 0;
    private int configChangeCount = 0;
    /**
     * Starts true so the very first resume of the process reports foreground.
     */
    private boolean isBackground = true;

    public ActivityTracker() {
        activityStack = new LinkedList<>();
        listeners = new CopyOnWriteArrayList<>();
    }
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        trackActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // While flagged background a start does not reorder the list; the resume that follows will
        // do it.
        if (!isBackground) {
            trackActivity(activity);
        }
        // Example: on rotation the stop with isChangingConfigurations lowers configChangeCount to
        // -1, and the recreated activity's start brings it back to 0 instead of incrementing
        // startedCount, so startedCount stays balanced.
        if (configChangeCount < 0) {
            //每次旋转屏幕回到内部所有的activity的执行顺序是：
            //activity stop -> activity start -> activity resume
            ++configChangeCount;
        } else {
            ++startedCount;
        }
    }


    @Override
    public void onActivityResumed(Activity activity) {
        trackActivity(activity);
        // Only the first resume after a background transition notifies; later resumes just reorder
        // the list.
        if (isBackground) {
            isBackground = false;
            notifyListeners(true, activity.getIntent());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Configuration-change stops never touch startedCount and never report background.
        if (activity.isChangingConfigurations()) { //旋转
            --configChangeCount;
        } else {
            //只统计已记录的activity
            if (activityStack.contains(activity)) {
                --startedCount;
            }
            // Uses <= 0 so a count that has gone negative still reports background; this fires on
            // every such stop, even when already flagged background.
            if (startedCount <= 0) {
                isBackground = true;
                notifyListeners(false, activity.getIntent());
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

    /**
     * 返回当前处于resume状态的activity
     */
    public Activity getTopActivity() {
        if (!activityStack.isEmpty()) {
            // Walks from newest to oldest and skips entries that are finishing or, from API 17
            // where isDestroyed exists, destroyed.
            for (int i = activityStack.size() - 1; i >= 0; i--) {
                Activity activity = activityStack.get(i);
                if (activity != null && !activity.isFinishing()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || (!activity.isDestroyed())) {
                        return activity;
                    }
                }
            }
        }
        //从反射的activitythread中获取resumed的Activity
        Activity activity = findResumedActivity();
        if (activity != null) {
            trackActivity(activity);
        }
        return activity;
    }

    void addListener(AppStateListener listener){
        listeners.add(listener);
    }

    private void notifyListeners(boolean isForeground, Intent intent) {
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
        // An activity already last is left alone, otherwise it is moved to the end; example:
        // [A,B,C] tracking A gives [B,C,A].
        if (activityStack.contains(activity)) {
            if (activityStack.getLast().equals(activity)) {
                return;
            }
            activityStack.remove(activity);
        }
        activityStack.addLast(activity);
    }


    /**
     * Reads the ActivityThread field mActivityList by reflection and returns the activity of the
     * first record whose paused flag is false; any reflection exception gives null.
     */
    private Activity findResumedActivity() {
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread")
                    .invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivityList");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            if (activities == null) {
                return null;
            }
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (Exception e){
        }
        return null;
    }
}
