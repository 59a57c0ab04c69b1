/*
 * Response envelope whose msg and ret default to empty and zero, carrying one RegisterInfo in
 * data.topPicture.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.account

import com.ximalaya.ting.kid.domain.model.account.RegisterInfo

data class RegisterInfoWrapper(
    val msg: String = "",
    val ret: Long = 0,
    val data: Data
) {
    data class Data(
        val topPicture: RegisterInfo
    )
}
