/*
 * Builds bottom-sheet dialogs around a view passed in by the caller. Each of the three functions
 * sets the content first, then gives the sheet container a color background, then passes the
 * window's decor view to UtilBlueEye along with the current blueEyeOpen flag. The two show
 * functions display the dialog right away and return it. createBottomCommonView returns a
 * CommonBottomDialog that is not yet shown, so the caller must call show on it.
 */
package com.talreto.common.android.lib.util

import android.content.Context
import android.content.DialogInterface
import android.view.View

import com.talreto.common.android.lib.R
import com.talreto.common.android.lib.widget.CommonBottomDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * 底部菜单弹窗
 */
object UtilBottomSheet {
    /**
     * 展示BottomSheetDialog 真实需要展示的视图
     */
    fun showBottomSelectDateView(
        contenView: View,
        context: Context
    ): BottomSheetDialog {
        val dialog = BottomSheetDialog(context)
        // The sheet container exists only after setContentView, so the background follows it.
        dialog.setContentView(contenView)
        //修改背景
        dialog.window?.findViewById<View>(R.id.design_bottom_sheet)
            ?.setBackgroundResource(R.color.color66000000)

        // After setContentView the dialog has wrapped contenView in its sheet container, so its
        // parent is that container; BottomSheetBehavior.from reads the behavior from there.
        val parent = contenView.parent as View
        val behavior = BottomSheetBehavior.from(parent)
        //设置是否可以下滑收起
        behavior.isHideable = false

        // Only this function turns off hiding, so here the sheet cannot be swiped away, unlike the
        // other two functions.
        dialog.window?.decorView?.let { UtilBlueEye.handleViewBlueEye(it, UtilBlueEye.blueEyeOpen) }

        dialog.show()
        return dialog
    }

    /**
     * 展示BottomSheetDialog 真实需要展示的视图
     */
    fun showBottomCommonView(
        contenView: View,
        context: Context
    ): BottomSheetDialog {
        val dialog = BottomSheetDialog(context)
        dialog.setContentView(contenView)
        dialog.window?.findViewById<View>(R.id.design_bottom_sheet)
            ?.setBackgroundResource(R.color.color66000000)

        dialog.window?.decorView?.let { UtilBlueEye.handleViewBlueEye(it, UtilBlueEye.blueEyeOpen) }

        dialog.show()
        return dialog
    }

    fun createBottomCommonView(
        contenView: View,
        context: Context
    ): DialogInterface {
        val dialog = CommonBottomDialog(context)
        dialog.setContentView(contenView)
        dialog.window?.findViewById<View>(R.id.design_bottom_sheet)
            ?.setBackgroundResource(R.color.color66000000)

        dialog.window?.decorView?.let { UtilBlueEye.handleViewBlueEye(it, UtilBlueEye.blueEyeOpen) }
        // Tapping outside does not close this dialog. The dialog is returned without being shown.
        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }
}
