/*
 * Finishes a login step by pulling third-party bind info, passing 4 where LoginCallbackWrapper
 * passes its defaultErrorCode. It then adds an empty Child to the account service and reports
 * success with an empty string. Errors are forwarded unchanged.
 */
package com.ximalaya.huibenguan.android.container.usercenter.login

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew
import com.ximalaya.ting.android.loginservice.base.LoginCallbackBase
import com.ximalaya.ting.kid.domain.service.ServiceManager
import com.ximalaya.ting.kid.domain.model.account.Child

class LoginSuccessHandler(
    private val loginService: LoginManager,
    private val callback: LoginCallbackBase<String>?) :
    LoginCallbackBase<LoginInfoModelNew?> {

    override fun onSuccess(loginInfoModel: LoginInfoModelNew?) {
        loginService.pullThirdPartyBindInfo(loginInfoModel, 4) {
            val child = Child()
            ServiceManager.getInstance().accountService.addChild(child)
            callback?.onSuccess("")
        }
    }

    override fun onError(errorStatus: Int, errorMess: String?) {
        callback?.onError(errorStatus, errorMess)
    }
}
