package com.galtefen.android.download

import java.util.concurrent.CopyOnWriteArrayList

object TaskRegistry {
    /**
     * Tasks are only added, never removed, so every created task stays referenced.
     */
    private val tasks = CopyOnWriteArrayList<DownloadTask>()

    fun addTask(downloadTask: DownloadTask) {
        tasks.add(downloadTask)
    }

}
