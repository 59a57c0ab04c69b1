/*
 * Reads, writes and locates files on the device. It streams network response bodies to disk,
 * either resuming at a byte offset through a memory-mapped file or writing the whole body at once.
 * It also computes MD5 digests, builds storage directories and walks directory trees to sum sizes,
 * list files or delete contents. Every directory getter except getDeviceVersionDirectory creates
 * its folder if it is missing, and getDoorbellEventDirectory nests its path under
 * getFileDirectoryNew. The object holds no mutable state; its constants are fixed path fragments.
 */
package com.talreto.common.android.lib.util

import android.content.Context
import android.content.ContextWrapper
import android.os.Environment
import com.talreto.common.android.lib.FineLib
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.math.BigInteger
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.security.DigestInputStream
import java.security.MessageDigest
import okhttp3.ResponseBody

/**
 * description：文件读写
 *
 *
 */
object UtilFile {

    const val cachePath =
        "/storage/emulated/0/Android/data/com.talreto.common.android.sample/"

    const val cacheImage = "/cache/image"
    const val downloadImage = "acmeapp/image"
    const val downloadVideo = "acmeapp/video"
    const val downloadReply = "acmeapp/reply"

    /**
     * The layout of a doorbell history path; getDoorbellEventDirectory builds the same structure
     * from sn, fileType and date.
     */
    const val cacheDoorbellHistory = "/doorbell/{sn}/history/yyyymmdd/file"
    const val downloadPath = "acmeapp/"

