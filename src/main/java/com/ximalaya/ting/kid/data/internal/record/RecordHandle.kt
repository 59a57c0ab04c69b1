/*
 * Declares record operations keyed by ResId: put, get (null when nothing is kept), single and list
 * removal, clear, and release.
 */
package com.ximalaya.ting.kid.data.internal.record

import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.record.RecordWithResId

/**
 * Keeps records by resource: the local store, the remote one and the manager over both.
 */
interface RecordHandle {

    fun put(record: RecordWithResId)

    fun get(resId: ResId): RecordWithResId?

    fun remove(resId: ResId)

    fun remove(resIds: List<ResId>)

    fun clear()

    fun release()
}
