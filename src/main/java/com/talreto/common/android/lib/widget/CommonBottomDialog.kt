/*
 * Lets a bottom sheet dialog take part in the DialogOrderInterface scheme alongside the
 * fragment-based dialog. The priority is kept in dialogLevel, and showing calls show() on the
 * dialog directly. The dismiss listener is installed on the dialog itself rather than kept for a
 * fragment callback.
 */
package com.talreto.common.android.lib.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface

import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetDialog

@SuppressLint("UseCompatLoadingForDrawables")
class CommonBottomDialog(context: Context) : BottomSheetDialog(context), DialogOrderInterface {
    /**
     * 内部携带的fragment manager
     */
    override var innerFragmentManager: FragmentManager? = null
    /**
     * 内部携带的fragment tag
     */
    override var innerTag: String? = null
    /**
     * 优先级别-默认0
     */
    override var dialogLevel: Int? = 0
    /**
     * 关闭监听
     */
    override var dismissListener: DialogInterface.OnDismissListener? = null

    /**
     * 绑定fragment manager
     */
    override fun attachFragmentManager(manager: FragmentManager?) {
        // Forwards to the interface's default implementation; nothing in this class reads a
        // fragment manager, because showing needs no transaction.
        super.attachFragmentManager(manager)
    }

    /**
     * 绑定fragment tag
     */
    override fun attachTag(tag: String?) {
        super.attachTag(tag)
    }

    /**
     * 提供给外部，修改弹窗的展示优先级
     */
    override fun configurePriority(priority: Int) {
        dialogLevel = priority
    }

    @SuppressLint("CommitTransaction", "CommitPrefEdits")
    override fun showDialog() {
        // Shows at once through the dialog itself; innerFragmentManager and innerTag play no part
        // here.
        show()
    }

    override fun setDisMissListener(dismissListener: DialogInterface.OnDismissListener) {
        // Registers the listener on the underlying dialog; the dismissListener property keeps
        // whatever value it had.
        setOnDismissListener(dismissListener)
    }
}
