/*
 * Finds the current process name, checks whether it is the app's main process, and shuts down the
 * app's services, tasks and process. getCurProcessName caches its result in sCurProcessName. It
 * first looks up its own pid among ActivityManager's running processes, and falls back to reading
 * /proc/<pid>/cmdline. isMainProcess compares that name with the package name.
 */
package com.talreto.common.android.lib.util

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Process
import android.text.TextUtils
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

object UtilProcess {
    fun isMainProcess(context: Context): Boolean {
        val processName = getCurProcessName(context)
        // This reduces to a non-null name equal to the package name. For example, "pkg:push" gives
        // false.
        return ((processName == null || !processName.contains(":"))
                && processName != null && processName == context.packageName)
    }

    var sCurProcessName: String? = null
    fun getCurProcessName(context: Context): String? {
        // A cached non-empty name is returned without any lookup. A null or empty cache, including
        // one left by a failed fallback, triggers the full lookup again.
        if (!TextUtils.isEmpty(sCurProcessName)) {
            return sCurProcessName
        }
        try {
            val pid = Process.myPid()
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // If runningAppProcesses is null, iterating it throws, the catch prints the error, and
            // the /proc fallback runs.
            for (appProcess in activityManager.runningAppProcesses) {
                if (appProcess.pid == pid) {
                    sCurProcessName = appProcess.processName
                    return sCurProcessName
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        sCurProcessName = getProcessNameFromProc()
        return sCurProcessName
    }

    private fun getProcessNameFromProc(): String? {
        var bufferedReader: BufferedReader? = null
        try {
            val pid = Process.myPid()
            bufferedReader = BufferedReader(
                InputStreamReader(
                    FileInputStream("/proc/$pid/cmdline"),
                    StandardCharsets.ISO_8859_1
                )
            )
            val stringBuilder = StringBuilder()
            var ch: Int
            // cmdline holds NUL-separated arguments. Reading stops at the first 0 byte or at end
            // of file (-1), so only the first argument, the process name, is kept. ISO_8859_1 maps
            // each byte to one char.
            while (bufferedReader.read().also { ch = it } > 0) {
                stringBuilder.append(ch.toChar())
            }
            val processName = stringBuilder.toString()
            try {
                bufferedReader.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return processName
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return null
    }

    fun stopServiceAndProcess(context: Context, appId: String) {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val services = am.getRunningServices(Int.MAX_VALUE)

        // Each running service whose process name starts with appId is stopped first, then the
        // app's tasks are removed, and only then is the current process killed.
        for (runningServiceInfo in services.filter { it.process.startsWith(appId) }) {
            context.stopService(Intent().setComponent(runningServiceInfo.service))
        }

        finishAndRemoveTask(context)

        Process.killProcess(Process.myPid())
    }

    /**
     * Clear recent task list.
     */
    fun finishAndRemoveTask(context: Context) {
        val am: ActivityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appTasks: List<ActivityManager.AppTask>? = am.getAppTasks()
        if (appTasks != null) {
            for (appTask in appTasks) {
                // Each task is finished separately. An IllegalArgumentException for one task is
                // printed and the loop goes on.
                try {
                    appTask.finishAndRemoveTask()
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
