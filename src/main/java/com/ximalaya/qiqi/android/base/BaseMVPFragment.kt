/*
 * Adds a presenter to BaseFragment: subclasses build it in createPresenter during onCreate, and
 * onDestroy dismisses two dialog slots and unsubscribes the presenter after BaseFragment's own
 * teardown.
 */
package com.ximalaya.qiqi.android.base

import android.os.Bundle

import com.afollestad.materialdialogs.b_2
import com.talreto.common.android.lib.util.UtilDialog
import com.talreto.common.android.lib.util.UtilLog

abstract class BaseMVPFragment<T: BasePresenter> : BaseFragment() {

    private var dialog: b_2? = null
    private var tipDialog: b_2? = null
    private lateinit var presenter : T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // presenter is lateinit, so touching it before onCreate throws.
        presenter = createPresenter()
    }

    override fun onDestroy() {
        UtilLog.d(this.logTag, "onDestroy")
        super.onDestroy()
        UtilDialog.dismiss(dialog)
        UtilDialog.dismiss(tipDialog)
        presenter.unsubscribe()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        UtilLog.d(this.logTag, "onSaveInstanceState")
    }

    abstract fun createPresenter(): T

    companion object {
    }
}
