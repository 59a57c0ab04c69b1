/*
 * Connects the library to the Sentry Android SDK. Initialization configures the client and points
 * the UtilException report hook at a private event builder. User identity and tags go onto the
 * shared Sentry scope, and the public report methods build one SentryEvent per call and capture
 * it. Call initSentry first, so captured events have a DSN and the exception hook is in place.
 */
package com.talreto.common.android.lib.util

import android.content.Context

import com.talreto.common.android.lib.exception.UtilException

import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroid
import io.sentry.protocol.Message
import io.sentry.protocol.User

import java.io.PrintWriter
import java.io.StringWriter

object UtilSentry {

    /**
     * @param sentryUrl Sentry后台上获取的Dsn地址
     */
    fun initSentry(context: Context, releaseVersion: String = "-", deviceId: String = "-", email: String = "-", sampleRate: Double = 1.0, sentryUrl: String, environment: String) {
        // sampleRate is the share of events that are sent: 1.0 sends every event and 0.5 sends
        // about half.
        SentryAndroid.init(context) { options ->
            options.dsn = sentryUrl
            options.environment = environment
            options.release = releaseVersion
            options.sampleRate = sampleRate
            // Stack frames from java. packages are marked as not in-app, and io.sentry frames are
            // marked as in-app.
            options.addInAppExclude("java.")
            options.addInAppInclude("io.sentry")
        }
        // After this assignment, every exception passed to the UtilException hook becomes a Sentry
        // event, taking its code and level from exceptionInfo.
        UtilException.handleReportException = { tagName, tagValue, t, exceptionInfo, exceptionMessage ->
            report(tagName, tagValue, t, exceptionInfo.code, exceptionMessage, exceptionInfo.level)
        }
        UtilLog.d("utilSentry", "-----initSentry $releaseVersion sentryUrl $sentryUrl")
    }

    fun updateSentry(userId: String? = null, deviceId: String? = null, email: String? = null) {
        UtilLog.d("utilSentry", "-----updateSentry $userId || $email ")
        // A new User is built on each call, so a field left null here is unset on the user that
        // replaces the old one.
        val userF = User()
        if (userId != null) {
            userF.id = userId
            // Tags are only set when their value is non-null, so tags from an earlier call stay on
            // the scope.
            Sentry.setTag("userID", userId)
        }
        if (email != null) {
            userF.email = email
            Sentry.setTag("userEmail", email)
        }
        if (deviceId != null) {
            Sentry.setTag("deviceId", deviceId)
        }
        Sentry.setUser(userF)
    }

    /**
     * 常规Exception
     */
    private fun report(tagName: String, tagValue: String, exception: Throwable, exceptionCode: String? = null, exceptionMessage: String? = null, level: SentryLevel) {
        // The exception is not attached as the event's throwable, only as its toString() text in a
        // breadcrumb, so no stack trace is uploaded.
        val event = SentryEvent().apply {
            message = Message().apply { this.message = tagName }
            this.level = level
            val breadCrumb = Breadcrumb().apply {
                message = exception.toString()
                setData(tagName, tagValue)
            }
            addBreadcrumb(breadCrumb)
            // The code and message tags are added only when present.
            exceptionCode?.let {
                setTag("Exception Code", it)
            }
            exceptionMessage?.let {
                setTag("Exception Message", it)
            }
        }
        UtilLog.d("utilSentry", "-----report tagName $tagName tagValue $tagValue ")
        Sentry.captureEvent(event)
    }

    /**
     * @param tagName 设置为 logger 标签
     * @param breadcrumb 描述那个 tagName 操作过程
     * @param level FATAL WARNING INFO DEBUG ERROR
     * @param exception 最终错误情况的exception 跟 breadcrumb 一并上传
     */
    fun reportMessage(messageTitle: String, tagName: String? = null, exception: Throwable? = null, breadcrumb: Breadcrumb? = null, level: SentryLevel = SentryLevel.INFO) {
        UtilLog.d("utilSentry", "----reportMessage bread size $tagName")
        val event = SentryEvent().apply {
            message = Message().apply { this.message = messageTitle }
            this.level = level
            tagName?.let { setTag("logger", it) }
            breadcrumb?.let { addBreadcrumb(it) }
            // Here the throwable is attached, so the event carries its stack trace, unlike report.
            exception?.let { throwable = it }
        }
        Sentry.captureEvent(event)
    }

    fun reportMark(messageTitle: String, msg: String? = null, exception: Throwable? = null, tag: String? = null, lv: SentryLevel = SentryLevel.INFO) {
        // With a null exception nothing is printed, and stackStr is an empty string.
        val stackStr = StringWriter().apply {
            (exception as java.lang.Throwable?)?.printStackTrace(PrintWriter(this))
        }.toString()
        // An explicit msg wins over the stack text, and only that text reaches Sentry, as a
        // breadcrumb.
        val finalMsg = msg ?: stackStr
        val breadCrumb = Breadcrumb(finalMsg)
        println("---report $finalMsg")
        reportMessage(messageTitle, tag, breadcrumb = breadCrumb, level = lv)
    }
}
