/*
 * Sends the child lock's analytics events through XMTraceApi: a page view with a fixed page name
 * when the lock shows, a page exit when it closes, and a click that carries a pass or fail flag
 * for each answer.
 */
package com.ximalaya.huibenguan.android.childrenlock

import com.ximalaya.ting.android.xmtrace.XMTraceApi

class ChildLockTracker {
    companion object{
        fun trackShow() {
            XMTraceApi.EventBuilder()
                .pageView(34892, "childLock")
                .addParam("currPage", "childLock")
                .send()
        }

        fun trackDismiss() {
            XMTraceApi.EventBuilder()
                .pageExit(34893)
                .send()
        }

        fun trackCrossLock(crossChildLock: String) {
            XMTraceApi.EventBuilder()
                .click(34894)
                .addParam("crossChildLock_YN", crossChildLock)
                .addParam("currPage", "childLock")
                .send()
        }
    }
}
