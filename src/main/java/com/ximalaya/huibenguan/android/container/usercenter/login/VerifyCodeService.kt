/*
 * Contract for sending SMS codes for login, verification and phone binding, and for formatting a
 * phone number with its country code. Through LoginReferenceCallback it also carries the
 * onServiceReady hookup that VerifyCodeManager implements.
 */
package com.ximalaya.huibenguan.android.container.usercenter.login

import androidx.fragment.app.FragmentActivity
import com.ximalaya.ting.android.loginservice.LoginResult
import com.ximalaya.ting.android.loginservice.base.LoginCallbackBase

interface VerifyCodeService : LoginReferenceCallback {

    /**
     * 发送登录验证短信
     */
    fun sendVerifyCode2Login(act: FragmentActivity?, phoneCipher: String?, callback: LoginCallbackBase<LoginResult>?)

    /**
     * 发送验证短信
     */
    fun sendVerifyCode2Verify(act: FragmentActivity?, phoneCipher: String?, callback: LoginCallbackBase<LoginResult>?)

    /**
     * 发送绑定手机的验证短信
     */
    fun sendVerifyCode2Bind(act: FragmentActivity?, phoneCipher: String?, callback: LoginCallbackBase<LoginResult>?)

    /**
     * VerifyCodeManager returns the number alone for a null or "86" code; for any other code it
     * returns "code-number", for example "852" and "12345678" give "852-12345678".
     */
    fun formatPhone(countryCode: String?, phoneNumber: String?): String?
}
