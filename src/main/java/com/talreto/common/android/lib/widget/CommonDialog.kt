/*
 * Hosts a caller-supplied view in a DialogFragment that also works through DialogOrderInterface.
 * newInstance stores the view and display options in fields, because the fragment only builds its
 * window later in its lifecycle. showDialog adds the fragment through a transaction on the
 * attached manager and tag. The dialog then appears once the manager runs that transaction.
 * onCreateView styles the window and returns the stored view, onActivityCreated sizes and
 * optionally animates it, and onViewCreated fires the show callback.
 */
package com.talreto.common.android.lib.widget

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.talreto.common.android.lib.R
import com.talreto.common.android.lib.util.UtilBlueEye
import com.talreto.common.android.lib.util.UtilDialogSpringAnim

@SuppressLint("UseCompatLoadingForDrawables")
class CommonDialog : DialogFragment(), DialogOrderInterface {
    /**
     * 携带的弹窗内容
     */
    private var customView: View? = null
    /**
     * 点击外部关闭弹框
     */
    private var isCanceledOnTouchOutside: Boolean? = false
    /**
     * 携带外贴动画
     */
    private var isShowAnimation: Boolean? = false
    /**
     * 关闭监听
     */
    override var dismissListener: DialogInterface.OnDismissListener? = null
    /**
     * 弹窗本身是否自己绘制背景
     */
    private var isOwnBackground: Boolean? = false
    /**
     * 显示后在内容区以外的背景色值
     */
    private var backgroundColor: Int? = null
    /**
     * 显示的回调
     */
    private var dialogShowCallBack: (() -> Unit)? = null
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

    companion object {
        fun newInstance(
            view: View,
            backgroundColor: Int? = -1,
            isCanceledOnTouchOutside: Boolean? = false,
            canceledOnTouchOutside: Boolean = true,
            isShow: Boolean? = false,
            isOwnBackground: Boolean? = false
        ): CommonDialog {
            val dialog = CommonDialog()
            dialog.customView = view
            dialog.backgroundColor = backgroundColor
            dialog.isCanceledOnTouchOutside = isCanceledOnTouchOutside
            // Mind the crossed names: canceledOnTouchOutside sets isCancelable (back-key cancel),
            // while isCanceledOnTouchOutside governs taps outside the content.
            dialog.isCancelable = canceledOnTouchOutside
            dialog.isShowAnimation = isShow
            dialog.isOwnBackground = isOwnBackground
            return dialog
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs before the stored view is returned as content, which is when a window feature can
        // still be requested.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(isCanceledOnTouchOutside ?: false)
        // An own background overrides backgroundColor entirely: the window becomes transparent but
        // keeps its dim.
        if (isOwnBackground == true) {
            dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        } else {
            // Only exactly 0 clears the background. For example, null or the factory default -1
            // both take the drawable branch, while 0 leaves the window transparent with no dim
            // behind it.
            if (backgroundColor == null || backgroundColor != 0) {
                dialog?.window?.setBackgroundDrawableResource(R.drawable.dialog_backgroud)
            } else {
                // 去除背景色
                dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
                dialog?.window?.setDimAmount(0.0f)
            }
        }
        // Covers the whole decor view, dim area excluded, with the filter colour as a foreground
        // overlay.
        if (UtilBlueEye.blueEyeOpen) {
            dialog?.window?.decorView?.foreground = ColorDrawable(UtilBlueEye.getFilterColor(true))
        }
        // The same view instance is returned each time. A fragment restored after recreation has no
        // customView (the view is not saved), so it is dismissed rather than shown empty.
        if (customView == null) dismissAllowingStateLoss()
        return customView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The attributes object is edited and then assigned back at the end, because a window
        // applies changed attributes only when they are set again.
        val lp = dialog?.window?.attributes
        lp?.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        if (isShowAnimation == true) {
            // Animates from the root of the hierarchy containing the custom view, not just the
            // view itself.
            customView?.run { UtilDialogSpringAnim.applySpringAnim(this.rootView) }
        }
        dialog?.window?.attributes = lp
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fires each time the fragment creates its view, after the window has been set up in
        // onCreateView.
        dialogShowCallBack?.invoke()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // super.onDismiss removes the fragment from its manager, then the listener is notified.
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    /**
     * 获取弹窗的contextView
     */
    fun getContentView() = customView

    /**
     * 显示
     */
    fun showSafe(fm: FragmentManager, tag: String) {
        // commitAllowingStateLoss avoids an exception when adding after state is saved. The commit
        // is asynchronous, so the dialog appears only when the manager executes it.
        fm.beginTransaction().let {
            it.add(this, tag)
            it.commitAllowingStateLoss()
        }
    }

    /**
     * 绑定fragment manager
     */
    override fun attachFragmentManager(manager: FragmentManager?) {
        innerFragmentManager = manager
    }

    /**
     * 绑定fragment tag
     */
    override fun attachTag(tag: String?) {
        innerTag = tag
    }

    /**
     * 提供给外部，修改弹窗的展示优先级
     */
    override fun configurePriority(priority: Int) {
        // Only stores the value; nothing in this class orders dialogs by it.
        dialogLevel = priority
    }

    override fun setDisMissListener(dismissListener: DialogInterface.OnDismissListener) {
        this.dismissListener = dismissListener
    }

    /**
     * 显示一个不能holding的dialog
     * 只有fragmentmanager 执行commit时才执行生命周期
     * 后台时fragmentmanage不会执行
     * 也不会执行executePendingTransactions来执行生命周期
     */
    @SuppressLint("CommitTransaction", "CommitPrefEdits")
    override fun showDialog() {
        // Both the manager and the tag must have been attached beforehand; if either is missing,
        // the call silently does nothing.
        if (innerFragmentManager != null && innerTag != null) {
            showSafe(innerFragmentManager!!, innerTag!!)
        }
    }

    /**
     * 设置弹窗显示后的回调
     */
    fun setDialogShowCallback(callback: (() -> Unit)? = null) {
        // Must be set before the view is created, since the callback is read only in
        // onViewCreated.
        dialogShowCallBack = callback
    }
}
