/*
 * The attach methods only store their argument in innerFragmentManager or innerTag, so an
 * implementer must back all four properties with storage. configurePriority, showDialog and
 * setDisMissListener have no default body.
 */
package com.talreto.common.android.lib.widget

import android.content.DialogInterface
import androidx.fragment.app.FragmentManager

/**
 * A dialog that can be queued and shown later by priority: it carries the fragment manager and
 * tag to show itself with, its level and its dismiss listener.
 */
interface DialogOrderInterface {
    var innerFragmentManager: FragmentManager?
    var innerTag: String?
    var dialogLevel: Int?
    var dismissListener: DialogInterface.OnDismissListener?

    fun attachFragmentManager(manager: FragmentManager?) {
        innerFragmentManager = manager
    }

    fun attachTag(tag: String?) {
        innerTag = tag
    }

    fun configurePriority(priority: Int)

    fun showDialog()

    fun setDisMissListener(dismissListener: DialogInterface.OnDismissListener)
}
