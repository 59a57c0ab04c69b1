/*
 * Handles the result of a request to send an SMS verification code, as used by
 * PhoneVerifyCodeFragment's resend path. Success logs the current account and, when a result
 * object is present, its ret and msg before a toast. Errors log the code and message.
 */
package com.ximalaya.huibenguan.android.container.usercenter

import android.util.Log
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilToast
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.ting.android.loginservice.LoginResult
import com.ximalaya.ting.android.loginservice.base.LoginCallbackBase

class LoginVerifyCodeCallback : LoginCallbackBase<LoginResult> {

    override fun onSuccess(loginResult: LoginResult?) {
        UtilLog.d("PhoneVerifyCodeFragment", "loginVerifyCodeCallback onSuccess >> ")
        val account = MainApplication.instance.getDomainManager().accountService.currentAccount
        UtilLog.d("PhoneVerifyCodeFragment", "-----login verify $account")
        loginResult?.let {
            Log.d("PhoneVerifyCodeFragment", "ret=${it.ret}, msg=${it.msg}")
            UtilToast.show("已发送验证码")
        }
    }

    override fun onError(code: Int, s: String?) {
        Log.e("PhoneVerifyCodeFragment", "loginVerifyCodeCallback >> code=$code, message=$s")
        // A null message means the error is only logged, with no toast.
        s?.let { m ->
            UtilToast.show(m)
        }
    }
}
