/*
 * Pairs a title with a mutable check flag that defaults to false.
 */
package com.ximalaya.qiqi.android.model.info

data class AccompanyLevelTitleBean(
    val title: String?,
    var check: Boolean = false
)
