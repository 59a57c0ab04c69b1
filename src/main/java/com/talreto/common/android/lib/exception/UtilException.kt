/*
 * Central handling for caught exceptions. handlerThrowable unwraps RxJava's
 * OnErrorNotImplementedException, logs the error, passes it to the replaceable
 * handleReportException hook with a fixed API-type ExceptionInfo, and then runs an optional custom
 * handler. The hook does nothing until other code assigns it, so reporting is a no-op by default.
 * dumpHprofDataToFile writes a heap dump to a timestamped file under external storage.
 * ExceptionInfo and ExceptionType carry the code, category, severity level and user-facing texts
 * that go to the reporter.
 */
package com.talreto.common.android.lib.exception

import android.os.Debug
import android.os.Environment
import com.talreto.common.android.lib.util.UtilLog
import io.reactivex.exceptions.OnErrorNotImplementedException
import io.sentry.SentryLevel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object UtilException {

    /**
     * The default lambda ignores all five arguments, so a report made before this is assigned is
     * dropped.
     */
    var handleReportException: (tag: String, extra: String, throwable: Throwable, exceptionInfo: ExceptionInfo, netLogMsg: String?) -> Unit =
        { _, _, _, _, _ ->

        }

    /**
     * 异常捕获时，用于log异常输出
     */
    fun getThrowableMsg(t: Throwable): String {
        return "${t.javaClass}\n" +
                "\t•${t.message}"
    }
    /**
     * 异常捕获时，用于Log异常输出

     * @param tagName 指定Log的Tag
     * @param tagValue 用于对当前捕获的异常进行准确定位即定位到被catch的api、清楚catch中的业务
     *
     * @param isReportException 是否向后台上传异常日志
     */
    fun handlerThrowable(
        tagName: String,
        tagValue: String,
        t: Throwable,
        netLogMsg: String? = null,
        isReportException: Boolean = true,
        customHandler: () -> Unit = {}
    ) {


        // Only the reported throwable is unwrapped; the log line below still uses the message of
        // the original t.
        val throwable = attemptGetCause(t)
        UtilLog.d(
            "UtilException",
            "handleThrowable",
            tagName,
            tagValue,
            t.message
        )

        // When false, only the log call and customHandler run.
        if (isReportException) {
            handleReportException(
                tagName,
                tagValue,
                throwable,
                ExceptionInfo("000", ExceptionType.API),
                netLogMsg
            )
        }
        // Runs after reporting whether or not a report was sent.
        customHandler()



    }


    /**
     * For an OnErrorNotImplementedException, returns the wrapped cause so the report shows the
     * real error. Any other throwable, or a wrapper with no cause, is returned unchanged.
     */
    private fun attemptGetCause(e: Throwable): Throwable {
        return if (e is OnErrorNotImplementedException && e.cause != null) {
            e.cause!!
        } else e
    }

    /**
     * 转储hprof文件
     */
    fun dumpHprofDataToFile() {
        val baseDir = Environment.getExternalStorageDirectory().toString() + "/finelib/"
        // Millisecond precision keeps file names distinct for dumps taken within the same second.
        val sdf = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault())
        val timestamp = sdf.format(Date())

        val hprofFolder = File("$baseDir/crash/hprof/")
        if (!hprofFolder.exists()) {
            hprofFolder.mkdirs()
        }
        val hprofFile = File(hprofFolder, "$timestamp.hprof")
        UtilLog.d(
            "UtilException",
            "dumpHprofDataToFile",
            hprofFile.absolutePath
        )
        // A dump failure is printed, not rethrown.
        try {
            Debug.dumpHprofData(hprofFile.absolutePath)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    class ExceptionInfo(
        var code: String,
        var type: ExceptionType,
        var isReportException: Boolean = true,
        var level: SentryLevel = SentryLevel.WARNING,
        var isCustomHandler: Boolean = false
    )

    enum class ExceptionType(var title: String, var diagnoseMsg: String) {

        /**
         * Api的异常
         */
        API(
            "网络请求失败", "网络请求失败，请重试。若仍无法解决请联系客服人员"
        ),
        UNKNOWN(
            "未知异常！", "请重启应用后重试，若仍无法解决请联系客服人员"
        ),
        NETWORK(
            "网络异常！", "请检查网络是否连接，若已连接请测试网络状况。若仍无法解决请联系客服人员。"
        )

    }

}
