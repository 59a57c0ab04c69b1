/*
 * Lets fragments and activities call the click debouncer directly, and all of them share its
 * single timestamp.
 */
package com.talreto.common.android.lib.util

import android.app.Activity
import androidx.fragment.app.Fragment

fun Fragment.isFastClick(): Boolean {
    return UtilFastClick.isFastClick()
}

fun Activity.isFastClick(): Boolean {
    return UtilFastClick.isFastClick()
}
