/*
 * Shows short toasts for non-blank text, either through the application held by FineLib or through
 * a caller-supplied context that may be null.
 */
package com.talreto.common.android.lib.util

import android.content.Context
import android.widget.Toast
import com.talreto.common.android.lib.FineLib

object UtilToast {

    fun show(
        text: String,
        duration: Int = Toast.LENGTH_SHORT
    ) {
        val t = text
        // Empty or whitespace-only text returns before any toast is made.
        if (t.isBlank()) return
        Toast.makeText(FineLib.currentApplication, t, duration).show()
    }

    fun showSafe(
        text: String,
        context: Context? = null,
        duration: Int = Toast.LENGTH_SHORT
    ) {
        val t = text
        if (t.isBlank()) return
        // With no context passed (the default), showSafe shows nothing.
        if (null == context) return
        Toast.makeText(context, t, duration).show()
    }
}