    /**
     * 断点下载，写入指定位置的文件
     *
     * @param responseBody
     * @param file
     * @param startsPoint
     * @param contentLength
     * @param onWrite
     */
    @Throws(IOException::class)
    fun writeRandomAccessFile(
        responseBody: ResponseBody,
        file: File,
        startsPoint: Long,
        contentLength: Long,
        onWrite: (Long, Long) -> Unit
    ) {
        // currentLength is an absolute position in the file, starting at startsPoint. Progress
        // therefore counts bytes already on disk plus bytes just written.
        var currentLength = startsPoint
        var inputStream: InputStream? = null
        var buffer: MappedByteBuffer? = null
        var channel: FileChannel? = null
        var accessFile: RandomAccessFile? = null
        try {
            // mkdir creates only the immediate parent folder, not any missing folders above it.
            if (!file.parentFile.exists()) {
                file.parentFile.mkdir()
            }
            // Mode rwd writes each content change synchronously to storage. An existing file is
            // opened without truncation, so bytes already downloaded before startsPoint are kept.
            accessFile = RandomAccessFile(file, "rwd")
            channel = accessFile.channel
            // Maps the region from startsPoint of length contentLength for writing, growing the
            // file if it is shorter. contentLength is the remaining byte count, so putting more
            // bytes than that into the buffer throws BufferOverflowException.
            buffer = channel.map(FileChannel.MapMode.READ_WRITE, currentLength, contentLength)
            val byteArray = ByteArray(8 * 1024)
            var len: Int
            inputStream = responseBody.byteStream()
            // Each pass reads up to 8 KiB into byteArray, and len is set from the read; -1 marks
            // end of stream and ends the loop.
            while (inputStream.read(byteArray).also { len = it } != -1) {
                // 读取数据
                buffer.put(byteArray, 0, len)
                currentLength += len
                //写入进度回调
                UtilLog.v(
                    "UtilFile",
                    "writeRandomAccessFile",
                    currentLength,
                    startsPoint,
                    contentLength
                )
                // The total passed is the full file size. Example: resuming at 1000 with 20000
                // bytes remaining, a first read of 8192 bytes reports (9192, 21000).
                onWrite(currentLength, contentLength + startsPoint)
            }
        } finally {
            try {
                // Each close is wrapped on its own, so one failing close does not skip the others.
                // Exceptions from the try block still reach the caller.
                responseBody.byteStream().close()
            } catch (e: Exception) {
            }
            try {
                channel?.close()
            } catch (e: Exception) {
            }
            try {
                accessFile?.close()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 写入私有文件
     */
    fun writeResponseBodyToInternalStorage(
        contextWrapper: ContextWrapper,
        body: ResponseBody,
        fileName: String
    ): Boolean {
        var outputStream: FileOutputStream? = null
        return try {
            // MODE_PRIVATE replaces any existing file of that name in the app's private files
            // folder.
            outputStream = contextWrapper.openFileOutput(fileName, Context.MODE_PRIVATE)
            // bytes() loads the whole body into memory before anything is written.
            outputStream.write(body.bytes())
            outputStream.close()
            true
        } catch (e: Exception) {
            // Every failure, whether opening, reading or writing, is reported only as false.
            false
        } finally {
            try {
                // On success the stream is already closed, and closing it again does nothing; this
                // close matters when write throws.
                outputStream?.close()
            } catch (e: Exception) {
            }
        }
    }

    fun getFileMD5(file: File): String? {
        var stream: DigestInputStream? = null
        var inputStream: FileInputStream? = null
        return try {
            var digest = MessageDigest.getInstance("MD5")
            inputStream = file.inputStream()
            stream = DigestInputStream(inputStream, digest)
            val buffer = ByteArray(4096)
            // Reading through DigestInputStream feeds every byte into the digest, so the loop only
            // needs to drain the file.
            while (stream.read(buffer) > 0) {
                digest = stream.messageDigest
            }
            // Signum 1 keeps the value positive. toString(16) drops leading zeros, so the hex is
            // padded back to 32 characters for a digest starting with 0x0a.
            BigInteger(1, digest.digest()).toString(16).padStart(32, '0')
        } catch (e: Exception) {
            // Any failure, such as a missing or unreadable file, yields null instead of a hash.
            null
        } finally {
            //关闭对应的IO流，也可以用use{}
            try {
                stream?.close()
            } catch (ignored: Exception) {
            }
            try {
                inputStream?.close()
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * 获取设备下载存放路径
     * /storage/emulated/0/<filePath>/download/record(download)
     * @param fileType(record & download)
     */
    fun getDeviceDownloadDirectory(fileType: String = "record"): String {
        // Joins the external storage root, FineLib.filePath and /download/<fileType>. The root has
        // no trailing slash, so FineLib.filePath must begin with one to form its own path segment.
        val filePath = Environment.getExternalStorageDirectory().absolutePath +
                FineLib.filePath + "/download/" + fileType
        val file = File(filePath)
        UtilLog.d("UtilFile", "-----getDeviceDownload path $filePath || file $file")
        // mkdirs also creates missing parent folders. Its result is ignored, so the path is
        // returned whether or not creation succeeded.
        if (!file.exists()) {
            file.mkdirs()
        }
        return filePath
    }

    /**
     * 获取应用程序的内部存储系统缓存目录(应用被卸载时一同删除,主要用于临时文件)
     * /storage/emulated/0/Android/data/xxx/cache/image
     *
     * @param type(image)
     * @param context
     * @return
     */
    fun getCacheDirectoryNew(
        context: Context = FineLib.currentApplication,
        type: String = "image"
    ): String {
        //若外部存储可用，使用缓存目录；否则使用内部存储空间
        var filePathFile =
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
                || !Environment.isExternalStorageRemovable()
            ) context.externalCacheDir else context.cacheDir
        var filePath: String? = null
        if (filePathFile != null) {
            filePath = filePathFile.path
        }
        // externalCacheDir can be null when shared storage is unavailable, so the internal
        // cacheDir is used instead.
        if (filePathFile == null) {
            filePathFile = context.cacheDir
            filePath = filePathFile.path
        }
        // The result is <cache dir>/<type>, for example ending in cache/image with the default
        // type.
        val file = File("$filePath/$type")
        if (!file.exists()) {
            file.mkdirs()
        }

        UtilLog.d("UtilFile", "-----getCacheFilePath " + file.path)
        return file.path
    }

    /**
     * 获取应用程序的内部存储系统文件目录 (应用被卸载时一同删除,主要存放当前用户持久化的数据)
     * /storage/emulated/0/Android/data/xxx/files/doorbell/history/yyyymmdd/xxx.mp4
     * @param type(history)
     * @param context
     */
    fun getFileDirectoryNew(
        context: Context = FineLib.currentApplication,
        type: String = "doorbell"
    ): String {
        //若外部存储可用，使用外部文件目录；否则使用内部存储空间
        var filePattern =
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
                || !Environment.isExternalStorageRemovable()
            ) context.getExternalFilesDir(null) else context.filesDir
        var filePath: String? = null
        if (filePattern != null) {
            filePath = filePattern.path
        }
        // getExternalFilesDir(null) returns null when shared storage is unavailable, hence the
        // fallback to the internal filesDir.
        if (filePattern == null) {
            filePattern = context.filesDir
            filePath = filePattern.path
        }
        // With the default type the result is <files dir>/doorbell.
        val file = File("$filePath/$type")
        if (!file.exists()) {
            file.mkdirs()
        }
        UtilLog.d("UtilFile", "-----getFilePath " + file.path)
        return file.path
    }

    /**
     * 获取设备下载存放路径
     * /storage/emulated/0/Android/data/xxx/files/doorbell/history/yyyymmdd/xxx.mp4
     * @param sn，date，fileType:history
     */
    fun getDoorbellEventDirectory(sn: String, date: String, fileType: String = "history"): String {
        // Uses the default context and type, giving <files dir>/doorbell/<sn>/<fileType>/<date>.
        // For example, sn S and date D give .../doorbell/S/history/D.
        val filePath = getFileDirectoryNew() + "/" + sn + "/" + fileType + "/" + date
        val file = File(filePath)
        if (!file.exists()) {
            file.mkdirs()
        }
        return filePath
    }

    /**
     * 获取设备版本存放路径
     * /storage/emulated/0/Android/data/xxx/files/deviceVersionMap.txt
     */
    fun getDeviceVersionDirectory (fi: File): String {
        // Only builds the path <fi>/deviceVersionMap.txt; it creates nothing and does not check
        // that the file exists.
        val filePath = fi.path + "/deviceVersionMap.txt"
        val file = File(filePath)
        UtilLog.d("UtilFile", "-----getDeviceVersionDirectory " + file.path)
        return file.path
    }

    /**
     * 获取指定文件或指定文件夹下的所有文件大小，递归计算
     * @param :指定文件夹
     */
    fun getPathFileSize(file: File): Long {
        // Sums file lengths depth-first. A path that is neither a file nor a directory, such as a
        // missing one, adds 0.
        var size: Long = 0
        if (file.isFile) {
            size += file.length()
        } else if (file.isDirectory) {
            for (subPath in file.listFiles()) {
                size += getPathFileSize(subPath)
            }
        }
        // Logs once for every file and directory visited, at each level of the recursion.
        UtilLog.d("utilFile", "-----getPathFileSize " + file.path + " || size " + size)
        return size
    }

    /**
     * 获取指定文件或指定文件夹下的所有文件，递归
     * @param :指定文件夹
     */
    fun getPathFileList(file: File): List<File> {
        // Collects only regular files, depth-first, in whatever order listFiles returns them.
        // Directories are never added, and an empty directory adds nothing.
        val list = ArrayList<File>()
        if (file.isFile) {
            list.add(file)
        } else if (file.isDirectory) {
            for (subPath in file.listFiles()) {
                if (subPath.isFile)
                    list.add(subPath)
                else
                    list.addAll(getPathFileList(subPath))
            }
        }
        return list
    }
    /**
     * 递归删除目录下的所有文件及子目录下所有文件
     * @param dir 将要删除的文件目录
     */
    @Throws(IOException::class)
    fun deleteContents(dir: File) {
        // listFiles returns null for a non-directory or on an I/O error, and that is turned into
        // an IOException. dir itself is kept; only its contents are removed.
        val files = dir.listFiles() ?: throw IOException("not a readable directory: $dir")
        for (file in files) {
            if (file.isDirectory) {
                // Children are emptied first because File.delete fails on a directory that is not
                // empty.
                deleteContents(file)
            }
            if (file.delete()) {
                continue
            }
            // Stops at the first entry that cannot be deleted and leaves the remaining entries in
            // place.
            throw IOException("failed to delete file: $file")
        }
    }

    /**
     * 方式一：通过FileInputStream读取文件内容写到到另一个文件，方便不同目录下的文件或文件copy
     * @param source:源文件
     * @param dest:目标文件
     */
    @Throws(IOException::class)
    fun copyFileWithStream(source: File, dest: File, complete: () -> Unit = {}) {
        // use closes both streams even when an exception is thrown, and dest is created or
        // truncated. complete runs only after both streams are closed, and only if copying did not
        // throw.
        FileInputStream(source).use { inCfsFis -> //入参为File对象
        FileOutputStream(dest).use { outCfyFos -> //入参为File对象
        val buf = ByteArray(4096)
        var len = -1
        // read returns -1 at end of file, and the > 0 test ends the loop there.
        while (inCfsFis.read(buf).also { len = it } > 0) {
            outCfyFos.write(buf, 0, len)
        }
        }
        }
        complete.invoke()
    }

    /**
     * 方式二：通过传入FileInputStream对象的方式读取文件内容写入文件，方便同一目录下的文件copy
     * @param source:入参为文件输入流对象
     * @param dest:入参为文件输出流对象
     * @param complete:完成回调
     */
    @Throws(IOException::class)
    fun copyFileWithStream(
        source: FileInputStream,
        dest: FileOutputStream,
        complete: () -> Unit = {}
    ) {
        // This overload leaves both streams open; the caller owns them, and complete runs before
        // the caller closes them.
        val buf = ByteArray(4096)
        var len = -1
        while (source.read(buf).also { len = it } > 0) {
            dest.write(buf, 0, len)
        }
        complete.invoke()
    }

    /**
     * 将 inputStream 写入文件
     *
     * @param body:inputStream对象
     * @param filePath:目标文件路径
     */
    @Throws(IOException::class)
    fun writeResponseBodyToFile(
            body: ResponseBody,
            filePath: String,
            complete: () -> Unit = {}
    ) {
        val desFile = File(filePath)
        val ins: InputStream = body.byteStream() //输入流
        var out: FileOutputStream? = null //输出流
        try {
            // If the destination cannot be opened, for example because its folder is missing, the
            // error is logged and the method returns without calling complete.
            out = FileOutputStream(desFile) //入参为File对象
        } catch (e: Exception) {
            UtilLog.d("FileUtil", "-----write to file $e")
            return
        }
        try {
            val buffer = ByteArray(4096) //需要足够大
            var readNum = -1
            while (ins.read(buffer).also { readNum = it } > 0) {
                out.write(buffer, 0, readNum)
            }
            // complete runs only after every byte is written. Read or write errors are logged and
            // swallowed, so the caller sees no exception and complete is skipped.
            complete.invoke()
        } catch (e: Exception) {
            UtilLog.d("FileUtil", "-----write to file $e")
        } finally {
            //关闭对应的IO流，也可以用use{}
            try {
                // Only out is closed here; the body's stream ins stays open.
                out?.close()
            } catch (ignored: Exception) {
            }
        }
    }
}
