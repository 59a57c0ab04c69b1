/*
 * Serialises record operations by posting each one to a handler on the given looper, applying it
 * to the local operator first and then to the optional remote operator. Writes return at once,
 * while get blocks its caller on a latch until the looper thread has read the record. The remote
 * operator is bound to the local one at construction, before any operation is posted.
 */
package com.ximalaya.ting.kid.data.internal.record.manager

import android.os.Looper
import com.ximalaya.ting.kid.data.internal.record.RecordHandle
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.record.RecordWithResId
import java.util.concurrent.CountDownLatch

class RecordManager(
    private val looper: Looper,
    private val localOperator: LocalOperator,
    private val remoteOperator: RemoteOperator? = null
) : RecordHandle {

    private var handler: MessageHandler

    init {
        remoteOperator?.bind(localOperator)
        handler = MessageHandler(looper)
    }

    override fun put(record: RecordWithResId) {
        sendMessage(SafetyRunnable {
            localOperator.put(record)
            remoteOperator?.put(record)
        })
    }

    override fun get(resId: ResId): RecordWithResId? {
        var record: RecordWithResId? = null
        // Calling get on the looper's own thread would wait forever, since the posted read can
        // never run.
        val latch = CountDownLatch(1)
        sendMessage {
            try {
                record = localOperator.get(resId)
            } finally {
                latch.countDown()
            }
        }
        latch.await()
        return record
    }

    override fun remove(resId: ResId) {
        sendMessage(SafetyRunnable {
            localOperator.remove(resId)
            remoteOperator?.remove(resId)
        })
    }

    override fun remove(resIds: List<ResId>) {
        sendMessage(SafetyRunnable {
            localOperator.remove(resIds)
            remoteOperator?.remove(resIds)
        })
    }

    override fun clear() {
        sendMessage(SafetyRunnable {
            localOperator.clear()
        })
    }

    override fun release() {
        sendMessage(SafetyRunnable {
            localOperator.release()
            remoteOperator?.release()
        })
    }

    private fun sendMessage(r: Runnable): Boolean = handler.post(r)
}
