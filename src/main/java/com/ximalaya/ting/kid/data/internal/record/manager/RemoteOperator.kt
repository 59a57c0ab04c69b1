/*
 * Remote record handler adding pull and binding to a local operator.
 */
package com.ximalaya.ting.kid.data.internal.record.manager

import com.ximalaya.ting.kid.data.internal.record.RecordHandle

interface RemoteOperator : RecordHandle {

    fun pull()

    fun bind(localOperator: LocalOperator)
}
