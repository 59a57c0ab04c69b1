/*
 * Runs a pick-or-capture then crop flow through a Fragment's startActivityForResult.
 * startCameraOrAlbumActivity stores timestamps and the FileProvider authority in object fields. It
 * then opens the document picker or the camera, which writes to a cache file. The fragment must
 * pass each result to handleActivityResult. For album or camera results, that call builds a crop
 * intent with startCropImageByUri and launches it; for the crop result it reports the output file.
 * File names come from the fields set by the last start call, which every caller of this object
 * shares.
 */
package com.talreto.common.android.lib.util

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.File

object UtilImageLoader {

    /**
     * Request codes that handleActivityResult matches to tell which step has returned.
     */
    private const val CAMERA_REQUEST = 100
    private const val ALBUM_REQUEST = 200//相册
    private const val CORP_REQUEST = 300//裁剪

    /**
     * Crop output width in pixels; the height follows from the size mode.
     */
    private const val OUTPUT_SIZE_WIDTH = 1024

    //尺寸模式常量
    const val SIZE_1_1 = 0    // 1:1正方形
    /**
     * Passed as sizeMode; any other value adds no aspect or outputY extras.
     */
    const val SIZE_4_3 = 1    // 4:3标准比例
    const val SIZE_16_9 = 2   // 16:9宽屏比例

    private var FILE_IMAGE_SUFFIX = ".jpg"

    /**
     * Names the camera file; set only when the camera is started, then read by
     * handleActivityResult and getCameraFileUri.
     */
    private var NOW_CAMERA_TIME = ""

    /**
     * Names the crop output file; reset on every start call.
     */
    private var NOW_CORP_TIME = ""

    /**
     * Authority from the last start call; camera paths on Nougat and above assert it non-null.
     */
    private var mAuthority: String ?= null

    fun startCameraOrAlbumActivity(fragment: Fragment, isAlbum: Boolean, mAuthority: String ?= null) {
        this.mAuthority = mAuthority

        // Set before the branch, so album and camera flows both crop into a file with this
        // second-resolution name.
        NOW_CORP_TIME = UtilDate.getCurrentTime("yyyyMMddHHmmss")

        if (isAlbum) {
            // The openable category limits results to documents that can be opened as streams, and
            // the type limits them to images.
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "image/*"
            fragment.startActivityForResult(intent, ALBUM_REQUEST)
        } else {
            NOW_CAMERA_TIME = UtilDate.getCurrentTime("yyyyMMddHHmmss")
            // The camera writes the full-size photo into this cache file.
            val out = File(UtilFile.getCacheDirectoryNew(), NOW_CAMERA_TIME + FILE_IMAGE_SUFFIX)

            //跳转到相机
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // 判断版本
            if (UtilBuild.isUpNougat) {
                // From Nougat, passing a file URI to another app throws FileUriExposedException. A
                // FileProvider content URI with read and write grants is used instead, so
                // mAuthority must be set.
                val imageUri = FileProvider.getUriForFile(
                    fragment.activity!!,
                    mAuthority!!,
                    out
                ) //通过FileProvider创建一个content类型的Uri
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            } else {
                // Below Nougat a plain file URI is accepted.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out))
            }
            fragment.startActivityForResult(intent, CAMERA_REQUEST)
        }

    }

