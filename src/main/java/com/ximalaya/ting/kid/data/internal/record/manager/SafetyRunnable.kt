/*
 * Wraps a block so that any Throwable, Errors included, is logged under the RecordManager tag
 * instead of escaping run().
 */
package com.ximalaya.ting.kid.data.internal.record.manager

import com.ximalaya.ting.kid.baseutils.Logger2

/**
 * Runs a record operation on the manager's thread; a failure is logged so that the thread goes on.
 */
internal class SafetyRunnable(private val block: () -> Unit) : Runnable {

    override fun run() {
        try {
            block()
        } catch (t: Throwable) {
            Logger2.error("RecordManager", t)
        }
    }
}
