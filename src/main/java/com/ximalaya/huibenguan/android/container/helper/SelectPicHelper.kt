/*
 * Opens the system content picker, limited to JPEG and PNG images, and passes the chosen uri plus
 * a generated file name to callback. The launcher is registered through BaseOperatePicHelper's
 * lifecycle handling before launch can do anything.
 */
package com.ximalaya.huibenguan.android.container.helper

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.talreto.common.android.lib.util.UtilDate

class SelectPicHelper(
    private val activity: FragmentActivity,
    private val callback: (uri: Uri, fileName: String) -> Unit
) : BaseOperatePicHelper() {

    fun createPickIntent(): Intent {
        return Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .also {
                val mimeTypes = arrayOf("image/jpeg", "image/png")
                it.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            }
    }

    override fun registerLauncher() {
        // The name is made once, when the launcher is registered, so every pick from this helper
        // reports the same timestamp-based .jpg name.
        val fileName = UtilDate.getCurrentTime("yyyyMMddHHmmss") + ".jpg"
        mLauncher = activity.activityResultRegistry.register(
            "key_select_pic",
            ActivityResultContracts.StartActivityForResult()
        ) {
            if (it.resultCode == RESULT_OK) {
                val data = it.data
                data?.data?.let { uri ->
                    callback.invoke(uri, fileName)
                }
            }
        }
    }

    fun launch() {
        mLauncher?.launch(createPickIntent())
    }
}
