/*
 * Handles push callbacks and acts only on notification clicks; every other callback returns false.
 * If the clicked content is JSON with a url field, that url is passed on: to the navigation screen
 * when the app process is running and a user is logged in, and to the main activity otherwise.
 * Content that fails to parse opens the main activity without the url.
 */
package com.ximalaya.huibenguan.android.push

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import com.google.gson.JsonParser
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.ximalaya.huibenguan.android.MainActivity
import com.ximalaya.huibenguan.android.container.navigation.NavigationActivity
import com.ximalaya.ting.android.xmpushservice.PushMessageHandler as IPushMessageHandler
import com.ximalaya.ting.kid.data.web.UserSession

class PushMessageHandler : IPushMessageHandler {

    override fun interceptCommand(context: Context?, message: MiPushCommandMessage?): Boolean {
        return false
    }

    override fun handleCommand(context: Context?, message: MiPushCommandMessage?): Boolean {
        return false
    }

    override fun passThrough(context: Context?, message: MiPushMessage?): Boolean {
        return false
    }

    override fun interceptClick(context: Context?, message: MiPushMessage?): Boolean {
        // A null message or content returns false and leaves the click unhandled. Past this point
        // the method returns true, even when parsing fails.
        val content = message?.content ?: return false
        val applicationContext = context?.applicationContext
        try {
            // Example: content {"url":"x"} yields "x". Content that is not a JSON object, or has
            // no url, throws and falls through to the catch.
            val pushUrl = JsonParser.parseString(content).asJsonObject.get("url").asString
            // With no application context, nothing is launched, yet the click is still reported as
            // handled.
            if (applicationContext != null) {
                val bundle = Bundle().apply {
                    putString("key_push_url", pushUrl)
                }
                // Both a running process with this exact name and a logged-in session are needed
                // to go straight to navigation.
                if (isAppProcessRunning(context, "com.ximalaya.huibenguan.android") &&
                    UserSession.getInstance().isLoggedIn()
                ) {
                    NavigationActivity.start(context, bundle)
                } else {
                    MainActivity.launch(context, true, bundle)
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            // The fallback launch carries no bundle, so the url is not passed on.
            MainActivity.launch(context, true)
        }
        return true
    }

    override fun handleArrived(context: Context?, message: MiPushMessage?): Boolean {
        return false
    }

    /**
     * Scans the running processes for a name equal to packageName. A null context, manager or
     * process list gives false.
     */
    private fun isAppProcessRunning(context: Context?, packageName: String?): Boolean {
        val activityManager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val runningAppProcesses = activityManager?.runningAppProcesses
        var isAppRunning = false
        if (runningAppProcesses != null) {
            val iterator = runningAppProcesses.iterator()
            while (iterator.hasNext()) {
                if ((iterator.next() as ActivityManager.RunningAppProcessInfo).processName == packageName) {
                    isAppRunning = true
                    break
                }
            }
        }
        return isAppRunning
    }

    companion object
}
