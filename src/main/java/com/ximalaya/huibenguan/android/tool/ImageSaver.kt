/*
 * Writes a bitmap as a JPEG into a ting_kid folder under the public Pictures directory on an IO
 * thread. Then, on the main thread, it asks the media scanner to index the file before the
 * caller's observer gets the path. Each save makes a new file name from the current millisecond
 * time.
 */
package com.ximalaya.huibenguan.android.tool

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.ting.kid.baseutils.Logger2
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class ImageSaver {
    companion object{
        fun saveBitmap(bitmap: Bitmap?, result: SingleObserver<String>) {
            // Exceptions thrown inside the create block, such as a failing createNewFile, are
            // delivered by RxJava to result.onError instead of escaping on the IO thread.
            Single.create<String> {
                saveBitmapToFile(bitmap, it)
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess {
                        // Runs on the main thread because it follows observeOn, and before
                        // result.onSuccess receives the same path.
                        scanFile(it)
                    }.subscribe(result)
        }

        private fun saveBitmapToFile(bitmap: Bitmap?, emitter: SingleEmitter<String>) {
            // A null bitmap ends the Single with an error, and nothing is written.
            if (bitmap == null) {
                emitter.onError(Throwable("bitmap is null"))
                return
            }
            val f = createPictureFile()
            val parh = f.absolutePath
            // 文件不存在时先创建
            if (!f.exists()) {
                // mkdirs creates the ting_kid folder on first use; createNewFile then makes the
                // empty target file.
                if (f.parentFile != null) f.parentFile.mkdirs()
                f.createNewFile()
            } else {
                // 如果已经存在的话,那么让他自动删除
                f.deleteOnExit()
            }
            ImageUtils.saveBitmapHighQuality(bitmap, parh)
            emitter.onSuccess(parh)
        }

        private fun scanFile(bitmapPath: String) {
            // 查看相册之用
            MediaScannerConnection.scanFile( MainApplication.instance as Context,
                    arrayOf(bitmapPath), null
            ) { path, uri -> logScanResult(path, uri) }
        }

        private fun logScanResult(path: String?, uri: Uri?) {
            Logger2.log("ImageSaveUtils", "onScanCompleted path=" + path
                    + " uri=" + uri)
        }

        private fun createPictureFile(): File {
            val dir = File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "/ting_kid/")
            // A save at millisecond time t gives ting_kid_t_pic.jpg, so two saves in the same
            // millisecond share one name.
            val filename = "ting_kid_" + System.currentTimeMillis() + "_pic.jpg"
            return File(dir, filename)
        }
    }

}
