/*
 * Gives empty bodies to the listener callbacks, so a subclass overrides only the events it needs.
 */
package com.galtefen.android.download

import java.io.File
import okhttp3.Response

/**
 * 便于简化使用的 [DownloadListener] 的空实现。
 */
abstract class DownloadListenerAdapter : DownloadListener {
    override fun onStart() {}
    override fun onProgress(progress: DownloadProgress2) {}
    override fun onDownloadSucceed(file: File) {}
    override fun onFailed(throwable: Throwable) {}
    override fun onResponse(response: Response) {}
}
