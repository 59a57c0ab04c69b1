/*
 * Typed shortcuts for Android system services plus helpers built on them: screen state, call-state
 * listening and a recent-task package check. Every getter goes through getSystemService, which
 * returns null for a null context or empty service name and otherwise casts what
 * Context.getSystemService returns to the type the caller expects. The phone helpers register a
 * PhoneStateListener and hand back the TelephonyManager, so the caller can later unregister
 * through that same manager.
 */
package com.ximalaya.ting.android.xmutil;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * 常用系统服务的工具类
 */

public class SystemServiceUtils {

    /**
     * The cast is unchecked: T is inferred from the assignment, so asking for a service of another
     * type fails with ClassCastException at the caller's assignment, not here.
     */
    public static <T> T getSystemService(Context context, String service) {
        if (context == null || TextUtils.isEmpty(service)) {
            return null;
        }
        return (T)context.getSystemService(service);
    }

    public static ActivityManager getActivityManager(Context context) {
        return getSystemService(context, Context.ACTIVITY_SERVICE);
    }

    public static WindowManager getWindowManager(Context context) {
        return getSystemService(context, Context.WINDOW_SERVICE);
    }

    public static AudioManager getAudioManager(Context context) {
        return getSystemService(context, Context.AUDIO_SERVICE);
    }

    public static SensorManager getSensorManager(Context context) {
        return getSystemService(context, Context.SENSOR_SERVICE);
    }

    public static NotificationManager getNotificationManager(Context context) {
        return getSystemService(context, Context.NOTIFICATION_SERVICE);
    }

    public static ConnectivityManager getConnectivityManager(Context context) {
        return getSystemService(context, Context.CONNECTIVITY_SERVICE);
    }

    public static InputMethodManager getInputMethodManager(Context context) {
        return getSystemService(context, Context.INPUT_METHOD_SERVICE);
    }

    public static TelephonyManager getTelephonyManager(Context context) {
        return getSystemService(context, Context.TELEPHONY_SERVICE);
    }

    public static PowerManager getPowerManager(Context context) {
        return getSystemService(context, Context.POWER_SERVICE);
    }

    public static WifiManager getWifiManager(Context context) {
        return getSystemService(context, Context.WIFI_SERVICE);
    }

    public static boolean isScreenOn(Context context) {
        // A null context yields a null manager and therefore false.
        PowerManager powerManager = getPowerManager(context);
        if (powerManager == null) {
            return false;
        }
        try {
            // Exceptions from the manager are printed and reported as screen off.
            return powerManager.isScreenOn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 监听电话状态变化
     */
    public static TelephonyManager listenPhoneState(Context context, PhoneStateListener observer) {
        // Uses the standard telephony service name and call-state events only.
        return listenPhoneStateWithFlags(context, Context.TELEPHONY_SERVICE, observer, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * 监听电话状态变化
     */
    public static TelephonyManager listenPhoneStateForService(Context context, String telephonyService, PhoneStateListener observer) {
        // Same call-state events, but the caller picks the service name, which must resolve to a
        // TelephonyManager.
        int events = PhoneStateListener.LISTEN_CALL_STATE;
        return listenPhoneStateWithFlags(context, telephonyService, observer, events);
    }

    /**
     * 监听电话状态变化
     */
    public static TelephonyManager listenPhoneStateWithFlags(Context context, String telephonyService, PhoneStateListener observer, int events) {
        // A null observer or unavailable manager returns null without registering, so null means
        // nothing is listening.
        if (observer == null) {
            return null;
        }
        TelephonyManager telephonyManager = getSystemService(context, telephonyService);
        if (telephonyManager == null) {
            return null;
        }
        // Registration lasts until the caller calls listen with LISTEN_NONE on the returned
        // manager.
        telephonyManager.listen(observer, events);
        return telephonyManager;
    }

    /**
     * 是否在任务栈内有指定包名的应用程序
     */
    public static boolean isPackageInRecentTasks(Context context, String packageName) {
        /**
         * 是否在任务栈内
         */
        boolean isInRecentTask = true;
        // An empty package name or missing ActivityManager returns true, the default of
        // isInRecentTask, without checking any task.
        if (TextUtils.isEmpty(packageName)) {
            return isInRecentTask;
        }
        ActivityManager activityManager = getActivityManager(context);
        if (activityManager == null) {
            return isInRecentTask;
        }
        // From Lollipop, getAppTasks lists only this app's own tasks, so a match means one of them
        // has a base intent whose component belongs to packageName.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.AppTask> taskList = activityManager.getAppTasks();
            if (taskList != null && !taskList.isEmpty()) {
                for (ActivityManager.AppTask appTask : taskList) {
                    ActivityManager.RecentTaskInfo recentTaskInfo = null;
                    if (appTask != null) {
                        recentTaskInfo = appTask.getTaskInfo();
                    }
                    if (recentTaskInfo != null && recentTaskInfo.baseIntent != null && recentTaskInfo.baseIntent.getComponent() != null) {
                        // TextUtils.equals compares exact package names and treats two nulls as
                        // equal.
                        if (TextUtils.equals(packageName, recentTaskInfo.baseIntent.getComponent().getPackageName())) {
                            return true;
                        }
                    }
                }
            }
            // No match on the newer path returns false, including when the task list is empty.
            return false;
        } else {
            // Older releases query up to 100 recent tasks, leaving out ones no longer available,
            // and compare each base intent's package.
            List<ActivityManager.RecentTaskInfo> taskList = activityManager.getRecentTasks(100, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
            if (taskList != null && !taskList.isEmpty()) {
                for (int i = 0; i < taskList.size(); i++) {
                    ActivityManager.RecentTaskInfo recentTaskInfo = taskList.get(i);
                    if (recentTaskInfo != null && recentTaskInfo.baseIntent != null) {
                        if (recentTaskInfo.baseIntent.getComponent() != null) {
                            if (TextUtils.equals(packageName, recentTaskInfo.baseIntent.getComponent().getPackageName())) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

}
