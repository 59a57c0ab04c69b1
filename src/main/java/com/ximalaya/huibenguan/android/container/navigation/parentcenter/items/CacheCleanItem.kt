/*
 * Provides a settings row that clears cached content after the user confirms. A click, filtered by
 * ClickDebounce, opens a CommonDialog built from an inflated view. Confirm shows a toast, closes
 * the dialog and runs the cleanup. The cleanup clears the Cocos cache, empties the offline
 * resource folder and then asks Cocos to preload its config again. The dialog field holds the one
 * open dialog so it can be closed before another is shown.
 */
package com.ximalaya.huibenguan.android.container.navigation.parentcenter.items

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.talreto.common.android.lib.util.UtilFile
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.binding.ViewDialogChangeAcceptBinding
import com.ximalaya.huibenguan.android.offline.H5OfflineManager
import com.ximalaya.huibenguan.android.tool.ClickDebounce
import com.ximalaya.huibenguan.android.tool.showToast
import com.ximalaya.huibenguan.android.trace.trackDialogView
import com.ximalaya.huibenguan.android.trace.trackSetPageTap
import com.talreto.common.android.lib.widget.CommonDialog
import com.ximalaya.ting.kid.cocos.CocosBridge
import java.io.File

/**
 * description ：清理缓存
 */
class CacheCleanItem(
    private val context: FragmentActivity,
    itemView: View,
    itemData: ItemData,
) : SettingItem(itemView, itemData) {

    companion object

    private var dialog: DialogFragment? = null
    override fun onBindExtra() {
        super.onBindExtra()

        getItemView().setOnClickListener {
            if (ClickDebounce.isDoubleClick()) return@setOnClickListener


            showCleanDialog()
            trackSetPageTap()
        }
    }

    private fun showCleanDialog() {
        // Closes any earlier dialog first, so repeated clicks do not stack dialogs.
        dismissDialog(dialog)

        val root = View.inflate(context, R.layout.view_dialog_change_accept, null)
        ViewDialogChangeAcceptBinding.bind(root).apply {
            title.text = context.getString(R.string.cache_clean_title)
            messageTV.visibility = View.VISIBLE
            messageTV.text = context.getString(R.string.cache_clean_confirm)

            cancelBtn.setOnClickListener {
                dismissDialog(dialog)
            }

            confirmBtn.setOnClickListener {
                val msg = context.getString(R.string.cache_clean_msg)
                showToast(msg, context)
                dismissDialog(dialog)

                clearCacheSafely()
            }
        }

        dialog = CommonDialog.newInstance(view = root, canceledOnTouchOutside = true)

        (dialog as CommonDialog).showSafe(context.supportFragmentManager, "cleanCache")
        trackDialogView()
    }

    /**
     * Dismisses the dialog passed in, which may be null, and always clears the field.
     */
    private fun dismissDialog(dialog: DialogFragment?) {
        dialog?.dismiss()
        this.dialog = null
    }

    /**
     * Any exception from the cleanup is printed and swallowed. The "cleaned" toast has already
     * been shown by then, so it appears even if the cleanup fails.
     */
    private fun clearCacheSafely() {
        try {
            clearCache()
            return
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
    }

    /**
     * The steps run in order, so an exception in an early step skips the later ones, including the
     * config preload.
     */
    private fun clearCache() {

        CocosBridge.clearCache()

        // 清除资源包下载后的缓存
        val dir = File(H5OfflineManager.getOfflineDir())
        // Only the folder's contents are deleted, and only when the folder exists.
        if (dir.exists()) {
            UtilFile.deleteContents(dir)
        }
        CocosBridge.preloadConfig()
    }
}
