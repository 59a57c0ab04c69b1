package com.ximalaya.huibenguan.android

import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.service.ServiceManager
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import stubservers.StubServers

/**
 * Signs in at the passport stand-in by SMS code (the app's own passport calls need its native
 * signer) and hands the session to the app's account service.
 */
fun signInAtPassport(mobile: String): Account.BasicInfo {
    val http = OkHttpClient()
    fun get(path: String) = JSONObject(
        http.newCall(Request.Builder().url("https://passport.audiohub.example$path").build()).execute().body()!!.string()
    )
    get("/mobile/sms/v3/send?mobile=$mobile")
    val key = get("/mobile/sms/v2/verify?mobile=$mobile&code=${StubServers.PASSPORT.sentCode(mobile)}").getString("bizKey")
    val login = get("/mobile/login/quick/v2?mobile=$mobile&smsKey=$key")
    val info = Account.BasicInfo().apply { uid = login.getLong("uid"); token = login.getString("token") }
    ServiceManager.getInstance().accountService.setBasicInfo(info)
    return info
}
