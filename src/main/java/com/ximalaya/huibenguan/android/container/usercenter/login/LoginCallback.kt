/*
 * Receives the start of a login attempt, its failure with a code and message, or its success.
 */
package com.ximalaya.huibenguan.android.container.usercenter.login

import com.ximalaya.huibenguan.android.container.usercenter.model.LoginInfo

interface LoginCallback {
    fun onLoginBegin()

    fun onLoginFailed(code: Int, message: String?)

    fun onLoginSuccess(info: LoginInfo?)
}
