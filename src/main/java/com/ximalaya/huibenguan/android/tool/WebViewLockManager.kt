/*
 * Checks the WebView data lock file under the app data directory and recreates it empty when it
 * cannot be locked. For suffix "abc" the path is dataDir/app_webview_abc/webview_data.lock. An
 * empty suffix gives dataDir/app_webview/webview_data.lock. If the file does not exist, nothing is
 * done.
 */
package com.ximalaya.huibenguan.android.tool

import android.content.Context
import com.talreto.common.android.lib.util.UtilLog
import java.io.File
import java.io.RandomAccessFile

object WebViewLockManager {

    fun clearWebViewLock(context: Context, suffix: String) {
        val process = if (suffix.isNotEmpty()) {
            "_$suffix"
        } else {
            ""
        }
        // Context.dataDir is only available from API 24.
        val fileDir = context.dataDir.absolutePath
        val webViewPath = "$fileDir/app_webview$process/webview_data.lock"
        UtilLog.d("WebViewUtil", "WebView锁路径：$webViewPath")
        val webViewFile = File(webViewPath)
        if (webViewFile.exists()) {
            try {
                // FileChannel.tryLock returns null when another process holds an overlapping lock.
                // It throws if this JVM already holds one, and that case is handled by the catch
                // below.
                val lock = RandomAccessFile(webViewFile, "rw").channel.tryLock()
                if (lock != null) {
                    // The lock was free, so it is released at once and the file is left as it is.
                    lock.close()
                } else {
                    // Lock held elsewhere: recreate the lock file
                    createFile(webViewFile, webViewFile.delete())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                UtilLog.d("WebViewUtil", "tryLockOrRecreateFile exception:${e.message}")
                // The file is only recreated when it existed and deleting it succeeded.
                createFile(webViewFile, if (webViewFile.exists()) webViewFile.delete() else false)
            }
        }
    }

    private fun createFile(file: File, isRecreate: Boolean) {
        try {
            // A false isRecreate means the delete failed or was skipped, so no new file is
            // created.
            if (isRecreate && !file.exists()) {
                file.createNewFile()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            UtilLog.d("WebViewUtil", "createFile exception:${e.message}")
        }
    }
}
