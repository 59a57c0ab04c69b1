package com.talreto.common.android.lib.util

import android.app.Dialog

/**
 * Stateless dialog helper; dismiss can be called from any cleanup path without checking the dialog
 * first.
 */
object UtilDialog {

    /** Dismisses the dialog when it is showing; null is ignored. */
    fun dismiss(dialog: Dialog?) {
        if (dialog?.isShowing == true) {
            dialog.dismiss()
        }
    }
}
