/*
 * Tracks I/O statistics per integer file descriptor in a single map shared by every call, with no
 * locking in this code. `open` registers an `IOInfo` for a `FileDescriptor` that is not yet
 * tracked, capturing the path, a `Throwable` for the call stack, the thread name and id, and the
 * main-thread flag. `read` and `write` pass their figures to `count` only for tracked descriptors.
 * `close` removes the entry, fills in derived fields and returns it.
 */
package com.ximalaya.ting.android.iomonitor.proxy

import androidx.annotation.Keep

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat

import java.io.File
import java.io.FileDescriptor
import kotlin.math.max

@Keep
object Invoke {

    /**
     * Keys are the ints from `FdUtils.getFd`; an entry lives from `open` until `close` removes it,
     * so any I/O on an untracked descriptor is ignored.
     */
    private val fdMap: HashMap<Int, IOInfo> = hashMapOf()

    internal fun open(path: String, isMainThread: Boolean, result: Any?): Unit? {
        AppMethodBeat.i(24076)
        // Yields `Unit` when a new entry is stored, and null when `result` is null, is not a
        // `FileDescriptor`, has no int, or is already tracked; in that last case the first entry
        // is kept.
        val opened = result?.let {
            if (it is FileDescriptor) {
                FdUtils.getFd(it)?.takeIf { fd -> !fdMap.containsKey(fd) }?.let { fd ->
                    fdMap[fd] = IOInfo(
                        path,
                        Throwable(),
                        Thread.currentThread().name,
                        Thread.currentThread().id,
                        isMainThread
                    )
                }
            } else {
                null
            }
        }
        AppMethodBeat.o(24076)
        return opened
    }

    internal fun read(fd: FileDescriptor, size: Long, result: Int, cost: Long): Int? {
        AppMethodBeat.i(24077)
        val counted = FdUtils.getFd(fd)?.let {
            // A result of -1 or a cost of zero or less is not counted; the method returns the int
            // descriptor only when it counted the operation.
            if (result != -1 && cost > 0 && fdMap.containsKey(it)) {
                // type 1: read
                count(it, 1, size, cost)
                it
            } else {
                null
            }
        }
        AppMethodBeat.o(24077)
        return counted
    }

    internal fun write(fd: FileDescriptor, size: Long, result: Int, cost: Long): Int? {
        AppMethodBeat.i(24078)
        val counted = FdUtils.getFd(fd)?.let {
            if (result != -1 && cost > 0 && fdMap.containsKey(it)) {
                // type 2: write
                count(it, 2, size, cost)
                it
            } else {
                null
            }
        }
        AppMethodBeat.o(24078)
        return counted
    }

    internal fun close(fd: FileDescriptor): IOInfo? {
        AppMethodBeat.i(24079)
        val closed = FdUtils.getFd(fd)?.let {
            // Yields null when the descriptor was never opened or was already closed.
            return@let fdMap.remove(it)?.let { info ->
                val currentTime = FdUtils.currentTime()
                info.totalSize = currentTime - info.startTime
                // With no counted operations, `cost` keeps its value; otherwise it becomes length
                // per operation, e.g. 4096 over 4 operations gives 1024.
                info.cost = if (info.count == 0) info.cost else info.length / info.count
                info.fileSize = File(info.path).length()
                info
            }
        }
        AppMethodBeat.o(24079)
        return closed
    }

    private fun count(
        fd: Int, type: Int, size: Long, cost: Long
    ) {
        AppMethodBeat.i(24080)
        if (!fdMap.containsKey(fd)) {
            AppMethodBeat.o(24080)
            return
        }
        val currentTime = FdUtils.currentTime()
        fdMap[fd]?.let {
            it.count += 1
            it.length += size
            it.totalCost += cost
            it.maxCost = max(it.maxCost, cost)
            // operations shortly after the previous one accumulate into the window cost
            it.windowCost = when {
                // Within 80000 time units of the previous operation this operation's cost is added
                // to the window; otherwise the window restarts at the total.
                it.lastTime > 0 && (currentTime - it.lastTime) < 80000 -> {
                    it.windowCost + cost
                }
                else -> it.totalCost
            }
            it.peakCost = it.maxCost.coerceAtLeast(it.windowCost)
            it.lastTime = currentTime
            it.cost = it.cost.coerceAtLeast(it.length)
            // Only the first counted operation sets the type, so a descriptor that is read and
            // then written keeps type 1.
            if (it.type == 0) {
                it.type = type
            }
        }
        AppMethodBeat.o(24080)
    }

}
