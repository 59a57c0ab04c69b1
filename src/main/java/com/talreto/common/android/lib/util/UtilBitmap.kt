/*
 * Bitmap helpers for shrinking, rotating, encoding and writing images. compressImage runs on its
 * own thread. It decodes the file behind a Uri with a sample size chosen from its pixel count,
 * rotates it by the EXIF angle from getBitmapDegree, then overwrites the same file through the
 * three-argument writeBitmapToFile and reports through CompressCallback. bmpToByteArray meets a
 * size limit by shrinking pixel dimensions, whereas compressByQuality lowers JPEG quality by
 * binary search. The base64 helpers convert between PNG bytes and text.
 */
package com.talreto.common.android.lib.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URI

object UtilBitmap {
    /**
     * A null uri returns at once without calling the callback. Otherwise both the work and the
     * callback calls happen on the new thread, so callers must switch threads before touching
     * views.
     */
    fun compressImage(uri: Uri?, callback: CompressCallback?) {
        if (uri == null) return
        object : Thread("compressImage") {
            override fun run() {
                val file = try {
                    // An absolute uri goes through java.net.URI to get its file path; any other
                    // uri's text is used as a plain path.
                    if (uri.isAbsolute) File(URI.create(uri.toString())) else File(uri.toString())
                } catch (iae: IllegalArgumentException) {
                    callback?.onError()
                    return
                }
                if (!file.exists()) {
                    callback?.onError()
                    return
                }
                val opts = BitmapFactory.Options()
                opts.inSampleSize = 1
                // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                opts.inJustDecodeBounds = true
                BitmapFactory.decodeFile(file.absolutePath, opts)
                // This estimates bytes at 4 per pixel, so the 4800000 limit means 1.2 million
                // pixels.
                val bitmapSize = opts.outHeight * opts.outWidth * 4
                if (bitmapSize > 4800000) {
                    // Integer division floors the megapixel count before the square root. For
                    // example, 4000x3000 gives 48000000 bytes, then 12, sqrt 3.46 and sample size
                    // 3, while 2000x1500 gives 3, then sqrt 1.73, and stays at 1.
                    opts.inSampleSize = Math.sqrt((bitmapSize / 4 / 1000 / 1000).toDouble()).toInt()
                }
                opts.inJustDecodeBounds = false
                val bitmap = BitmapFactory.decodeFile(file.absolutePath, opts)

                //获取手机拍摄图片的旋转角度，如果不等于0，矫正图片
                val bitmapDegree: Int = getBitmapDegree(file.absolutePath)
                var bitmapCopy: Bitmap? = null
                if (bitmapDegree != 0) {
                    // 根据旋转角度，生成旋转矩阵
                    val matrix = Matrix()
                    matrix.postRotate(bitmapDegree.toFloat())
                    // If rotation runs out of memory, the unrotated bitmap is written instead.
                    bitmapCopy = try {
                        // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
                        Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    } catch (iae: OutOfMemoryError) {
                        //OOM异常原图压缩
                        null
                    }
                }
                try {
                    // Output path and format key are the same path, so the image overwrites its
                    // own file, and a .png in that path selects PNG.
                    writeBitmapToFile(bitmapCopy ?: bitmap, file.absolutePath, file.absolutePath)
                    callback?.onSuccess(uri)
                } catch (ioe: IOException) {
                    callback?.onError()
                }
            }
        }.start()
    }

    /**
     * 将bitmap写入到文件
     * @param bitmap bitmap对象
     * @param  file 需要生成的文件地址
     * @param key 用于判断图片格式的路径
     *
     */
    fun writeBitmapToFile(bitmap: Bitmap?, file: String?, key: String): Boolean {
        // The null checks run before the file is opened, and so created or truncated.
        if (bitmap == null || TextUtils.isEmpty(file)) return false
        // FileOutputStream creates or truncates the file, and use closes the stream even if
        // compress throws.
        val os = BufferedOutputStream(FileOutputStream(file), 4096)
        return os.use {
            if (bitmap == null || TextUtils.isEmpty(file)) {
                false
            } else {
                // The format comes from key rather than the output path. PNG ignores the quality
                // of 70, while JPEG uses it.
                if (key.contains(".png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 70, os)
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, os)
                }
            }
        }
    }

