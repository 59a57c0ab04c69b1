/*
 * Sets a separate radius on each corner of a GradientDrawable. setCornerRadii takes eight floats,
 * an x and a y radius per corner, clockwise from top-left, so each radius is given twice to keep
 * that corner circular.
 */
package com.talreto.common.android.lib.util

import android.graphics.drawable.GradientDrawable

/**
 * 设置任意角度的圆角
 *
 * @param topLeftRadius
 * @param topRightRadius
 * @param bottomRightRadius
 * @param bottomLeftRadius
 */
fun GradientDrawable.setRadius(
    topLeftRadius: Float,
    topRightRadius: Float,
    bottomRightRadius: Float,
    bottomLeftRadius: Float
) {
    setCornerRadii(
        floatArrayOf(
            topLeftRadius,
            topLeftRadius,
            topRightRadius,
            topRightRadius,
            bottomRightRadius,
            bottomRightRadius,
            bottomLeftRadius,
            bottomLeftRadius
        )
    )
}
