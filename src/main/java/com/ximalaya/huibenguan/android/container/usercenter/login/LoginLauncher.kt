/*
 * Turns UI login actions into calls on VerifyCodeManager and LoginManager. Each method creates a
 * new manager on every call. The LoginManager calls pair the shared account service from
 * ServiceManager with a DefaultAccountIdProvider bound to the given activity, so no state is kept
 * between calls. Verification-code requests go to VerifyCodeManager. Phone binding, SMS
 * verification, and phone or third-party login go to LoginManager, with results delivered through
 * the supplied callback.
 */
package com.ximalaya.huibenguan.android.container.usercenter.login

import androidx.fragment.app.FragmentActivity
import com.ximalaya.ting.android.loginservice.LoginListener
import com.ximalaya.ting.android.loginservice.LoginResult
import com.ximalaya.ting.android.loginservice.base.LoginCallbackBase
import com.ximalaya.ting.kid.domain.service.ServiceManager
import java.lang.ref.WeakReference

class LoginLauncher {

    /**
     * Formats baseUrl as the phone number, with a null first argument, before requesting the code.
     */
    fun sendVerifyCode2Verify(activity: FragmentActivity?, baseUrl: String?, callback: LoginCallbackBase<LoginResult>?) {
        val verify = VerifyCodeManager()
        verify.sendVerifyCode2Verify(
            activity,
            verify.formatPhone(null, baseUrl),
            callback,
        )
    }


    /**
     * Uses the same phone formatting as sendVerifyCode2Verify, but asks for a code for binding.
     */
    fun sendVerifyCode2Bind(activity: FragmentActivity?, baseUrl: String?, callback: LoginCallbackBase<LoginResult>?) {
        val verify = VerifyCodeManager()
        verify.sendVerifyCode2Bind(
            activity,
            verify.formatPhone(null, baseUrl),
            callback,
        )
    }

    // Sends the phone number as given, without formatting it first
    fun sendVerifyCode(activity: FragmentActivity?, baseUrl: String?, callback: LoginCallbackBase<LoginResult>?) {
        VerifyCodeManager().sendVerifyCode2Login(activity, baseUrl, callback)
    }

    fun bindPhone(activity: FragmentActivity?, baseUrl: String?, verifyCode: String?, callback: LoginCallbackBase<String>?, bizKey: String?, isLogout2Bind: Boolean) {
        LoginManager(
            ServiceManager.getInstance().accountService,
            DefaultAccountIdProvider(ServiceManager.getInstance().accountService, activity)
        ).bindPhone(baseUrl, verifyCode, bizKey, isLogout2Bind, callback)
    }

    fun verifySmsAndLoginOnly3rd(activity: FragmentActivity?, baseUrl: String?, verifyCode: String?, callback: LoginCallbackBase<String>?, bizKey: String?) {
        LoginManager(
            ServiceManager.getInstance().accountService,
            DefaultAccountIdProvider(ServiceManager.getInstance().accountService, activity)
        ).verifySmsAndLoginOnly3rd(baseUrl, verifyCode, bizKey, callback)
    }


    /**
     * A null isAutoLogin is passed as false, and the phone is formatted the same way as for
     * verification codes.
     */
    fun loginWithPhone(activity: FragmentActivity?, baseUrl: String?, isAutoLogin: Boolean?, verifyCode: String?, callback: LoginCallback?) {
        val phone = VerifyCodeManager().formatPhone(null, baseUrl)
        val accountService = ServiceManager.getInstance().accountService
        LoginManager(accountService, DefaultAccountIdProvider(accountService, activity)).loginWithPhone(
            activity, isAutoLogin ?: false, phone, verifyCode, callback
        )
    }

    /**
     * Hands the weakly referenced listener to a new VerifyCodeManager.
     */
    fun registerService(listener: WeakReference<LoginListener>?) {
        VerifyCodeManager().onServiceReady(listener)
    }

    /**
     * loginType is passed unchanged to loginWithThirdParty, and a null isAutoLogin becomes false.
     */
    fun loginWithLoginCallback(
        activity: FragmentActivity?,
        isAutoLogin: Boolean?,
        callback: LoginCallback?,
        loginType: Int
    ) {
        val accountService = ServiceManager.getInstance().accountService
        LoginManager(accountService, DefaultAccountIdProvider(accountService, activity))
            .loginWithThirdParty(
                isAutoLogin ?: false,
                loginType,
                activity,
                callback
            )
    }

}
