/*
 * Adapts the library's SMS verification callback into two lambdas: success receives the response's
 * bizKey, and failure receives an error code and a message.
 */
package com.ximalaya.huibenguan.android.container.usercenter.login

import com.ximalaya.ting.android.loginservice.base.LoginCallbackBase
import com.ximalaya.ting.android.loginservice.model.VerifySmsResponse
import com.ximalaya.ting.kid.baseutils.Logger2

class VerifySmsCallback(private val successAction: (bizKey: String) -> Unit,
                        private val failureAction: (Int, String?) -> Unit) :
        LoginCallbackBase<VerifySmsResponse?> {

    override fun onSuccess(result: VerifySmsResponse?) {
        Logger2.debug(LoginManager.LOGIN_MODULE, "verifySms onSuccess >>> bizKey=${result?.bizKey}")
        // A null response, or a null or empty bizKey, counts as failure with code -1 and a fixed
        // message; only a non-empty key reaches successAction.
        if (result?.bizKey?.isNotEmpty() == true) {
            successAction.invoke(result.bizKey)
        } else {
            failureAction.invoke(-1, "验证短信失败:(")
        }
    }

    /**
     * Library errors pass through unchanged, with their own code and message.
     */
    override fun onError(code: Int, message: String?) {
        Logger2.debug(LoginManager.LOGIN_MODULE, "verifySms onError >>> code=$code message=$message")
        failureAction.invoke(code, message)
    }
}
