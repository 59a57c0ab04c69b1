/*
 * Shows a toast, but only when the text is not blank and a context is given.
 */
@file:JvmName("ToastUtilKt")

package com.ximalaya.huibenguan.android.tool

import android.content.Context
import android.widget.Toast

/**
 * 显示toast
 */
fun showToast(text: String, context: Context? = null, duration: Int = Toast.LENGTH_SHORT) {
    if (text.isNotBlank() && context != null) {
        Toast.makeText(context, text, duration).show()
    }
}
