/*
 * isNotificationEnabled reads the app-wide switch through NotificationManagerCompat, and
 * openNotificationSettings starts the settings screen where it can be changed.
 */
package com.ximalaya.huibenguan.android.tool

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

/**
 * Whether this app may post notifications, and the way to the system page that switches it on.
 */
object AppFlags {

    fun isNotificationEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun openNotificationSettings(context: Context) {
        // From API 26, the app's own notification page opens with the package passed as an extra.
        // Earlier versions get the app details page, addressed by a package URI.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        }
        context.startActivity(intent)
    }
}
