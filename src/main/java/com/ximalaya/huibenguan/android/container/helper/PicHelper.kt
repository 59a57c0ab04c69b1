/*
 * Declares the one hook each picture helper uses to register its result launcher.
 */
package com.ximalaya.huibenguan.android.container.helper

interface PicHelper {

    fun registerLauncher()

}
