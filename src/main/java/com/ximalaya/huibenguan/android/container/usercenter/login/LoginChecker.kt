/*
 * Checks on demand whether a saved login is still valid on the server and clears the local account
 * when it is not. Nothing happens without a network connection, without Store.Login.basicInfo, or
 * without a current account. A fresh LoginManager is built for each check. Errors from the check
 * are only logged, so the local account is kept.
 */
package com.ximalaya.huibenguan.android.container.usercenter.login

import android.content.Context
import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.huibenguan.android.tool.NetworkUtil
import com.ximalaya.ting.android.loginservice.base.LoginCallbackBase
import com.ximalaya.ting.kid.domain.service.ServiceManager

object LoginChecker {

fun checkLogin(context: Context) {
    if (NetworkUtil.isNetworkConnected(context)) {
        UtilLog.d("MainActivity", "-----checkIsLogin basic ${Store.Login.basicInfo}")
        if (Store.Login.basicInfo != null) {
            val account = ServiceManager.getInstance()?.accountService?.account
            account?.let {
                LoginManager(
                    ServiceManager.getInstance().accountService,
                    DefaultAccountIdProvider(ServiceManager.getInstance().accountService, context)
                ).checkUseLoginStatus(object : LoginCallbackBase<Boolean> {
                    override fun onSuccess(ret: Boolean?) {
                        UtilLog.d("MainActivity", "------checkIsLogin success ret $ret")
                        // The server no longer sees this session as logged in
                        if (ret == false) {
                            // Only an explicit false reaches here; a null ret leaves the account
                            // in place.
                            MainApplication.instance.clearAccount(true)
                        }
                    }

                    override fun onError(errorStatus: Int, errorMess: String?) {
                        UtilLog.d("MainActivity", "------checkIsLogin error code $errorStatus message $errorMess")
                    }
                })
            }
        }
    }
}
}
