package com.ximalaya.huibenguan.android

import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew
import com.ximalaya.ting.android.loginservice.base.LoginCallbackBase
import com.ximalaya.ting.android.quicklogin.OneKeyLoginHelper
import com.ximalaya.ting.android.xmtrace.XMTraceApi
import com.ximalaya.ting.kid.domain.service.ServiceManager
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.model.account.Child

class LoginCallback(private val activity: MainActivity) :
    LoginCallbackBase<LoginInfoModelNew> {
    override fun onSuccess(limn: LoginInfoModelNew?) {
        UtilLog.d("MainActivity", "----一键登录成功${limn}")
        limn?.apply {
            val basicInfo = Account.BasicInfo()
            // The flag is inverted: setPwd is true when the login model says a password still
            // needs setting is false.
            basicInfo.setPwd = !limn.getToSetPwd()
            basicInfo.mPhone = limn.getMobileMask()
            basicInfo.token = limn.getToken()
            basicInfo.uid = limn.getUid()

            // The result is treated as nullable here, but the call on line 63 assumes a non-null
            // service.
            val userService = ServiceManager.getInstance().getAccountService();
            userService?.setBasicInfo(basicInfo)
            Store.Login.basicInfo = basicInfo

            // A fresh empty Child replaces any earlier one for the new account.
            val child = Child()
            ServiceManager.getInstance().getAccountService().setChild(child)
        }
        // Runs even when limn is null, so user info loads without new basic info being stored.
        activity.viewModel?.loadUserInfo(activity.userInfoCallback)
        // Success and failure send the same event id, so the event alone does not tell the outcome
        // apart.
        XMTraceApi.EventBuilder().setEventId(31790).send()
    }

    override fun onError(i: Int, s: String) {
        UtilLog.d("MainActivity", "i=$i,s=$s")
        // Helper is released before the fallback login page opens, so that page starts without the
        // one-key state.
        OneKeyLoginHelper.release()
        activity.openLoginPage()
        activity.reportLoginError("----打开一键登录页失败 i=$i  s=$s", i)
        XMTraceApi.EventBuilder().setEventId(31790).send()
    }
}
