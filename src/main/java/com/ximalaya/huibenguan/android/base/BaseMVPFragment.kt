/*
 * Base fragment that creates its presenter through createPresenter in onCreate. In onDestroy it
 * dismisses two optional dialogs and calls the presenter's onDestroy. Subclasses only supply
 * createPresenter.
 */
package com.ximalaya.huibenguan.android.base

import android.os.Bundle

import com.afollestad.materialdialogs.MaterialDialog
import com.talreto.common.android.lib.util.UtilDialog
import com.talreto.common.android.lib.util.UtilLog

abstract class BaseMVPFragment<T : BasePresenter> : BaseFragment() {
    companion object {
    }

    private var firstDialog: MaterialDialog? = null
    private var secondDialog: MaterialDialog? = null
    /**
     * lateinit: reading it before onCreate throws UninitializedPropertyAccessException, and
     * onDestroy relies on onCreate having set it.
     */
    private lateinit var mPresenter: T

    abstract fun createPresenter(): T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = createPresenter()
    }

    override fun onDestroy() {
        UtilLog.d(TAG, "onDestroy")
        super.onDestroy()
        UtilDialog.dismiss(firstDialog)
        UtilDialog.dismiss(secondDialog)
        mPresenter.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        UtilLog.d(TAG, "onSaveInstanceState")
    }
}
