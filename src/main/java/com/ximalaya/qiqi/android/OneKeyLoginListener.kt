/*
 * Receives action callbacks from the quick-login SDK, which MainActivity registers with this
 * single lazily created instance while building the login view. Every callback is logged; type 2
 * also prints the result, type 3 sends a click trace event, and other types do nothing more.
 */
package com.ximalaya.qiqi.android

import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.qiqi.android.MainActivity.Companion.TAG
import com.ximalaya.ting.android.xmtrace.XmTrace

internal class OneKeyLoginListener : com.chuanglan.shanyan_sdk.d.a_2 {

    companion object {
        val instance by lazy {
            OneKeyLoginListener()
        }
    }

    override fun a(type: Int, result: Int, message: String?) {
        UtilLog.d(TAG, "-----oneKeyLogin type $type code $result message $message")
        when {
            type == 2 -> {
                println("MainActivity.ActionListner  $result")

            }
            type == 3 -> {
                XmTrace.Trace().click(28169)
                    .put("click_phone_login", "1")
                    .put("currPage", "MainActivity")
                    .send()

            }
        }
    }

}
