/*
 * Pairs a level title with a check flag that defaults to unchecked.
 */
package com.ximalaya.huibenguan.android.model.info

data class AccompanyLevelTitleBean constructor(
    val title:String?,
    var check:Boolean =false,
)
