/*
 * Holds the process-wide HTTP client, debug flag and lazily built queue for download tasks. init
 * must run before any task executes, since tasks read the client through getClient. createTask
 * binds a task to the receiver scope and registers it with TaskRegistry.
 */
package com.galtefen.android.download

import android.util.Log
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient

object Downloader {
    private var client: OkHttpClient? = null
    private var debug = false

    /**
     * Built on first access; its log line appears only if debug was already enabled by init.
     */
    val queue:DownloadQueue by lazy {
        log("queue create")
        DownloadQueue()
    }

    private fun createDefaultClient(): OkHttpClient {
        return OkHttpClient().newBuilder()
            // 设置连接超时时间
            .connectTimeout(15, TimeUnit.SECONDS)
            // 设置读取超时时间
            .readTimeout(120, TimeUnit.SECONDS)
            // 设置写入超时时间
            .writeTimeout(120, TimeUnit.SECONDS)
            .build()
    }


    fun CoroutineScope.createTask(filePath: String, targetFile: File, listener: DownloadListener): DownloadTask {
        val task = DownloadTask(this, filePath, targetFile, listener)
        TaskRegistry.addTask(task)
        return task
    }


    fun getClient():OkHttpClient?{
        return client
    }

    fun log(message:String?){
        if (debug){
            Log.d("QDownload-",message.toString())
        }
    }

    fun init(client: OkHttpClient?, debug:Boolean) {
        this.debug = debug
        // A null argument yields a client with a 15 s connect timeout and 120 s read and write
        // timeouts.
        this.client = client ?: createDefaultClient()
        log("QDownload init_ok")
    }

}
