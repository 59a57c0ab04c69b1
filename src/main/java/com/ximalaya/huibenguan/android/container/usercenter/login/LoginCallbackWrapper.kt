/*
 * Adapts login-service events onto a LoginCallback. The base handler's onSuccess is forwarded as
 * onLoginBegin and errors as onLoginFailed. Finished login info either goes straight to the
 * callback or first passes through LoginManager.pullThirdPartyBindInfo.
 */
package com.ximalaya.huibenguan.android.container.usercenter.login

import android.util.Log
import com.ximalaya.huibenguan.android.container.usercenter.model.LoginInfo
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew
import com.ximalaya.ting.android.loginservice.LoginInfoHandler
import com.ximalaya.ting.android.loginservice.XmLoginInfo
import com.ximalaya.ting.android.loginservice.base.LoginError
import com.ximalaya.ting.kid.domain.service.ServiceManager
import com.ximalaya.ting.kid.domain.model.account.Child

/**
 * defaultErrorCode is handed to pullThirdPartyBindInfo; a null callback or loginService means the
 * matching steps are skipped.
 */
class LoginCallbackWrapper(
    private val callback: LoginCallback? = null,
    private val loginService: LoginManager? = null,
    private val isAutoLogin: Boolean,
    private val defaultErrorCode: Int? = 6
) : LoginInfoHandler() {

    override fun onSuccess() {
        Log.d(TAG, "loginWithPhone LoginCallBack onLoginBegin >>>")
        callback?.onLoginBegin()
    }

    override fun onError(error: LoginError?) {
        Log.d(TAG, "loginWithPhone LoginCallBack onLoginFailed >>>")
        if (error != null) {
            callback?.onLoginFailed(error.code, error.message)
        } else {
            callback?.onLoginFailed(-1, null)
        }
    }

    override fun handleLoginInfo(loginInfoModel: LoginInfoModelNew?, info: XmLoginInfo?) {
        Log.d(TAG, "loginWithPhone LoginCallBack onLoginSuccess ret=${loginInfoModel?.ret} >>> ")
        // For the listed ret codes the callback gets ret, bizKey and the mobile fields as
        // received; a null model sends nothing.
        if (isSpecialRet(loginInfoModel)) {
            loginInfoModel?.let {
                callback?.onLoginSuccess(LoginInfo(it.ret, it.bizKey, it.mobileCipher, it.mobileMask, null))
            }
        } else {
            // Otherwise bind info is pulled first, and only inside its completion block is an
            // empty Child added and success with ret 0 reported; with no loginService the callback
            // hears nothing.
            loginService?.pullThirdPartyBindInfo(loginInfoModel, defaultErrorCode) {
                val child = Child()
                ServiceManager.getInstance().accountService.addChild(child)
                callback?.onLoginSuccess(LoginInfo(0, null, null, null, null))
            }
        }
    }

    // Ret codes that are handed straight to the callback instead of finishing the login
    private fun isSpecialRet(loginInfoModel: LoginInfoModelNew?): Boolean {
        val ret = loginInfoModel?.ret
        return ret == 20004 || ret == 20005 || ret == 20000
    }

    companion object {
        private const val TAG = "LoginCallbackWrapperForLogin"
    }
}
