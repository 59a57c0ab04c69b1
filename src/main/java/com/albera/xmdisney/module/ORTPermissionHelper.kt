/*
 * Builds and shows a dialog that explains a permission before asking for it.
 * buildPermissionTipView inflates the tip layout and fills its icon, title and subtitle from
 * PermissionTipInfo, and the view is then wrapped in a CommonDialog. Its confirm button dismisses
 * the dialog and then runs doRequestPermission. One close icon, chosen by isPortrait, is made
 * visible and dismisses the dialog before calling onClose, if one is given.
 */
package com.albera.xmdisney.module

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.talreto.common.android.lib.widget.CommonDialog
import com.ximalaya.ting.kid.cocos.R

fun showPermissionDialog(
        context: Context,
        fragmentManager: FragmentManager,
        tag: String,
        permissionTipInfo: PermissionTipInfo,
        doRequestPermission: () -> Unit,
        isPortrait: Boolean = false,
        onClose: (() -> Unit)? = null
) {
    val view = buildPermissionTipView(context, permissionTipInfo)
    // The dialog is created before the listeners are attached because each click handler has to
    // capture it to dismiss it.
    val fragment = CommonDialog.newInstance(view, isCanceledOnTouchOutside = true, canceledOnTouchOutside = true)

    view.findViewById<View>(R.id.updateTv).setOnClickListener {
        fragment.dismiss()
        doRequestPermission()
    }

    // When isPortrait is true only permissionHClose is made visible, and when it is false only
    // permissionVClose is; the other icon keeps whatever visibility the layout gives it.
    if (isPortrait) {
        view.findViewById<ImageView>(R.id.permissionHClose).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                fragment.dismiss()
                onClose?.invoke()
            }
        }
    } else {
        view.findViewById<ImageView>(R.id.permissionVClose).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                fragment.dismiss()
                onClose?.invoke()
            }
        }
    }

    fragment.showSafe(fragmentManager, tag)
}

private fun buildPermissionTipView(context: Context, permissionTipInfo: PermissionTipInfo): View =
        View.inflate(context, R.layout.ort_common_permission_layout, null).apply {
            findViewById<ImageView>(R.id.permissionIv).setImageResource(permissionTipInfo.icon)
            findViewById<TextView>(R.id.titleTv).text = permissionTipInfo.title
            findViewById<TextView>(R.id.subTitleTv).text = permissionTipInfo.subTitle
        }
