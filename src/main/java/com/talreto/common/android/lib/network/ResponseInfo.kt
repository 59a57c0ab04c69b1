/*
 * Generic answer envelope; every field has a default, so a missing field reads as 0, null or an
 * empty message.
 */
package com.talreto.common.android.lib.network

/**
 * Envelope of the API answers: the status code, the payload, and an error that a 2xx answer may
 * still carry.
 */
class ResponseInfo<T>(
    val statusCode: Int = 0,
    val data: T? = null,
    val error: ErrorInfo? = null
) {
    class ErrorInfo(val code: Int = 0, val message: String = "")

    /**
     * ErrorInfo has no toString of its own, so it prints as the default object text.
     */
    override fun toString(): String = "ResponseInfo(statusCode=$statusCode, data=$data, error=$error)"
}
