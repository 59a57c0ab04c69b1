/*
 * Crops a picture to a square with uCrop, compresses the cropped file and reports the result
 * through callback. registerLauncher must run first, through the lifecycle handling in
 * BaseOperatePicHelper; launch then sends the crop intent built by createCropIntent. The result
 * comes back to the registered handler, which routes success to handleCropOutput and compression,
 * and errors to handleCropError. Callbacks and toasts are skipped once the activity is destroyed
 * or finishing.
 */
package com.ximalaya.huibenguan.android.container.helper

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.tool.ImageUtils
import com.ximalaya.huibenguan.android.tool.showToast
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import java.io.File

class CompressImageHelper(
    private val activity: FragmentActivity,
    private val uri: Uri,
    private val cropWidth: Int,
    private val cropHeight: Int,
    private val fileName: String,
    private val callback: (Uri, String) -> Unit,
) : BaseOperatePicHelper() {

    fun createCropIntent(): Intent {
        // The cropped image goes to fileName inside the activity's cache directory.
        val resultFile = Uri.fromFile(File(activity.cacheDir, fileName))
        val intent = Intent()
        val bundle = Bundle()
        bundle.putParcelable(UCrop.EXTRA_INPUT_URI, uri)
        bundle.putParcelable(UCrop.EXTRA_OUTPUT_URI, resultFile)
        bundle.putFloat(UCrop.EXTRA_ASPECT_RATIO_X, 1F) //固定头像只能宽高等比
        bundle.putFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 1F)
        // Max output size is twice the requested size, with a floor of 10 pixels: cropWidth 3
        // gives 6, which is raised to 10, and cropWidth 200 gives 400.
        bundle.putInt(UCrop.EXTRA_MAX_SIZE_X, if (cropWidth * 2 < 10) 10 else cropWidth * 2)
        bundle.putInt(UCrop.EXTRA_MAX_SIZE_Y, if (cropHeight * 2 < 10) 10 else cropHeight * 2)
        intent.setClass(activity, UCropActivity::class.java)
        intent.putExtras(bundle)
        return intent
    }

    private fun handleCropOutput(data: Intent?) {
        // A null result intent is ignored with no toast.
        data?.let {
            UCrop.getOutput(it)?.let { output ->
                compressAndUpload(output)
            } ?: run {
                // The crop finished but returned no output uri, so only a toast is shown and
                // callback is not called.
                if (!activity.isDestroyed && !activity.isFinishing) {
                    showToast(activity.getString(R.string.crop_pic_fail_tips), activity)
                }
            }
        }
    }

    private fun handleCropError(data: Intent?) {
        data?.let {
            UCrop.getError(it)?.let { throwable ->
                UtilLog.e("ChoosePicHelper", "handleCropError: ", throwable)
                if (!activity.isDestroyed && !activity.isFinishing) {
                    showToast(throwable.message ?: "", activity)
                }
            } ?: run {
                if (!activity.isDestroyed && !activity.isFinishing) {
                    showToast("toast_unexpected_error", activity)
                }
            }
        }
    }

    private fun compressAndUpload(uri: Uri) {
        ImageUtils.compressImage(uri, object : ImageUtils.CompressCallback {
            override fun onSuccess(compressedUri: Uri?) {
                compressedUri?.let {
                    if (!activity.isDestroyed && !activity.isFinishing) {
                        // The second argument is a status code: 0 here on success, and 1 on
                        // failure below.
                        callback.invoke(it,"0")
                    }
                }
            }

            override fun onFailure() {
                if (!activity.isDestroyed && !activity.isFinishing) {
                    val emptyUri = Uri.parse("")
                    callback.invoke(emptyUri, "1")
                    showToast(activity.getString(R.string.avatar_upload_fail_tips), activity)
                }
            }
        })
    }

    override fun registerLauncher() {
        mLauncher = activity.activityResultRegistry.register(
            "key_crop",
            ActivityResultContracts.StartActivityForResult()
        ) {
            // Any other result code, such as a cancelled crop, is dropped without calling
            // callback.
            when (it.resultCode) {
                RESULT_OK -> {
                    handleCropOutput(it.data)
                }
                UCrop.RESULT_ERROR -> {
                    handleCropError(it.data)
                }
                else -> Unit
            }
        }
    }

    fun launch() {
        // Does nothing until registerLauncher has run, since mLauncher is still null.
        mLauncher?.launch(createCropIntent())
    }
}
