/*
 * Empty RequestListener that initServices passes to RequestRepositoryImpl.
 */
package com.ximalaya.qiqi.android

import com.ximalaya.ting.kid.domain.service.listener.RequestListener

internal class NoOpDomainCallback : RequestListener