    /**
     * Call from the fragment's onActivityResult. Unknown request codes are ignored, a cancelled
     * result does nothing, and any other non-OK result calls onCropImageError.
     */
    fun handleActivityResult(
        fragment: Fragment,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        sizeMode: Int = SIZE_1_1,
        onCropImageSuccess: (uri: Uri, filePath: String) -> Unit,
        onCropImageError: () -> Unit
    ) {

        var uri : Uri ?= null
        // The same file is the crop target for both flows and the file reported on success.
        val out = File(UtilFile.getCacheDirectoryNew(), "$NOW_CORP_TIME$FILE_IMAGE_SUFFIX")
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                ALBUM_REQUEST -> {
                    // Unlike the camera path, this falls back to a file URI on Nougat and above
                    // when no authority was given.
                    val albumOutUri = if (UtilBuild.isUpNougat && mAuthority != null) {
                        FileProvider.getUriForFile(fragment.activity!!, mAuthority!!, out)
                    } else {
                        Uri.fromFile(out)
                    }
                    // With no selection, data?.data is null. startCropImageByUri then returns
                    // early, so no crop starts and neither callback runs.
                    startCropImageByUri(
                        data?.data,
                        albumOutUri,
                        sizeMode = sizeMode
                    ) { crop ->
                        fragment.startActivityForResult(crop, CORP_REQUEST)
                    }
                }

                CAMERA_REQUEST -> {
                    val imageUri: Uri
                    val outputUri: Uri
                    // Rebuilt from NOW_CAMERA_TIME, which must still hold the value set when the
                    // camera was launched.
                    val cameraFile = File(UtilFile.getCacheDirectoryNew(), "$NOW_CAMERA_TIME$FILE_IMAGE_SUFFIX")
                    if (UtilBuild.isUpNougat) {
                        imageUri = FileProvider.getUriForFile(
                            fragment.activity!!,
                            mAuthority!!,
                            cameraFile
                        )//通过FileProvider创建一个content类型的Uri
                        outputUri = FileProvider.getUriForFile(
                            fragment.activity!!,
                            mAuthority!!,
                            out
                        )
                    } else {
                        imageUri = Uri.fromFile(cameraFile)
                        outputUri = Uri.fromFile(out)
                    }
                    startCropImageByUri(
                        imageUri,
                        outputUri ,
                        sizeMode = sizeMode
                    ) { crop ->
                        fragment.startActivityForResult(crop, CORP_REQUEST)
                    }
                }

                // Reports out as a file URI and absolute path; the returned intent is not read.
                CORP_REQUEST -> {
                    uri = Uri.fromFile(out)
                    val path = out.absolutePath
                    onCropImageSuccess(uri, path)
                }

            }

        } else if (resultCode != Activity.RESULT_CANCELED) {
            onCropImageError()
        }
    }

    /**
     * Gives the URI of the current camera capture file, a content URI on Nougat and above that
     * needs mAuthority.
     */
    fun getCameraFileUri(fragment: Fragment): Uri {
        val out = File(UtilFile.getCacheDirectoryNew(), "$NOW_CAMERA_TIME$FILE_IMAGE_SUFFIX")
        return if (UtilBuild.isUpNougat) {
            FileProvider.getUriForFile(
                fragment.activity!!,
                mAuthority!!,
                out
            )//通过FileProvider创建一个content类型的Uri
        } else {
            Uri.fromFile(out)
        }
    }

    /**
     * Builds the crop intent and hands it to call; a null source makes it return first, so call
     * never runs.
     */
    private fun startCropImageByUri(
        uri: Uri?,
        outPutUri: Uri?,
        sizeMode: Int,
        call: (crop: Intent) -> Unit
    ) {
        println("-----startCropImageByUri uri $uri")
        println("-----startCropImageByUri outPutUri $outPutUri")
        if (uri == null) return
        val crop = Intent("com.android.camera.action.CROP")
        if (UtilBuild.isUpNougat) {
            crop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            crop.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            if (outPutUri != null) {
                // The grant flags also cover URIs in clipData, so the crop app may write to the
                // output URI.
                crop.clipData = ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outPutUri)
            }
        }
        crop.setDataAndType(uri, "image/*")
        crop.putExtra("crop", "true")
        crop.putExtra("outputX", OUTPUT_SIZE_WIDTH)

        // Heights keep the aspect at width 1024: 1024, 768 or 576.
        when (sizeMode) {
            SIZE_1_1 -> {
                crop.putExtra("aspectX", 1)
                crop.putExtra("aspectY", 1)
                crop.putExtra("outputY", OUTPUT_SIZE_WIDTH)
            }
            SIZE_4_3 -> {
                crop.putExtra("aspectX", 4)
                crop.putExtra("aspectY", 3)
                crop.putExtra("outputY", OUTPUT_SIZE_WIDTH * 3 / 4) // 768
            }
            SIZE_16_9 -> {
                crop.putExtra("aspectX", 16)
                crop.putExtra("aspectY", 9)
                crop.putExtra("outputY", OUTPUT_SIZE_WIDTH * 9 / 16) // 576
            }
        }
        crop.putExtra("scale", true)

        // With return-data false, the cropped image is written to EXTRA_OUTPUT and not returned as
        // a bitmap in the result.
        crop.putExtra("return-data", false)

        // if not using return-data
        crop.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri)

        crop.putExtra(
            "outputFormat",
            Bitmap.CompressFormat.JPEG.toString()
        )
        crop.putExtra("scaleUpIfNeeded", true)
        crop.putExtra("noFaceDetection", true)

        // The caller launches the intent with CORP_REQUEST so that the crop result reaches the
        // CORP_REQUEST branch.
        call(crop)
    }
}
