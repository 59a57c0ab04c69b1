/*
 * Tracks one download's state and progress and passes lifecycle events to an optional listener.
 * Each action method first sets state, then runs the listener callback on the main dispatcher.
 * Subclasses supply the request and the disk-writing steps.
 */
package com.galtefen.android.download

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response
import okhttp3.ResponseBody

abstract class BaseDownloadTask(
    private val listener: DownloadListener?,
) {
    class DownloadException(message: String) : Throwable(message)

    /**
     * 任务当前状态。
     */
    var state: State = State.Waiting

    /**
     * 最新的任务进度。
     */
    var progress: Double = 0.0
        private set

    /**
     * 最大的任务进度。
     */
    var maxProgress: Double = 0.0
        private set

    suspend fun actionProgress(downloadProgress: DownloadProgress2) {
        state = State.Downloading
        progress = downloadProgress.progress
        // Only a new high is reported. For example, after 0.4, a value of 0.3 still sets progress
        // and state, but it leaves maxProgress at 0.4 and sends no callback.
        if (progress > maxProgress) {
            // 只公布最大的下载进度。
            maxProgress = progress
            listener?.let {
                // withContext suspends the caller until the main-thread callback returns.
                withContext(Dispatchers.Main) {
                    it.onProgress(downloadProgress)
                }
            }
        }
    }

    suspend fun actionDownloadSucceed(file: File) {
        state = State.Succeed
        listener?.let {
            withContext(Dispatchers.Main) {
                it.onDownloadSucceed(file)
            }
        }
    }

    suspend fun actionFailed(throwable: Throwable) {
        state = State.Failed
        listener?.let {
            withContext(Dispatchers.Main) {
                it.onFailed(throwable)
            }
        }
    }

    suspend fun actionStart() {
        state = State.Started
        listener?.let {
            withContext(Dispatchers.Main) {
                it.onStart()
            }
        }
    }

    abstract suspend fun writeResponseBodyToDisk(body: ResponseBody, file: File)

    abstract fun executeRequest(): Response?

    fun dispatchResponse(response: Response) {
        // 非典型方法，不再切换协程。
        listener?.onResponse(response)
    }
}