    /**
     * 删除file,有即删之
     * @param filepath 需要删除文件地址
     */
    fun touchFileAndDelete(filepath: String?) {
        // A missing file is created together with its parent folders. An existing file is only
        // registered for deletion when the VM exits, not deleted now, and any exception is printed
        // and swallowed.
        try {
            val file = File(filepath)
            if (!file.exists()) {
                if (file.parentFile != null) {
                    file.parentFile?.mkdirs()
                }
                file.createNewFile()
            } else {
                file.deleteOnExit()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 将bitmap写入到文件
     * @param bitmap bitmap对象
     * @param  file 需要生成的文件地址
     *
     */
    fun writeBitmapToFile(bitmap: Bitmap?, file: String): Boolean {
        // Calling touchFileAndDelete first makes sure parent folders exist, and the
        // FileOutputStream then truncates any existing file.
        touchFileAndDelete(file)
        val os = BufferedOutputStream(FileOutputStream(file), 4096)
        return try {
            if (bitmap == null || TextUtils.isEmpty(file)) {
                false
            } else {
                // Here the output path itself picks the format, and the quality is 100.
                if (file.contains(".png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)
                }
            }
        } finally {
            // A close failure is only printed, so the compress result is still returned.
            try {
                os.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 获取图片的旋转角度
     * @param path 图片绝对路径
     * @return 图片的旋转角度
     */
    fun getBitmapDegree(path: String?): Int {
        var degree = 0
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            val exifInterface = ExifInterface(path)
            // 获取图片的旋转信息
            val orientation = exifInterface.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
            // Only the three plain rotations map to an angle. Normal, mirrored or transposed
            // orientations, a missing tag and a read error all give 0.
            degree = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return degree
    }

    /**
     * 按照指定的图片大小来压缩
     */
    fun bmpToByteArray(bitmap: Bitmap, maxKb: Int): ByteArray {
        var bmpBitmap = bitmap
        val baos = ByteArrayOutputStream()
        // 缩放图片的尺寸
        val ssize = 200
        bmpBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        var wssize: Int = ssize
        var hhssize: Int = ssize
        // maxKb counts units of 1024 bytes, so 50 becomes 51200.
        val maxSize = maxKb * 1024
        // Each round rescales the latest bitmap to exactly wssize by hhssize, starting at 200x200
        // and dropping 10 each time, so the result is square. The last round uses 90x90, then the
        // loop stops, and the bytes may still exceed maxSize.
        while (baos.toByteArray().size > maxSize) {
            if (hhssize > 80 && wssize > 80) { //如果超过指定大小的话就继续压
                baos.reset() //重置baos即清空baos
                val wid = bmpBitmap.width
                val hig = bmpBitmap.height
                val matrix = Matrix()
                // 缩放图片的尺寸
                matrix.postScale(wssize / wid.toFloat(), hhssize / hig.toFloat())
                // 产生缩放后的Bitmap对象
                bmpBitmap = Bitmap.createBitmap(bmpBitmap, 0, 0, wid, hig, matrix, true)
                bmpBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos) //得到新图片
                wssize -= 10 //宽度缩小10
                hhssize -= 10 //高度缩小10
            } else {
                break
            }
        }
        return baos.toByteArray()
    }

    /**
     * 通过压缩图片质量的方法，将压缩后图片大小控制在maxSize以内
     * @param src      原图片
     * @param maxSize  压缩后最大值，单位byte
     * @param needRecycle 是否要回收原图
     * @return byte[]  返回符合条件的图片，以字节数组的形式
     */
    fun compressByQuality(src: Bitmap, maxSize: Long, needRecycle: Boolean): ByteArray {
        val baos = ByteArrayOutputStream()
        var options = 100
        // 按原质量压缩后的大小
        src.compress(Bitmap.CompressFormat.JPEG, options, baos)
        var baosLength = baos.size().toLong()
        val img: ByteArray
        if (baosLength <= maxSize) {
            // 最初的大小就比需要压缩的大小小，直接转ByteArray
            img = baos.toByteArray()
        } else {
            // 最初的大小比需要压缩的大小大，进行压缩
            // 提前先将baos清空
            baos.reset()
            src.compress(Bitmap.CompressFormat.JPEG, 0, baos)
            baosLength = baos.size().toLong()
            if (baosLength >= maxSize) {
                // 如果0%的质量都不能达到指定的大小，那么直接就返回质量为0%的image的ByteArray，不再进行下面的步骤
                img = baos.toByteArray()
            } else {
                // 二分法寻找最佳质量进行质量压缩
                var start = 0
                var end = options
                // Binary search over quality 0..100, assuming size grows with quality. After the
                // loop, every quality above end was too big, and end is the largest that fit.
                while (start <= end) {
                    options = (start + end) / 2
                    baos.reset()
                    src.compress(Bitmap.CompressFormat.JPEG, options, baos)
                    baosLength = baos.size().toLong()
                    // An exact hit stops with baos already holding that encoding.
                    if (baosLength == maxSize) {
                        break
                    } else if (baosLength > maxSize) {
                        end = options - 1
                    } else {
                        start = options + 1
                    }
                }
                // When the last probe was too big, baos holds an oversized result, so end is
                // encoded again. When the last probe fit, options equals end and baos is already
                // correct. For example, if 50 fits and 51 does not, the probes run 50, 75, 62, 56,
                // 53, 51 and finish with end 50 after an oversized probe, so quality 50 is encoded
                // again.
                if (end == options - 1) {
                    baos.reset()
                    src.compress(Bitmap.CompressFormat.JPEG, end, baos)
                }
                img = baos.toByteArray()
            }
        }
        baos.close()
        // Recycling happens after encoding, and once needRecycle is true the caller must not use
        // src again.
        if (needRecycle && !src.isRecycled) {
            src.recycle()
        }
        return img
    }
    // ---------------------------------------------------------------base64---------------------------------------------------------------
    /**
     * 将bitmap转为base64
     */
    fun bitmapToBase64(bitmap: Bitmap, quality: Int): String {
        val baos = ByteArrayOutputStream()
        // PNG is lossless, so quality does not change the output here.
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos)
        val bitmapBytes = baos.toByteArray()
        // Base64.DEFAULT inserts line breaks, so whatever decodes this text must accept them.
        return Base64.encodeToString(bitmapBytes, Base64.DEFAULT)
    }

    /**
     * base64转为bitmap
     */
    fun base64ToBitmap(base64Data: String?): Bitmap? {
        // Any exception gives null, and bytes that BitmapFactory cannot decode also give null.
        return try {
            val bytes: ByteArray = Base64.decode(base64Data, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * onSuccess receives the original uri, whose file now holds the compressed image. onError is
     * called for an unparsable uri, a missing file or a write IOException.
     */
    interface CompressCallback {
        fun onSuccess(uri: Uri?)
        fun onError()
    }
}
