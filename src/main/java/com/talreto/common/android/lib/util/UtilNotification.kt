/*
 * Builds and posts a notification that opens an activity when tapped; the caller fills in that
 * activity's Intent. notify passes everything to createNotification and posts the result under the
 * tag, using the tag's hash code as the id. createNotification builds with NotificationCompat on a
 * channel whose id is the package name, and registers that channel on Oreo and later with the tag
 * as its name. On Xiaomi devices it attaches a MIUI extra object by reflection and ignores any
 * failure.
 */
package com.talreto.common.android.lib.util

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import com.talreto.common.android.lib.FineLib
import java.lang.reflect.Field

object UtilNotification {

    fun notify(
        context: Context = FineLib.currentApplication,
        notificationManager: NotificationManager = FineLib.currentApplication.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager,
        uri: Uri? = null,
        title: String,
        ticker: String,
        whenTime: Long,
        contentText: String,
        @DrawableRes smallIcon: Int,
        largeIcon: Int,
        IntentResult: ((Intent) -> Unit),
        tag: String = "1",
        autoCancel: Boolean = true
    ) {
        val notification = createNotification(
            context,
            notificationManager,
            uri,
            title,
            ticker,
            whenTime,
            contentText,
            smallIcon,
            largeIcon,
            IntentResult,
            tag,
            autoCancel
        )
        // The id comes from the tag, so posting again with the same tag replaces the earlier
        // notification. The default tag is "1".
        notificationManager.notify(tag, tag.hashCode(), notification)
    }

    fun createNotification(
        context: Context = FineLib.currentApplication,
        notificationManager: NotificationManager = FineLib.currentApplication.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager,
        uri: Uri?,
        title: String,
        ticker: String,
        whenTime: Long,
        contentText: String,
        @DrawableRes smallIcon: Int,
        largeIcon: Int, intentResult: ((Intent) -> Unit),
        tag: String,
        autoCancel: Boolean = false
    ): Notification {
        // The caller's lambda runs first. The action and flags set after it override whatever it
        // set there: flags is replaced wholesale, not or-ed.
        val intent = Intent().apply {
            intentResult.invoke(this)
            action = tag
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        // Request code 0 is shared, so PendingIntents are told apart by the Intent's action,
        // component and data, not by its extras. Because the action is the tag, each tag gets its
        // own PendingIntent. Reusing a tag refreshes the extras through FLAG_UPDATE_CURRENT.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notification: Notification
        // Every notification built here uses the package name as its channel id, so they all share
        // one channel.
        val notificationBuilder = NotificationCompat.Builder(context, context.packageName).apply {
            setContentTitle(title)
            setContentText(contentText)
            setSmallIcon(smallIcon)
            setAutoCancel(autoCancel)
            setTicker(ticker)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setWhen(whenTime)
            // Priority and defaults matter before Oreo; from Oreo on, the channel's importance
            // governs. A sound is set only when a uri is given.
            setPriority(NotificationCompat.PRIORITY_MAX)
            setContentIntent(pendingIntent)
            setDefaults(Notification.DEFAULT_LIGHTS or Notification.DEFAULT_VIBRATE)
            uri?.let {
                setSound(uri)
            }
        }
        notification = notificationBuilder.build()

        //Android 8.0 必须加channel
        if (UtilBuild.isUpOreo()) {
            // Creating a channel again with an existing id does not change its importance, so
            // IMPORTANCE_DEFAULT applies only on first creation.
            val channel = NotificationChannel(
                context.packageName, tag,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        //给Xiaomi系统加上自定义图标
        if (Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)) {
            // If the MIUI class or fields are missing, the exception is swallowed and the plain
            // notification is still returned.
            try {
                @SuppressLint("PrivateApi")
                val miuiNotificationClass: Class<*> = Class.forName("android.app.MiuiNotification")
                val miuiNotification: Any = miuiNotificationClass.newInstance()
                val customizedIcon: Field = miuiNotification.javaClass.getDeclaredField("customizedIcon")
                customizedIcon.isAccessible = true
                customizedIcon.set(miuiNotification, true)
                val extraNotification = notification.javaClass.getField("extraNotification")
                extraNotification.isAccessible = true
                extraNotification[notification] = miuiNotification
            } catch (e: Exception) {
            }
        }
        return notification
    }
}
