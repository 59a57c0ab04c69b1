/*
 * Downloads one URL to a local file on the IO dispatcher and reports start, progress, success and
 * failure through the base task's action callbacks. start launches startWithCoroutine in the given
 * scope, which sends the request, passes the response to dispatchResponse, then streams a 2xx body
 * to targetFile via writeResponseBodyToDisk. Exceptions along the way are caught and reported as
 * failures. Downloader.init must have set a client first, or executeRequest returns null and the
 * run ends after actionStart.
 */
package com.galtefen.android.download

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

class DownloadTask(private val scope: CoroutineScope, private val filePath: String, private val targetFile: File, listener: DownloadListener) :
    BaseDownloadTask(listener) {

    /**
     * One tracker per task, updated in place and handed to actionProgress after every chunk.
     */
    private val progressTracker = DownloadProgress2()
    private var job: Job? = null

    override suspend fun writeResponseBodyToDisk(body: ResponseBody, file: File) = withContext(Dispatchers.IO){
        var readAmount: Long = 0 // 读进的数据量
        val contentLength = body.contentLength()
        val inputStream = body.byteStream()

        // OkHttp gives -1 here when the length is unknown, so the total may be negative.
        progressTracker.setTotal(contentLength)

        inputStream.use { input ->
            FileOutputStream(file).use { output ->
                val data = ByteArray(8 * 1024) // 每次读取的数据量

                // Each read returns up to 8192 bytes; a 20000-byte body might report 8192, 16384,
                // then 20000 before -1 ends the loop.
                while (true) {
                    val read = input.read(data)
                    if (read == -1) break
                    output.write(data, 0, read)
                    readAmount += read.toLong()
                    progressTracker.setCurrent(readAmount)
                    actionProgress(progressTracker)
                }
            }
        }
    }

    fun start(){
         job = scope.launch(Dispatchers.IO) {
            startWithCoroutine()
        }
    }


    suspend fun startWithCoroutine() = withContext(Dispatchers.IO) {
        try {
            actionStart()

            // A null client stops here with no success or failure callback.
            val response = executeRequest() ?: return@withContext

            dispatchResponse(response)

            response.body()?.let { body ->
                if (response.isSuccessful) {
                    writeResponseBodyToDisk(body, targetFile)
                    actionDownloadSucceed(targetFile)
                } else {
                    // The unread body is closed so its connection is released before reporting the
                    // failure.
                    body.close()
                    actionFailed(BaseDownloadTask.DownloadException("response code not is 2xx"))
                }
            } ?: run {
                actionFailed(BaseDownloadTask.DownloadException("response code not is 2xx"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            actionFailed(e)
        }
    }

    @Throws(IOException::class)
    override fun executeRequest(): Response? {
        val client = Downloader.getClient() ?: return null
        val request = Request.Builder()
            .url(filePath)
            .get()
            .build()

        return client.newCall(request).execute()
    }
}
