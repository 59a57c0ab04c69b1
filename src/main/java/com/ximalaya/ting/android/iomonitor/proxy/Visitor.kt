/*
 * Intercepts file-descriptor calls (open, read, write, close) passed to accept, runs the real
 * operation through the method lambda and hands paths, byte counts, return values and durations to
 * Invoke. Reads and writes are only measured on the main thread, while open and close are handled
 * on any thread. On close, the IOInfo from Invoke.close is posted to a lazily started
 * HandlerThread, whose callback turns it into records and reports them through the logger. When
 * FdUtils.getState() is null, nothing is recorded and the call passes straight through.
 */
package com.ximalaya.ting.android.iomonitor.proxy

import android.os.Handler
import android.os.HandlerThread
import androidx.annotation.Keep
import com.ximalaya.ting.android.apmbase.IModuleLogger
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData
import com.ximalaya.ting.android.iomonitor.model.HexRecord
import java.io.FileDescriptor
import java.nio.ByteBuffer

@Keep
internal class Visitor(private val logger: IModuleLogger?) {

    /**
     * Lazy, so the "apm-io-monitor" thread is created and started only when the first close needs
     * it; nothing here quits it afterwards.
     */
    private val handler: Handler by lazy {
        val handlerThread = HandlerThread("apm-io-monitor")
        handlerThread.start()
        // Returning true marks the message as handled; any other what returns false so the
        // Handler's own handling still runs.
        Handler(handlerThread.looper, Handler.Callback { msg ->
            // what == 1: IOInfo of a closed descriptor, posted from accept()
            if (msg.what == 1) {
                val info = msg.obj as IOInfo?
                if (info != null) {
                    // A record is reported only if it is both a HexRecord and an AbsStatData and
                    // its genHex() is not empty; any record failing a check is dropped silently.
                    arrayOf(FdUtils.firstRecord(info), FdUtils.secondRecord(info), FdUtils.thirdRecord(info))
                            .filter { it is HexRecord && !FdUtils.isEmptyHex(it.genHex()) && it is AbsStatData }
                            .map { it as AbsStatData }
                            .forEach {
                                logger?.report("io", "apm", FdUtils.nameOf(it), it)
                            }
                }
                true
            } else {
                false
            }
        })
    }


    /**
     * The branches are tried in order, each guarded by result == null, so the first one whose name
     * and exact parameterTypes match wins; an unmatched call reaches the last line and runs method
     * there.
     */
    fun accept(isMainThread: Boolean, name: String, parameterTypes: Array<out Class<*>>, args: Array<out Any>?, method: () -> Any?): Any? {
        if (FdUtils.getState() == null) {
            return method()
        }
        var result: Any? = null
        ////////////////////////////////////////////////////////////////////////////////////////////////
        //open ..
        if (result == null) {
            if ("open" == name && parameterTypes.contentEquals(arrayOf(String::class.java, Int::class.java, Int::class.java))) {
                FdUtils.now()
                val ret = method()
                // Bookkeeping errors are swallowed so monitoring never changes what the caller
                // gets back or throws.
                try {
                    FdUtils.now()
                    Invoke.open(
                            args?.get(0) as String, isMainThread, ret
                    )
                } catch (t: Throwable) {
                }
                // A null result from the real call is replaced by FdUtils.fallback(); if that is
                // also null, the last line calls method a second time.
                result = ret ?: FdUtils.fallback()
            }
        }
        ////////////////////////////////////////////////////////////////////////////////////////
        //read ..
        if (result == null) {
            // The requested size is the buffer's capacity, not its remaining bytes: a buffer of
            // capacity 8192 with 100 bytes remaining is recorded as 8192.
            if (isMainThread && "read" == name && parameterTypes.contentEquals(arrayOf(FileDescriptor::class.java, ByteBuffer::class.java))) {
                val start = FdUtils.now()
                val ret = method()
                try {
                    // Cost spans only the real call, since start is taken just before method() and
                    // the end right after it.
                    val cost = FdUtils.now() - start
                    val fd = args?.get(0) as FileDescriptor
                    val byt = (args[1] as ByteBuffer).capacity().toLong()
                    // If ret is not an Int, the cast throws inside the try and nothing is recorded
                    // for this read.
                    Invoke.read(fd, byt, ret as Int, cost)
                } catch (t: Throwable) {

                }
                result = ret ?: FdUtils.fallback()
            }
        }
        if (result == null) {
            if (isMainThread && "read" == name && parameterTypes.contentEquals(arrayOf(FileDescriptor::class.java, ByteArray::class.java, Int::class.java, Int::class.java))) {
                val start = FdUtils.now()
                val ret = method()
                try {
                    val cost = FdUtils.now() - start
                    val fd = args?.get(0) as FileDescriptor
                    // The size is the whole array, not the count argument: read(fd, buf of 4096
                    // bytes, 0, 512) is recorded as 4096.
                    val byt = (args[1] as ByteArray).size.toLong()
                    Invoke.read(fd, byt, ret as Int, cost)
                } catch (t: Throwable) {
                }
                result = ret ?: FdUtils.fallback()
            }
        }
        ////////////////////////////////////////////////////////////////////////////////////////
        //write ..
        if (result == null) {
            if (isMainThread && "write" == name && parameterTypes.contentEquals(arrayOf(FileDescriptor::class.java, ByteBuffer::class.java))) {
                val start = FdUtils.now()
                val ret = method()
                try {
                    val cost = FdUtils.now() - start
                    val fd = args?.get(0) as FileDescriptor
                    val byt = (args[1] as ByteBuffer).capacity().toLong()
                    Invoke.write(fd, byt, ret as Int, cost)
                } catch (t: Throwable) {
                }
                result = ret ?: FdUtils.fallback()
            }
        }
        if (result == null) {
            if (isMainThread && "write" == name && parameterTypes.contentEquals(arrayOf(FileDescriptor::class.java, ByteArray::class.java, Int::class.java, Int::class.java))) {
                val start = FdUtils.now()
                val ret = method()
                try {
                    val cost = FdUtils.now() - start
                    val fd = args?.get(0) as FileDescriptor
                    val byt = (args[1] as ByteArray).size.toLong()
                    Invoke.write(fd, byt, ret as Int, cost)
                } catch (t: Throwable) {
                }
                result = ret ?: FdUtils.fallback()
            }
        }
        ////////////////////////////////////////////////////////////////////////////////////////
        //close ..
        if (result == null) {
            if ("close" == name && parameterTypes.contentEquals(arrayOf(FileDescriptor::class.java))) {
                // Invoke.close runs before the real close, while the descriptor is still open, and
                // its result goes to the monitor thread as message what = 1.
                val info = Invoke.close(args?.get(0) as FileDescriptor)
                val msg = handler.obtainMessage()
                // reported on the monitor thread by the handler callback
                msg.what = 1
                msg.obj = info
                msg.sendToTarget()
                FdUtils.now()
                val ret = method()
                try {
                    FdUtils.now()
                } catch (t: Throwable) {
                }
                result = ret ?: FdUtils.fallback()
            }
        }
        // Reached for every call no branch matched, so unmonitored operations behave as if not
        // intercepted.
        return result ?: method()
    }
}
