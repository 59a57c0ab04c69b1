/*
 * Declares a single teardown hook, onDestroy, that every presenter must implement.
 */
package com.ximalaya.huibenguan.android.base

/**
 * The logic behind an MVP screen; the screen ends it when it is destroyed.
 */
interface BasePresenter {
    fun onDestroy()
}
