/*
 * Implements DomainCallback with an empty body and adds no members of its own.
 */
package com.ximalaya.huibenguan.android

import com.ximalaya.ting.kid.domain.service.callback.DomainCallback

class DomainCallbackStub : DomainCallback {
}
