/*
 * Chains an app-specific crash step in front of whatever default handler was installed before.
 */
package com.talreto.common.android.lib.exception

/**
 * Uncaught-exception handler base: [init] installs it as the default handler; each uncaught
 * exception goes to [handleException] first, then to the handler that was installed before.
 */
abstract class AbsCrashHandler : Thread.UncaughtExceptionHandler {

    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    fun init() {
        val current = Thread.getDefaultUncaughtExceptionHandler()
        // A second init must not make the handler its own predecessor, or each crash would call it
        // again without end.
        if (current !== this) {
            previousHandler = current
            Thread.setDefaultUncaughtExceptionHandler(this)
        }
    }

    abstract fun handleException(threadName: String, ex: Throwable)

    override fun uncaughtException(t: Thread, e: Throwable) {
        try {
            handleException(t.name, e)
        } finally {
            // With no earlier handler nothing runs after handleException.
            previousHandler?.uncaughtException(t, e)
        }
    }
}
