/*
 * Base for local record handlers: subclasses get a context and an optional account and child, each
 * null unless passed.
 */
package com.ximalaya.ting.kid.data.internal.record.manager

import android.content.Context
import com.ximalaya.ting.kid.data.internal.record.RecordHandle
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.model.account.Child

abstract class LocalOperator(
    protected val context: Context,
    protected val account: Account? = null,
    protected val child: Child? = null
) : RecordHandle
