/*
 * Declares a single hook, onBackPressed2, returning a Boolean.
 */
package com.ximalaya.huibenguan.android.base

interface BackPressHandler {
    fun onBackPressed2(): Boolean
}
