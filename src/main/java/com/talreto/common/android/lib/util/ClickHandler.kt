/*
 * Clickable span that runs a Kotlin lambda when tapped.
 */
package com.talreto.common.android.lib.util

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * Clickable span that runs [handler]; [isExploration] keeps the link underline.
 */
class ClickHandler(private val handler: () -> Unit, private val isExploration: Boolean = true) : ClickableSpan() {

    override fun onClick(widget: View) {
        handler.invoke()
    }

    override fun updateDrawState(ds: TextPaint) {
        // The base class applies the link colour and underline first; the next line then sets the
        // underline from the flag.
        super.updateDrawState(ds)
        ds.isUnderlineText = isExploration
    }
}
