/*
 * Preloads hot update bundles in the background. fetchConfig gets the check update url and
 * parameters from the manager, requests the config, caches a non-empty result and passes it to
 * checkConfig. For each bundle whose cached resources are incomplete or whose version differs from
 * the stored one, checkConfig starts a download unless a zip for that version is already recorded
 * on disk. The download listener records the zip path, launches unzip on the IO dispatcher and
 * reports stages 1, 2 or 3 through preLoadProgress. init must run first, because every later call
 * uses the device id and network interface it stores.
 */
package com.ximalaya.ting.android.xmccmanager.hotupdate

import com.ximalaya.ting.android.xmccmanager.XMCCManager
import com.ximalaya.ting.android.xmccmanager.XMCCNetworkInterface
import com.ximalaya.ting.android.xmccmanager.bean.BundleDetailInfo
import com.ximalaya.ting.android.xmccmanager.utils.LogUtil
import com.ximalaya.ting.android.xmccmanager.utils.XMFileUtils
import com.ximalaya.ting.android.xmccmanager.utils.XMZipUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object CocosPreLoad {
    private const val TAG = "CocosPreLoad"
    private var networkInterface: XMCCNetworkInterface? = null
    private var deviceId: String? = ""
    fun init(deviceId: String?, networkInterface: XMCCNetworkInterface) {
        this.deviceId = deviceId
        this.networkInterface = networkInterface
    }

    /**
     * 获取热更新配置
     */
    fun fetchConfig() {
        // When preload is disabled, nothing is requested, cached or downloaded.
        if (!XMCCManager.getInstance().preLoadEnable()) {
            LogUtil.d(TAG, "preload closed")
            return
        }
        val url = XMCCManager.getInstance().getCheckUpdateUrl()
        val params = XMCCManager.getInstance().getCheckUpdateParams(deviceId)
        LogUtil.d(TAG, "fetchConfig url:$url")
        XMCCManager.getInstance().requestHotUpdateConfig(
            networkInterface,
            url,
            params,
            object : XMCCNetworkInterface.RequestListener{
                override fun onRequestFinish(success: Boolean, config: String?, errorMessage: String?) {
                    LogUtil.d(TAG, "fetchConfig result:$success config:$config")
                    if (success) {
                        // A failed request or a null or empty config is only logged, and the
                        // cached config and local files stay as they were.
                        if (config != null && config.isNotEmpty()) {
                            // The config is cached before it is checked, so the stored config is
                            // updated even when the check starts no download.
                            XMCCManager.getInstance().setHotUpdateConfig(config)//缓存
                            checkConfig(config)//校验
                        }
                    }
                }
            })
    }

    /**
     * 检测本地是否有资源，是否有新版本
     */
    internal fun checkConfig(config: String?) {
        val response = XMCCManager.getInstance().getXMCheckUpdateResponse(config)
        val bundles = response?.getData()
        // If the response or its data is null, the loop does not run.
        bundles?.forEach {
            //检测版本
            val oldV = XMCCManager.getInstance().getHotUpdateVersion(it.bundleName)
            //检测资源文件是否完整
            val resourceValid = XMCCManager.getInstance().cocosCacheResourceValid(it.bundleName)
            //检测压缩包
            val zipFilePath = XMCCManager.getInstance().getZipCacheFilePath(it.bundleName, it.version)
            LogUtil.d(
                TAG,
                "checkConfig oldV:$oldV newV:${it?.version} resourceValid:$resourceValid url:${it?.url}"
            )
            // Example: stored version 1.0.2 and config version 1.0.3 trigger a download even with
            // valid resources, because the versions differ; when the versions match, a download
            // happens only if the resources are invalid.
            if (!resourceValid || it.version != oldV) {
                // An existing zip for this bundle and version blocks a new download, but this
                // branch does not unzip it.
                if (zipFilePath == null || zipFilePath.isEmpty() || !XMFileUtils.isFileExist(zipFilePath)) {
                    LogUtil.d(TAG, "checkConfig 本地没有压缩包，开始下载")
                    //根据配置，下载压缩包
                    downloadZip(it)
                } else {
                    LogUtil.d(TAG, "checkConfig 本地有压缩包")
                }
            }
        }
    }

    /**
     * 下载压缩包
     */
    private fun downloadZip(info: BundleDetailInfo) {
        val url = info.url
        val bundleName = info.bundleName
        val version = info.version
        LogUtil.d(TAG, "downloadZip start $url")
        XMCCManager.getInstance().downloadFile(networkInterface,
            url, object : XMCCNetworkInterface.DownloadListener {
                override fun onProgressChange(progress: Float) {
                    XMCCManager.getInstance().preLoadProgress(bundleName, version, progress, 1, "")
                    LogUtil.d(TAG, "下载进度 $progress")
                }

                override fun onDownloadFinish(success: Boolean, zipPath: String?, errorMessage: String?) {
                    LogUtil.d(TAG, "下载完成 success：$success $zipPath $url")
                    if (success) {
                        if (zipPath != null && zipPath.isNotEmpty()) {
                            // The path is recorded before unzipping, so a later checkConfig finds
                            // the zip and does not download it again.
                            XMCCManager.getInstance().setZipCacheFilePath(bundleName, version, zipPath)
                            //解压下载好的文件
                            unzip(zipPath, info)
                            // Stage 2 is reported as soon as unzip is launched, not when
                            // extraction ends, because unzip returns at once and does its work on
                            // the IO dispatcher.
                            XMCCManager.getInstance().preLoadProgress(bundleName, version, 0.0f, 2, zipPath)
                            return
                        }
                    }
                    // Reached when the download fails or returns an empty path, and reports stage
                    // 3 with the listener's error message.
                    XMCCManager.getInstance().preLoadProgress(bundleName, version, 0.0f, 3, errorMessage)
                }

            })
    }

    /**
     * 在IO线程中解压压缩包
     */
    internal fun unzip(zipFilePath: String, bundleBean: BundleDetailInfo) {
        GlobalScope.launch(Dispatchers.IO){
            try {
                // The directory is flagged unusable before it is touched, so the flag reads false
                // for the whole deletion and extraction.
                XMCCManager.getInstance().preLoadUnzipDirEnable(bundleBean.bundleName, bundleBean.version, false)
                val decompressPath = XMCCManager.getInstance().preLoadUnzipDir(bundleBean.bundleName, bundleBean.version)
                // Old contents are removed first, so files from an earlier extraction do not mix
                // with the new ones.
                if (XMFileUtils.isFileExist(decompressPath)) {
                    //删除文件夹
                    XMFileUtils.deleteDir(decompressPath)
                }
                LogUtil.d(TAG, "开始解压 dir：$decompressPath")
                XMZipUtils.unZip(zipFilePath, decompressPath)
                // This is set only after unZip returns; if any step throws, the catch just prints
                // the trace and the flag stays false.
                XMCCManager.getInstance().preLoadUnzipDirEnable(bundleBean.bundleName, bundleBean.version, true)
                LogUtil.d(TAG, "解压完成")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
