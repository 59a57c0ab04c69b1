package com.talreto.common.android.lib.exception

/**
 * An error that the retry helpers pass on at once instead of retrying.
 */
open class WKIgnoreException(message: String? = null) : Exception(message)
