/*
 * Builds and immediately shows a BottomSheetDialog around a caller's view, tinting the sheet
 * container with a color resource. The two entry points differ only in whether hiding the sheet is
 * turned off. Each show call is wrapped so PluginAgent receives a join point built from static
 * parts prepared when the object is first initialized.
 */
package com.ximalaya.huibenguan.android.tool

import android.content.Context
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ximalaya.huibenguan.android.R
import com.ximalaya.ting.android.xmtrace.PluginAgent
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory

object BottomSheetUtil {
    fun createDialog(contenView: View,context:Context): BottomSheetDialog {
        val dialog = BottomSheetDialog(context)
        // The sheet container exists only after setContentView, so the background follows it.
        dialog.setContentView(contenView)
        dialog.window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(
            R.color.color66000000)
        // After setContentView, the content view's parent is the sheet container that carries the
        // behavior. BottomSheetBehavior.from throws IllegalArgumentException if that parent has
        // none. Turning hiding off keeps the sheet from being dragged into the hidden state.
        val behavior = BottomSheetBehavior.from(contenView.parent as View)
        behavior.isHideable = false
        val joinPoint = Factory.makeJP(showFirstPoint, this, dialog)
        try {
            dialog.show()
        } finally {
            PluginAgent.aspectOf().afterDialogShow(joinPoint)
        }
        return dialog
    }

    /**
     * Same as createDialog, but the sheet behaviour is left unchanged.
     */
    fun createDialogContentFirst(contenView: View, context: Context): BottomSheetDialog {
        val dialog = BottomSheetDialog(context)
        dialog.setContentView(contenView)
        dialog.window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(
            R.color.color66000000)

        val joinPoint = Factory.makeJP(showSecondPoint, this, dialog)
        try {
            dialog.show()
        } finally {
            PluginAgent.aspectOf().afterDialogShow(joinPoint)
        }
        return dialog
    }


    // 埋点切面所需的 dialog.show() 调用连接点
    private var showFirstPoint: JoinPoint.StaticPart? = null
    private var showSecondPoint: JoinPoint.StaticPart? = null
    /**
     * Runs once, when the object is first accessed, so both static parts are set before either
     * create method builds its join point. createDialog uses the first and
     * createDialogContentFirst uses the second.
     */
    init {
        initJoinPoints()
    }
    private fun initJoinPoints() {
        val factory = Factory("BottomSheetUtil.kt", BottomSheetUtil::class.java)
        showFirstPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "show",
                "com.google.android.material.bottomsheet.BottomSheetDialog", "", "", "", "void"), 21)
        showSecondPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "show",
                "com.google.android.material.bottomsheet.BottomSheetDialog", "", "", "", "void"), 34)
    }
}
