/*
 * Helpers that start a property animation at once, default 200 ms, and return it so the caller can
 * cancel it.
 */
package com.talreto.common.android.lib.util

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View

/**
 * Short property animations.
 */
object UtilAnim {

    private const val DEFAULT_DURATION = 200L

    /** Runs [onUpdate] with a Float going from 0 to 1. */
    fun animValue(onUpdate: (ValueAnimator) -> Unit, duration: Long = DEFAULT_DURATION): ValueAnimator {
        return ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration
            // The listener gets the animator itself; the 0 to 1 value is its animatedValue.
            addUpdateListener { onUpdate(it) }
            start()
        }
    }

    fun animTranslateY(view: View, from: Float, to: Float, duration: Long = DEFAULT_DURATION): ObjectAnimator {
        // Starts from the given value, not from the view's current translation.
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, from, to).apply {
            this.duration = duration
            start()
        }
    }
}
