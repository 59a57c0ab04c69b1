/*
 * Login result for LoginCallback.onLoginSuccess; ret is always set, and the other fields may be
 * null.
 */
package com.ximalaya.huibenguan.android.container.usercenter.model

data class LoginInfo(
    val ret: Int,
    val bizKey: String?,
    val mobileCipher: String?,
    val mobileMask: String?,
    val toastString: String?
)
