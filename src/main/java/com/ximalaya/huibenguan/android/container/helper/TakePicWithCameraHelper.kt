/*
 * Starts the camera app to save a photo into a fixed cache file and, when the camera reports
 * success, passes a uri for that file and its name to callback. The file name is fixed when the
 * helper is built and is shared by createCameraIntent and the result handler, so both point at the
 * same file. Launching only works after registerLauncher has run through BaseOperatePicHelper.
 */
package com.ximalaya.huibenguan.android.container.helper

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.talreto.common.android.lib.util.UtilBuild
import com.talreto.common.android.lib.util.UtilDate
import com.talreto.common.android.lib.util.UtilFile
import java.io.File

class TakePicWithCameraHelper(
    private val activity: FragmentActivity,
    private val callback: (uri: Uri, fileName: String) -> Unit
) : BaseOperatePicHelper() {

    private val fileName: String = UtilDate.getCurrentTime("yyyyMMddHHmmss") + ".jpg"

    fun getFileName(): String {
        return fileName
    }

    fun createCameraIntent(): Intent {
        val cameraFile = File(UtilFile.getCacheDirectoryNew(), fileName)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // From Android 7 a file uri cannot be handed to another app, so a FileProvider content uri
        // is used and the camera gets read and write grants on it. Older versions take the plain
        // file uri.
        if (UtilBuild.isUpNougat()) {
            intent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(
                    activity,
                    "com.ximalaya.huibenguan.android.provider",
                    cameraFile
                )
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile))
        }
        return intent
    }

    override fun registerLauncher() {
        mLauncher = activity.activityResultRegistry.register(
            "key_take_camera_pic",
            ActivityResultContracts.StartActivityForResult()
        ) {
            if (it.resultCode == RESULT_OK) {
                // The result intent is not read; the uri is rebuilt from the same cache path the
                // camera was told to write to.
                val file = File(UtilFile.getCacheDirectoryNew(), getFileName())
                val uri = if (UtilBuild.isUpNougat()) {
                    FileProvider.getUriForFile(
                        activity,
                        "com.ximalaya.huibenguan.android.provider",
                        file
                    )
                } else {
                    Uri.fromFile(file)
                }
                callback.invoke(uri, getFileName())
            }
        }
    }

    fun launch() {
        mLauncher?.launch(createCameraIntent())
    }
}
