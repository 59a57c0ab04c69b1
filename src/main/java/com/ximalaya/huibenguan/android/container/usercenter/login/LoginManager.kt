/*
 * Wraps the login service library for phone SMS login, third-party platform login, phone binding
 * and bind-status queries, and writes the resulting account data into the account repository and
 * Store.Login. Constructing an instance registers the app id and the third-party id map with
 * LoginConfig before any request is made. The SMS flows call verifySms first, and only a non-empty
 * key from VerifySmsCallback leads to the second request; any other outcome goes to the caller's
 * onError. After a login, pullThirdPartyBindInfo saves basic info and may fetch bind statuses,
 * turning them into ThirdPartyUserInfo entries; each of its branches, and each callback of that
 * fetch, ends by invoking pullDoneAction.
 */
package com.ximalaya.huibenguan.android.container.usercenter.login

import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.talreto.common.android.lib.util.UtilLog
import com.ximalaya.huibenguan.android.container.usercenter.login.factory.LoginFactory
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.ting.android.baselibrary.WxConfig
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew
import com.ximalaya.ting.android.loginservice.LoginConfig
import com.ximalaya.ting.android.loginservice.LoginListener
import com.ximalaya.ting.android.loginservice.LoginRequest
import com.ximalaya.ting.android.loginservice.LoginManager as LoginService
import com.ximalaya.ting.android.loginservice.base.LoginCallbackBase
import com.ximalaya.ting.android.loginservice.model.BindStatusResult
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.repository.AccountRepository
import java.lang.ref.WeakReference

/**
 * accountRepository defaults to null. In that case saveBasicInfo still sets Store.Login.basicInfo,
 * and bind-status results are only logged.
 */
class LoginManager(private val accountRepository: AccountRepository? = null, private val listener: AccountIdProvider? = null) : LoginCallback2 {

    /**
     * Runs on every construction, so each new LoginManager writes the app id and id map into the
     * static LoginConfig again.
     */
    init {
        setupWeixinAppId(WxConfig.appId)
    }

    /**
     * Keys 2 and 4 are the same ids that getBindStatusWhenLoginSuccess later passes to
     * toThirdPartyCode.
     */
    private fun setupWeixinAppId(appId: String) {
        LoginConfig.setCurrentAppId(appId)
        // 第三方平台 id 映射 (2: QQ, 4: 微信)
        LoginConfig.putThirdPartyIds(mapOf(2 to 26,
                4 to 126))
    }

    /**
     * Delegates to the service's loginWithCredentials. noGoHome and this manager travel inside the
     * LoginCallbackWrapper that receives the result.
     */
    fun loginWithPhone(activity: FragmentActivity?,
                       noGoHome: Boolean, phoneCipher: String?,
                       smsCode: String?,
                       callback: LoginCallback?) {
        Log.d(LOGIN_MODULE, "loginWithPhone >>> phone=$phoneCipher")
        LoginService.getInstance().loginWithCredentials(activity, phoneCipher, smsCode, LoginCallbackWrapper(callback, this, noGoHome))
    }

    /**
     * Used by the bind-status mapping for the "qzone" and "weixin" entries.
     */
    fun toThirdPartyCode(thirdPartyId: Int) = LoginConfig.mapThirdPartyId(thirdPartyId)

    /**
     * The query carries an empty parameter map. getBindStatusWhenLoginSuccess is the caller here
     * that consumes the BindStatusResult.
     */
    fun fetchBindStatus(callback: LoginCallbackBase<BindStatusResult>?) {
        Log.d(LOGIN_MODULE, "getBindStatus  >>> ")
        LoginRequest.queryBindStatus(LoginService.getInstance().loginDelegate, emptyMap(), callback)
    }

    /**
     * thirdPartyId selects the platform, and LoginFactory is handed to the library with it. The
     * wrapper gets an extra argument, 4, that loginWithPhone does not pass.
     */
    fun loginWithThirdParty(noGoHome: Boolean,
                            thirdPartyId: Int,
                            activity: FragmentActivity?,
                            callback: LoginCallback?) {
        LoginService.getInstance().loginByPlatform(thirdPartyId, LoginFactory(), activity,
                LoginCallbackWrapper(callback, this, noGoHome, 4))
    }

    /**
     * Works in two steps. The SMS code is verified first, and only the smsKey it yields is sent to
     * loginByMobileCode, together with the plain mobile, bizKey and forceBind as "true" or
     * "false". A verification failure, including an empty key reported as -1, goes to
     * callback.onError, and no bind request is sent.
     */
    fun bindPhone(phone: String?, smsCode: String?, bizKey: String?, forceBind: Boolean, callback: LoginCallbackBase<String>?) {
        UtilLog.d(LOGIN_MODULE, "bindPhone >>> phone=$phone bizKey=$bizKey forceBind=$forceBind")

        verifySms(phone, smsCode, { smsKey ->
            val params = mapOf(Pair("mobile", phone),
                    Pair("smsKey", smsKey),
                    Pair("bizKey", bizKey),
                    Pair("forceBind", forceBind.toString()))
            LoginRequest.loginByMobileCode(LoginService.getInstance().loginDelegate, params, LoginSuccessHandler(this, callback))
        }, { code, message -> callback?.onError(code, message) })
    }

    /**
     * Same two-step shape as bindPhone, but the second request, loginByBizKey, sends only smsKey
     * and bizKey and not the phone.
     */
    fun verifySmsAndLoginOnly3rd(phoneCipher: String?, smsCode: String?, bizKey: String?, callback: LoginCallbackBase<String>?) {
        UtilLog.d(LOGIN_MODULE, "verifySmsAndLoginOnly3rd >>> phoneCipher=$phoneCipher bizKey=$bizKey")
        verifySms(phoneCipher, smsCode, { smsKey ->
            val params = mapOf(Pair("smsKey", smsKey),
                    Pair("bizKey", bizKey))
            LoginRequest.loginByBizKey(LoginService.getInstance().loginDelegate, params, LoginSuccessHandler(this, callback))
        }, { code, message -> callback?.onError(code, message) })
    }

