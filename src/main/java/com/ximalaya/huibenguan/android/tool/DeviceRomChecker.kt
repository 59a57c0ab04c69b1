/*
 * Each check passes when Build.MANUFACTURER or Build.BRAND equals one of its names, ignoring case.
 * A sub-brand listed beside its parent therefore also counts, while a longer or partial name does
 * not.
 */
package com.ximalaya.huibenguan.android.tool

import android.os.Build

/**
 * Tells the phone maker from the build's manufacturer and brand, to pick its app store.
 */
object DeviceRomChecker {

    private fun madeBy(vararg names: String): Boolean =
        names.any { Build.MANUFACTURER.equals(it, true) || Build.BRAND.equals(it, true) }

    fun isHuawei() = madeBy("huawei")

    fun isHonor() = madeBy("honor")

    fun isXiaomi() = madeBy("xiaomi", "redmi")

    fun isOppo() = madeBy("oppo", "realme", "oneplus")

    fun isVivo() = madeBy("vivo")

    fun isMeizu() = madeBy("meizu")
}
