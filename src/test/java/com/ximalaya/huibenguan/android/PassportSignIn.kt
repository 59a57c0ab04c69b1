/*
 * Signs a phone number in through three passport calls in order: send an SMS code, verify the code
 * the passport stub server recorded to get a bizKey, then log in with that key as smsKey. Each
 * call carries the encrypted mobile and a signature computed over its own parameters. The login's
 * uid and token become the account service's basic info, so later app calls go out as that user.
 */
package com.ximalaya.huibenguan.android

import com.ximalaya.ting.android.loginservice.LoginEncryptUtil
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.service.ServiceManager
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import stubservers.StubServers

/**
 * Signs in at the passport stand-in by SMS code, signed like the app's passport calls, and hands
 * the session to the app's account service: for tests of other jobs that start signed in (the SMS
 * login itself is PhoneLoginTest).
 */
fun signInAtPassport(mobile: String): Account.BasicInfo {
    val http = OkHttpClient()
    val signer = LoginEncryptUtil.getInstance()
    fun get(path: String, vararg params: Pair<String, String>): JSONObject {
        val url = HttpUrl.get("https://passport.audiohub.example$path").newBuilder()
        (params.toMap() + ("signature" to signer.encryptParams(null, true, params.toMap()))).forEach { (k, v) -> url.addQueryParameter(k, v) }
        // The body is read whole and parsed as one JSON object; a body that is not JSON throws
        // here.
        return JSONObject(http.newCall(Request.Builder().url(url.build()).build()).execute().body()!!.string())
    }
    val phone = signer.encrypt(mobile)
    get("/mobile/sms/v3/send", "mobile" to phone)
    // The stub server is asked by the plain number, while the requests carry the encrypted one.
    val key = get("/mobile/sms/v2/verify", "mobile" to phone, "code" to StubServers.PASSPORT.sentCode(mobile)).getString("bizKey")
    val login = get("/mobile/login/quick/v2", "mobile" to phone, "smsKey" to key)
    val info = Account.BasicInfo().apply { uid = login.getLong("uid"); token = login.getString("token") }
    ServiceManager.getInstance().accountService.setBasicInfo(info)
    return info
}
