/*
 * Forwards a click to an optional callback with the clicked view and the fixed title view; a null
 * callback ignores clicks.
 */
package com.ximalaya.qiqi.android.base

import android.view.View
import android.widget.TextView

internal class ActionTitleClickListener(private val onAction: ((View, View) -> Unit)?,
                               private val titleView: TextView
): View.OnClickListener {

    override fun onClick(view: View) {
        onAction?.invoke(view, titleView)
    }
}
