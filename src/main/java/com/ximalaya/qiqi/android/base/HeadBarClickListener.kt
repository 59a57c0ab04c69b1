/*
 * On click, runs the required navigation action, then the optional follow-up action, passing each
 * the clicked view.
 */
package com.ximalaya.qiqi.android.base

import android.view.View

typealias ViewActionListener = (View) -> Unit
internal class HeadBarClickListener(private val navClick: ViewActionListener,
                                    private val onBackAfter: ViewActionListener?
): View.OnClickListener {

    override fun onClick(view: View) {
        navClick(view)
        onBackAfter?.invoke(view)
    }
}
