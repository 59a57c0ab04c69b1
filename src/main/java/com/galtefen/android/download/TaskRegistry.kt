package com.galtefen.android.download

import java.util.Collections
import java.util.WeakHashMap

object TaskRegistry {
    /**
     * Tasks are held weakly, so a task stays listed only while its download or its creator still
     * refers to it, and is released with its listener after.
     */
    private val tasks = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap<DownloadTask, Boolean>()))

    fun addTask(downloadTask: DownloadTask) {
        tasks.add(downloadTask)
    }

}
