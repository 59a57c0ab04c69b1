/*
 * Sends SMS verification codes for login, verification and phone binding through the login service
 * library; the three flows differ only in the verifyType passed to LoginRequest.sendVerifyCode.
 * Construction first initialises the login service if it has no loginDelegate yet. It then
 * configures the risk manager with the device id, account id and network providers. Sends are
 * instance methods, so each one runs after that setup.
 */
package com.ximalaya.huibenguan.android.container.usercenter.login

import android.app.Application
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.tool.StateUtils
import com.ximalaya.ting.android.loginservice.LoginListener
import com.ximalaya.ting.android.loginservice.LoginRequest
import com.ximalaya.ting.android.loginservice.LoginResult
import com.ximalaya.ting.android.loginservice.LoginManager as LoginService
import com.ximalaya.ting.android.loginservice.base.LoginCallbackBase
import com.ximalaya.ting.android.tool.risk.RiskConfig
import com.ximalaya.ting.android.tool.risk.RiskManager
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.data.web.internal.http.WebClient
import java.lang.ref.WeakReference

class VerifyCodeManager : VerifyCodeService {

    /**
     * The loginDelegate check comes first because every send passes loginDelegate to LoginRequest.
     * The account id provider is the application's login service only if that service implements
     * AccountIdProvider; otherwise it is null.
     */
    init {
        if (LoginService.getInstance().loginDelegate == null) {
            MainApplication.instance.initLoginService()
        }
        MainApplication.instance.apply {
            initRiskControl(this,
                    !StateUtils.isStateOne(),
                    WebClient.getInstance().config.session.deviceId,
                    WebClient.getInstance(),
                    this.getLoginService()?.run { this as? AccountIdProvider })
        }
    }

    override fun formatPhone(countryCode: String?, phoneNumber: String?) =
            if ("86" == countryCode || countryCode == null) phoneNumber else "$countryCode-$phoneNumber"

    /**
     * Passes verifyType 1; the Verify and Bind variants differ only in passing 5 and 3.
     */
    override fun sendVerifyCode2Login(act: FragmentActivity?, phoneCipher: String?, callback: LoginCallbackBase<LoginResult>?) {
        Log.d(LOGIN_MODULE, "sendVerifyCode2Login >>> phone=$phoneCipher")
        sendVerifyCode(act, 1, phoneCipher, callback)
    }

    override fun sendVerifyCode2Verify(act: FragmentActivity?, phoneCipher: String?, callback: LoginCallbackBase<LoginResult>?) {
        Log.d(LOGIN_MODULE, "sendVerifyCode2Verify >>> phoneCipher=$phoneCipher")
        sendVerifyCode(act, 5, phoneCipher, callback)
    }

    override fun sendVerifyCode2Bind(act: FragmentActivity?, phoneCipher: String?, callback: LoginCallbackBase<LoginResult>?) {
        Logger2.debug(LOGIN_MODULE, "sendVerifyCode2Bind >>> phone=$phoneCipher")
        // Runs on a new VerifyCodeManager, so its init block (login service check and risk setup)
        // runs again before the send.
        VerifyCodeManager().sendVerifyCode(act, 3, phoneCipher, callback)
    }

    /**
     * sendType is always "1", whatever verifyType is. act and callback go straight through to the
     * library.
     */
    private fun sendVerifyCode(act: FragmentActivity?, verifyType: Int, phoneCipher: String?, callback: LoginCallbackBase<LoginResult>?) {
        val params = mapOf(Pair("mobile", phoneCipher), Pair("sendType", "1"))
        LoginRequest.sendVerifyCode(act, verifyType,
                LoginService.getInstance().loginDelegate, params, callback)
    }

    /**
     * Makes the same static LoginRequest.setCallback call as LoginManager.onServiceReady.
     */
    override fun onServiceReady(listenerWeakReference: WeakReference<LoginListener>?) {
        LoginRequest.setCallback(listenerWeakReference);
    }

    /**
     * Builds a new config on each call and hands it to the RiskManager singleton.
     * RiskParamsProvider asks accountIdProvider for the uid on each getUid call, not once at
     * setup.
     */
    private fun initRiskControl(application: Application, isDebug: Boolean,
                                deviceId: String, webClient: WebClient,
                                accountIdProvider: AccountIdProvider?) {
        // isDebug is !StateUtils.isStateOne() (not release), as elsewhere in the app; the log
        // switch is on in release.
        RiskConfig.Builder()
                .debug(isDebug)
                .logEnabled(StateUtils.isStateOne())
                .infoProvider(RiskParamsProvider(deviceId, accountIdProvider, webClient))
                .networkProvider(RiskHttpProvider(webClient))
                .build()
                .let { RiskManager.getInstance().init(application, it) }
    }

    companion object {

        private const val LOGIN_MODULE = "VerifyCodeService"
    }
}
