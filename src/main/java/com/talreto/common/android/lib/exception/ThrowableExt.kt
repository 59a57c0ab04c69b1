/*
 * Reports whether this throwable, or any throwable in its cause chain, is an OutOfMemoryError.
 */
@file:JvmName("UtilExceptionKt")

package com.talreto.common.android.lib.exception

fun Throwable.isOOM(): Boolean {
    if (this is OutOfMemoryError) {
        return true
    }
    var cause: Throwable? = cause
    while (null != cause) {
        if (cause is OutOfMemoryError) {
            return true
        }
        cause = cause.cause
    }
    return false
}
