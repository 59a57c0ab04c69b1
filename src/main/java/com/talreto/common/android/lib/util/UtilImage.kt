package com.talreto.common.android.lib.util

/**
 * Log tag shared by the functions in this file.
 */
private const val TAG = "UtilImage"
