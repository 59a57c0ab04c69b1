/*
 * Shows a dialog explaining a missing permission. Its confirm button closes the dialog and opens
 * this app's page in system settings, while the close button or a tap outside only dismisses it.
 */
package com.ximalaya.huibenguan.android.tool

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.talreto.common.android.lib.widget.CommonDialog
import com.ximalaya.huibenguan.android.R
import android.widget.TextView

object PermissionGuideDialogs {

/**
 * 引导用户前往系统设置开启权限
 *
 * @param activity 当前宿主页面，用于跳转系统设置
 * @param title 权限弹窗标题
 * @param content 权限引导文案
 * @return 用于展示的权限对话框
 */
@JvmStatic
fun showPermissionGuide(
    activity: FragmentActivity,
    title: CharSequence,
    content: CharSequence,
): DialogFragment {
    val contentView = View.inflate(activity, R.layout.dialog_permission_guide_layout, null)
    val permissionDialog = CommonDialog.newInstance(
        view = contentView,
        canceledOnTouchOutside = true,
    )
    contentView.findViewById<TextView>(R.id.content).text = content
    contentView.findViewById<TextView>(R.id.title).text = title
    contentView.findViewById<View>(R.id.closeDialog).setOnClickListener { dismissDialog(permissionDialog,it) }
    contentView.findViewById<View>(R.id.confirmBtn).setOnClickListener {
        openAppSettingsAndDismiss(permissionDialog, activity,it)
    }
    (permissionDialog as? CommonDialog)?.showSafe(activity.supportFragmentManager, "PermissionGuideDialog")
    return permissionDialog
}

private fun dismissDialog(permissionDialog: DialogFragment, view: View) {
    permissionDialog.dismiss()
}

private fun openAppSettingsAndDismiss(permissionDialog: DialogFragment, activity: FragmentActivity, view:View) {
    // Dismisses before leaving, so the dialog is gone when the user comes back from settings.
    permissionDialog.dismiss()
    openAppSettings(activity)
}

private fun openAppSettings(activity: Activity) {
    // The package URI points the settings screen at this app's own details page, built from the
    // host activity's package name.
    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        .setData(Uri.fromParts("package", activity.packageName, null))
        .also { activity.startActivity(it) }
}
}