    /**
     * Sends an empty parameter map; the Boolean answer arrives in callBackUseLogin.
     */
    fun checkUseLoginStatus(callBackUseLogin: LoginCallbackBase<Boolean>) {
        val params = HashMap<String, String>()
        LoginRequest.checkLoginStatus(LoginService.getInstance().loginDelegate, params, callBackUseLogin)
    }

    /**
     * Makes a static LoginRequest call, the same one VerifyCodeManager.onServiceReady makes.
     */
    override fun onServiceReady(listenerWeakReference: WeakReference<LoginListener>?) {
        LoginRequest.setCallback(listenerWeakReference)
    }

    /**
     * Three outcomes are possible. Null data or data.ret of 20004 finishes at once. Otherwise
     * basic info is saved, and then a ret other than 6 (null included) fetches bind statuses with
     * isLogin false, while ret 6 finishes without the fetch. The first check reads data.ret, but
     * the second branch is decided by the ret parameter.
     */
    fun pullThirdPartyBindInfo(data: LoginInfoModelNew?, ret: Int?, pullDoneAction: () -> Unit) {
        Log.d(LOGIN_MODULE, "pull3rdPartyBindInfo >>> ret=${data?.ret}")
        if (data == null || data.ret == 20004) {
            pullDoneAction.invoke()
        } else {
            saveBasicInfo(data)
            if (ret == null || ret != 6) {
                getBindStatusWhenLoginSuccess(false, pullDoneAction)
            } else {
                pullDoneAction.invoke()
            }
        }
    }

    /**
     * Null data does nothing. Otherwise a fresh BasicInfo is built with setPwd as the inverse of
     * toSetPwd (toSetPwd true gives setPwd false). The repository, if present, is updated before
     * the same object is stored in Store.Login.basicInfo.
     */
    fun saveBasicInfo(data: LoginInfoModelNew?) {
        data?.also {
            Account.BasicInfo().also {
                it.setPwd = !data.toSetPwd
                it.mPhone = data.mobileMask
                it.token = data.token
                it.uid = data.uid
                accountRepository?.updateBasicInfo(it)
            }.also { Store.Login.basicInfo = it }
        }
    }


    /**
     * isLogin is passed unchanged to every updateThirdPartyInfos call. pullDoneAction runs after
     * the repository update in both onSuccess and onError.
     */
    fun getBindStatusWhenLoginSuccess(isLogin: Boolean, pullDoneAction: () -> Unit) {
        Log.d(LOGIN_MODULE, "getBindStatusWhenLoginSuccess >>>> ")
        fetchBindStatus(object : LoginCallbackBase<BindStatusResult> {

            override fun onSuccess(result: BindStatusResult?) {
                Log.d(LOGIN_MODULE, "getBindStatusWhenLoginSuccess onSuccess >>>")
                // A null result or null bindStatuses leaves infos null. An empty bindStatuses list
                // gives an empty, non-null list.
                val infos = result?.bindStatuses?.let {
                    mutableListOf<Account.ThirdPartyUserInfo>().also { infos ->
                        it.forEach {
                            infos += Account.ThirdPartyUserInfo().also { info ->
                                info.thirdpartyName = it.thirdpartyName
                                info.thirdpartyNickname = it.nickname
                                // "qzone" maps to toThirdPartyCode(2), "tSina" to the literal 1,
                                // "weixin" to toThirdPartyCode(4), and any other name to -1.
                                // Entries with unknown names are therefore still kept in the list.
                                info.thirdpartyId = when (it.thirdpartyName) {
                                    "qzone" -> toThirdPartyCode(2)
                                    "tSina" -> 1
                                    "weixin" -> toThirdPartyCode(4)
                                    else -> -1
                                }
                            }
                        }
                    }
                }

                // Both branches update the repository; the else branch passes null to mean there
                // is no bind info.
                if (infos != null) {
                    accountRepository?.updateThirdPartyInfos(infos, isLogin)
                    Log.d(LOGIN_MODULE, "3rd info loaded >>>")
                } else {
                    Log.d(LOGIN_MODULE, "no 3rd info >>> ")
                    accountRepository?.updateThirdPartyInfos(null, isLogin)
                }
                pullDoneAction.invoke()
            }

            // An error is treated like an absent list, so whatever waits on pullDoneAction still
            // continues.
            override fun onError(code: Int, message: String?) {
                Log.d(LOGIN_MODULE, "getBindStatusWhenLoginSuccess onError >>> code=$code message=$message")
                accountRepository?.updateThirdPartyInfos(null, isLogin)
                pullDoneAction.invoke()
            }
        })
    }

    /**
     * Sends "mobile" and "code". VerifySmsCallback turns the response into onSuccess with a
     * non-empty key, or into onError.
     */
    private fun verifySms(phoneCipher: String?, smsCode: String?, onSuccess: (String) -> Unit, onError: (Int, String?) -> Unit) {
        Logger2.debug(LOGIN_MODULE, "verifySms >>> phone=$phoneCipher")
        val params = mutableMapOf(Pair("mobile", phoneCipher),
                Pair("code", smsCode))
        LoginRequest.verifySmsCode(LoginService.getInstance().loginDelegate, params, VerifySmsCallback(onSuccess, onError))
    }

    companion object {

        /**
         * VerifySmsCallback logs under this tag too, which needs internal rather than private
         * visibility.
         */
        internal const val LOGIN_MODULE = "LoginService"
    }
}
