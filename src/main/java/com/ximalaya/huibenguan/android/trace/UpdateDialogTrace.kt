/*
 * Reports the update-check dialog with two events: a dialogView event, and a dialogClick event
 * that carries the caller's type string as versionUpGrade. Both are tagged with CheckUpdateDialog
 * as currPage.
 */
package com.ximalaya.huibenguan.android.trace

import com.ximalaya.ting.android.xmtrace.XMTraceApi

fun trackUpdateDialogView() {
    XMTraceApi.EventBuilder()
        .setMetaId(34403)
        .setServiceId("dialogView")
        .addParam("currPage", "CheckUpdateDialog")
        .send()
}

fun trackUpdateDialogClick(type: String) {
    XMTraceApi.EventBuilder().setMetaId(34404)
        .setServiceId("dialogClick")
        .addParam("versionUpGrade", type)
        .addParam("currPage", "CheckUpdateDialog")
        .send()
}
