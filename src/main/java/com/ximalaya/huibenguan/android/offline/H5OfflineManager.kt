/*
 * Keeps offline copies of web-page packages in external cache storage. initialize must run first:
 * it sets the cache root that every path helper builds on, and it starts a loop that fetches the
 * package list every ten minutes. Each fetch saves the list as offline.json. It then downloads any
 * package whose folder is missing, checks the archive against the package hash, unzips it into a
 * moduleName-version-hash folder and prunes older folders of that module. buildFileMap and
 * getModuleFile read the saved list and those folders to map a resource URL to its local file.
 */
package com.ximalaya.huibenguan.android.offline

import android.content.Context
import com.talreto.common.android.lib.util.UtilGson
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.attemptGetResponseBody
import com.talreto.common.android.lib.util.composeForApi
import com.ximalaya.ting.android.hybridview.utils.ZIPUtils
import com.galtefen.android.download.DownloadListenerAdapter
import com.galtefen.android.download.Downloader
import com.galtefen.android.download.digest.computeMd5
import com.ximalaya.huibenguan.android.model.offline.OffLinePackage
import com.ximalaya.huibenguan.android.model.offline.OffLineResponse
import com.ximalaya.huibenguan.android.schema.ApiRepository
import com.ximalaya.ting.android.configurecenter.ConfigureCenterImpl
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.security.NoSuchAlgorithmException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object H5OfflineManager {

    /**
     * Root of every cached path; it stays null until initialize runs.
     */
    private var cacheDir : String? = null

    /**
     * Set before a request starts and cleared on success or error, so refresh calls that arrive
     * during a request are dropped.
     */
    @Volatile
    private var isFetching = false

    fun initialize(context: Context) {
        cacheDir = "${context.externalCacheDir?.absolutePath}${File.separator}h5offline"
        startTimeTask()
    }

    private fun startTimeTask() {
        GlobalScope.launch {
            flow {
                while (true) {
                    // The first emit happens at once, so one fetch runs right after initialize,
                    // before the first wait.
                    emit(0) // 发射一个项目
                    // 1000 * 60 * 10 = 600000 ms, so the loop fetches every ten minutes for the
                    // life of the process.
                    delay(1000 * 60 * 10)
                }
            }.collect(TimeTaskCollector())
        }
    }

    /**
     * 立刻请求一次配置表
     */
    fun refresh() {
        getH5OfflineConfig()
    }

    /**
     * 拉取离线配置表
     */
    private fun getH5OfflineConfig() {
        if (!isEnabled()) {
            return
        }
        if (isFetching) {
            return
        }
        // Must be cleared in both doOnNext and doOnError, or every later fetch would return at the
        // check above.
        isFetching = true
        ApiRepository.fetchOfflineConfig("com.galtefen.huibenguan")
            .attemptGetResponseBody()
            .composeForApi()
            .doOnNext {
                isFetching = false
                UtilLog.d("H5Offline", "请求成功")
                GlobalScope.launch {
                    try {
                        // A response without data ends the coroutine, so nothing is saved or
                        // downloaded.
                        val res = it.data ?: return@launch
                        // The new list is saved first, so loadLocalResponse in processPackages
                        // reads this same list. Whether a package is skipped then depends on its
                        // module folder existing.
                        saveResponse(res)
                        processPackages(res)
                    } catch (e: Exception) {
                        (e as java.lang.Throwable).printStackTrace()
                    }
                }
            }
            .doOnError {
                isFetching = false
                UtilLog.d("H5Offline", "请求失败${it}")
            }
            .doOnSubscribe {

            }
            .subscribe()
    }

    private fun processPackages(res: OffLineResponse) {
        res.packages?.let { packages ->
            val local = loadLocalResponse()
            val localPackages = local?.packages
            // Keys use the module folder's name format, for example moduleName "reader", version
            // "1.2" and hash "a1b2c3d4" give "reader-1.2-a1b2c3d4".
            val localKeys = mutableListOf<String>()
            localPackages?.forEach { p ->
                localKeys.add("${p.moduleName}-${p.version}-${p.hash}")
            }
            packages.forEach { p ->
                val key = "${p.moduleName}-${p.version}-${p.hash}"
                val moduleDirPath = "${cacheDir}${File.separator}$key"
                val moduleDir = File(moduleDirPath)
                // A package is downloaded again whenever its folder is missing, even if its key is
                // already listed.
                if (moduleDir.exists() && localKeys.contains(key)) {
                    UtilLog.d("H5Offline", "本地有相同资源，不再下载${p.url}")
                    return@forEach
                }
                downloadFile(p)
            }
        }
    }

    fun cleanRedundantVersions(moduleName : String) {
        val file = File(cacheDir ?: "")
        if (!file.exists() || file.isFile) {
            return
        }
        val packageDirs = file.listFiles()
        val modules = mutableListOf<File>()
        packageDirs?.forEach {
            if (it.isDirectory) {
                // This is a substring match, so moduleName "read" also picks up "reader-..."
                // folders.
                if (it.name.contains(moduleName)) {
                    modules.add(it)
                }
            }
        }
        // Up to two versions are kept. With three, only the least recently modified folder is
        // removed, and each call removes at most one.
        if (modules.size <= 2) {
            UtilLog.d("H5Offline", "${moduleName}:文件夹个数符合要求,大小:${modules.size}")
            return
        }
        modules.sortBy {
            it.lastModified()
        }
        val latest = modules.first()
        UtilLog.d("H5Offline", "${moduleName}:清理多余文件，${latest.absolutePath}")
        deleteRecursively(latest)
    }

    /**
     * Removes children before the folder itself, because File.delete fails on a directory that is
     * not empty.
     */
    private fun deleteRecursively(file : File?) {
        if (file == null) {
            return
        }
        if (!file.exists()) {
            return
        }
        val files = file.listFiles()
        files?.forEach {
            if (it.isDirectory) {
                deleteRecursively(it)
            } else {
                it.delete()
            }
        }
        file.delete()
    }

    private fun downloadFile(offLinePackage : OffLinePackage) {
        val url = offLinePackage.url ?: return
        // The archive lands directly in the cache root under the URL's last path segment.
        val file = getLocalFile(url)
        with(Downloader) { GlobalScope.createTask(url, file, object : DownloadListenerAdapter() {
            override fun onFailed(throwable: Throwable) {
                super.onFailed(throwable)
                UtilLog.d("H5Offline", "下载失败${url}")
            }

            override fun onDownloadSucceed(file: File) {
                super.onDownloadSucceed(file)
                UtilLog.d("H5Offline", "下载success:${file.absolutePath}")
                GlobalScope.launch {
                    try {
                        // A missing hash becomes an empty string, which can never equal an
                        // 8-character digest, so the archive is rejected.
                        val valid = verifyFileHash(offLinePackage.hash ?: "", file)
                        if (valid) {
                            val destFile = getModuleDir(offLinePackage.moduleName ?:"", offLinePackage.version ?: "", offLinePackage.hash ?: "")
                            // Unzips into the versioned folder, which getModuleDir creates if
                            // needed. The archive is then deleted and older versions are pruned.
                            ZIPUtils.unZip(file.absolutePath, destFile.absolutePath)
                            UtilLog.d("H5Offline", "解压成功:${destFile.absolutePath}")
                            // 再把下载的文件删了
                            file.delete()
                            // 清理不需要的文件
                            cleanRedundantVersions(offLinePackage.moduleName ?: "")
                        } else {
                            file.delete()
                            UtilLog.d("H5Offline", "文件校验失败")
                        }
                    } catch (e : Exception) {
                        (e as java.lang.Throwable).printStackTrace()
                        // Any failure while checking or unzipping also removes the archive, so the
                        // next fetch downloads it again.
                        file.delete()
                        UtilLog.d("H5Offline", "解压失败")
                    }
                }

            }
        }) }.start()
    }

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun verifyFileHash(hash : String, file: File) : Boolean {
        if (!file.exists() || !file.isFile) {
            return false
        }
        val md5 = file.computeMd5()
        // Guards the substring below, which needs at least 8 characters.
        if (md5.length < 8) {
            return false
        }
        val truncatedMd5 = md5.substring(0, 8)
        // Only the first 8 characters of the MD5 text are compared, for example "a1b2c3d4e5..."
        // becomes "a1b2c3d4".
        return hash == truncatedMd5
    }

    fun getLocalFile(url : String) : File {
        val fileName = extractFileName(url)
        val filePath = "${cacheDir}${File.separator}$fileName"
        val file = File(filePath)
        // Creates the cache root if it is missing, so the downloader can write into it.
        if (file.parentFile != null && !file.parentFile!!.exists()) {
            file.parentFile!!.mkdirs()
        }
        return file
    }

    fun getModuleDir(moduleName : String, version : String, hash : String) : File {
        val key = "${moduleName}-${version}-${hash}"
        val destDirPath = "${cacheDir}${File.separator}$key"
        val destFile = File(destDirPath)
        // Creating the folder is a side effect, so callers always get a directory that exists.
        if (!destFile.exists()) {
            destFile.mkdirs()
        }
        return destFile
    }



    /**
     * 存储资源列表
     */
    suspend fun saveResponse(response : OffLineResponse?) = withContext(Dispatchers.IO) {
        val str = UtilGson.toJson(response)
        if (str.isNullOrBlank()) {
            return@withContext
        }
        // The same path is read back by readOfflineJson, and each save overwrites the previous
        // list.
        val filePath = "${cacheDir}${File.separator}offline.json"
        val file = File(filePath)
        if (file.parentFile != null && !file.parentFile!!.exists()) {
            file.parentFile!!.mkdirs()
        }
        file.outputStream().use {
            it.write(str.toByteArray())
        }
    }

    private fun loadLocalResponse() : OffLineResponse? {
        val json = readOfflineJson()
        return UtilGson.fromJson(json, OffLineResponse::class.java)
    }

    private fun readOfflineJson() : String {
        val filePath = "${cacheDir}${File.separator}offline.json"
        val file = File(filePath)
        if (!file.exists() || !file.isFile) {
            // A missing list yields an empty string, which is then handed to the JSON parser.
            return ""
        }
        val result = StringBuilder()
        BufferedReader(InputStreamReader(FileInputStream(file))).use {
            // Lines are joined with no separator. This is harmless for JSON, whose strings cannot
            // hold raw line breaks.
            it.lineSequence().forEach {
                result.append(it)
            }
        }
        return result.toString()
    }

    fun getModuleFile(fileName : String, moduleName : String, version : String, hash : String) : File? {
        val key = "${moduleName}-${version}-${hash}"
        val filePath = "${cacheDir}${File.separator}$key"
        // fileName is resolved inside the module folder. The result is null when the file has not
        // been unpacked.
        val file = File(filePath, fileName)
        if (!file.exists()) {
            return null
        }
        return file
    }

    fun isEnabled() : Boolean {
        val config = ConfigureCenterImpl.getInstance()
        val enabled = config.getString("AppVersion", "QMH5Offline_Android", "1")
        UtilLog.d("H5Offline", "H5离线开关$enabled")
        // The switch counts as on only when the returned text is exactly "1". "1" is also the
        // value passed as the last argument.
        return  "1" == enabled
    }

    fun extractFileName(url : String) : String {
        // With no slash, lastIndexOf gives -1, so the whole URL is returned. With a trailing
        // slash, the result is empty.
        return url.substring(url.lastIndexOf('/') + 1)
    }

    fun buildFileMap() : HashMap<String, CacheFile> {
        val map = hashMapOf<String, CacheFile>()
        val res = loadLocalResponse() ?: return map
        res.packages?.forEach { pkg ->
            if (pkg.appModuleStatus != "0") {
                return@forEach
            }
            pkg.files?.forEach { file ->
                if (file.url.isNullOrEmpty()) {
                    return@forEach
                }
                if (file.url.isNullOrBlank()) {
                    return@forEach
                }
                if (file.fileName.isNullOrBlank()) {
                    return@forEach
                }
                // If two packages list the same URL, the later package's entry replaces the
                // earlier one.
                map[file.url!!] = CacheFile(file.fileName!!, file.mimeType ?: "", pkg.moduleName ?: "", pkg.version ?: "", pkg.hash ?: "")
            }
        }
        return map
    }

    fun getOfflineDir() : String? {
        return cacheDir
    }
}
