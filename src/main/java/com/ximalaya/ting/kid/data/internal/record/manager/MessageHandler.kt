/*
 * Handler bound to a given looper whose handleMessage runs the message's callback Runnable.
 */
package com.ximalaya.ting.kid.data.internal.record.manager

import android.os.Handler
import android.os.Looper
import android.os.Message

internal class MessageHandler(looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        msg.callback.run()
    }
}
