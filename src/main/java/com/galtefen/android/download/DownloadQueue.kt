/*
 * Holds a concurrency limit, 3 by default, with copy-on-write lists of download tasks and their
 * coroutine jobs.
 */
package com.galtefen.android.download

import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Job

class DownloadQueue(
    val maxConcurrent: Int = 3,
) {
    val tasks: CopyOnWriteArrayList<DownloadTask> = CopyOnWriteArrayList()
    val jobs: CopyOnWriteArrayList<Job> = CopyOnWriteArrayList()

}
