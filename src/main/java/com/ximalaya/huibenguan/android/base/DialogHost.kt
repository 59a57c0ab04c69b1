/*
 * Lets a screen build, show and close a spinner dialog through one default method. The dialog is
 * kept in loadingDialog so a later call can find it; the implementer only supplies that property's
 * storage.
 */
package com.ximalaya.huibenguan.android.base

import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.talreto.common.android.lib.widget.CommonDialog

/**
 * A screen that shows a loading dialog over itself while a request runs, and keeps it to close it.
 */
interface DialogHost {

    /** The loading dialog shown now, or null. */
    var loadingDialog: CommonDialog?

    /**
     * Shows the loading dialog, with the tips under the spinner when given, or closes it. Showing
     * it again while it is up changes nothing.
     */
    fun showLoadingDialog(activity: FragmentActivity?, show: Boolean, tips: String? = null) {
        if (!show) {
            loadingDialog?.dismissAllowingStateLoss()
            // Clearing the reference lets the next show call build a new dialog. A close request
            // when no dialog is up does nothing.
            loadingDialog = null
            return
        }
        // With a null activity there is nothing to show on, so the request is dropped without
        // error.
        if (activity == null || loadingDialog != null) return
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(ProgressBar(activity))
            if (!tips.isNullOrEmpty()) addView(TextView(activity).apply { text = tips })
        }
        loadingDialog = CommonDialog.newInstance(content, canceledOnTouchOutside = false).also {
            it.showSafe(activity.supportFragmentManager, "LoadingDialog")
        }
    }
}
