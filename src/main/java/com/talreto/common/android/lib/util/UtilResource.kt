/*
 * Each lookup goes through FineLib.currentApplication instead of a caller's context, so no
 * Activity is needed. Colors go through ContextCompat, which also covers platform versions from
 * before the themed getColor.
 */
package com.talreto.common.android.lib.util

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.talreto.common.android.lib.FineLib

/**
 * Resource lookups through the application context.
 */
object UtilResource {

    @ColorInt
    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(FineLib.currentApplication, id)

    fun getDimensionPixelSize(@DimenRes id: Int): Int =
        FineLib.currentApplication.resources.getDimensionPixelSize(id)

    fun getString(@StringRes id: Int): String = FineLib.currentApplication.getString(id)
}
