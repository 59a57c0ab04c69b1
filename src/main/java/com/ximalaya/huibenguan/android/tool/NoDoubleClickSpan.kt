/*
 * A clickable text span drawn without underline in a fixed grey, which ignores repeat taps for 300
 * ms after each handled tap.
 */
package com.ximalaya.huibenguan.android.tool

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * TextView 防止连续点击
 */
class NoDoubleClickSpan constructor(private val clickListener: View.OnClickListener) : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false //去除超链接的下划线
        ds.color = Color.parseColor("#333333") //设置文字颜色

    }

    override fun onClick(widget: View) {
        // The widget's clickable flag doubles as the lock: the listener runs, then the whole view
        // refuses span clicks until the delayed post turns the flag back on. A view that starts
        // out not clickable never fires the listener.
        if (widget.isClickable) {
            clickListener.onClick(widget)
            widget.isClickable = false
            widget.postDelayed({ restoreClickable(widget) }, 300)
        }
    }

    private fun restoreClickable(widget: View) {
        if (!widget.isClickable) {
            widget.isClickable = true
        }
    }
}
