package com.ximalaya.huibenguan.android

/**
 * View ids of the dashboard banner; each is the R id of the same name.
 */
object ViewIds {

    object Id {
        val recycleBanner = R.id.recycleBanner
    }
}
