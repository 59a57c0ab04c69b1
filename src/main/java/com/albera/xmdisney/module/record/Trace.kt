/*
 * Sends a loading trace click event with the given state, first-open flag and duration, with
 * currPage set to cocosLoading. It then writes the same values to the debug log under TAG.
 */
package com.albera.xmdisney.module.record

import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.ting.android.xmtrace.XMTraceApi

const val TAG = "traceLoading"
fun traceLoading(status: String, firstOpen: String, time: Long) {
    XMTraceApi.EventBuilder()
            .click(34734)
            .addParam("cocosState", status)
            .addParam("firstOpen", firstOpen)
            .addParam("time", "$time")
            .addParam("currPage", "cocosLoading")
            .send()
    UtilLog.d(TAG, "state:$status firstOpen:${firstOpen} time:${time}")
}
