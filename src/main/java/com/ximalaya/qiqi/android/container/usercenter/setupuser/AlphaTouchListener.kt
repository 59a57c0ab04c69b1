package com.ximalaya.qiqi.android.container.usercenter.setupuser

import android.view.MotionEvent
import android.view.View

/**
 * Dims the touched view while pressed, only when [predicate] allows it; never consumes the event.
 */
internal class AlphaTouchListener(private val predicate: () -> Boolean) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // When the predicate is false the view keeps its current alpha, so a dimmed, disabled
        // button stays dimmed.
        if (predicate().not()) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                view.alpha = 0.4F
            }
            MotionEvent.ACTION_UP -> {
                view.alpha = 1F
            }
        }
        // Always false, so the click listener still receives the event.
        return false
    }

}
