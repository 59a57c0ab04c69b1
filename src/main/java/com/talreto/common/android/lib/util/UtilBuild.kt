/*
 * Compares the running SDK level with named Android releases.
 */
package com.talreto.common.android.lib.util

import android.os.Build

/**
 * Checks of the running Android version.
 */
object UtilBuild {

    /**
     * The JVM name keeps the property's getter from clashing with the isUpNougat() function, whose
     * JVM signature would be identical.
     */
    @get:JvmName("isUpNougatValue")
    val isUpNougat: Boolean
        get() = isUpNougat()

    fun isUpHoneycomb(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB

    fun isUpLollipop(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    fun isUpNougat(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    fun isUpOreo(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    fun isUpP(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
}
