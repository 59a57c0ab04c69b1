package com.ximalaya.huibenguan.android.schema

import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.service.ServiceManager
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import stubservers.StubServers

/** The API's user info through the app's own Retrofit client (ServiceGenerator) against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class ApiRepositoryTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() {
            StubServers.start()
        }
    }

    @Before
    fun consent() {
        Store.Login.agreePolicy = true
        MainApplication.instance.initSdkAfterAgreePolicy()
    }

    /** Signs in at the passport stand-in by SMS code (the app's own passport calls need its native signer). */
    private fun signIn(mobile: String) {
        val http = OkHttpClient()
        fun get(path: String) = JSONObject(
            http.newCall(Request.Builder().url("https://passport.audiohub.example$path").build()).execute().body()!!.string()
        )
        get("/mobile/sms/v3/send?mobile=$mobile")
        val key = get("/mobile/sms/v2/verify?mobile=$mobile&code=${StubServers.PASSPORT.sentCode(mobile)}").getString("bizKey")
        val login = get("/mobile/login/quick/v2?mobile=$mobile&smsKey=$key")
        val info = Account.BasicInfo().apply { uid = login.getLong("uid"); token = login.getString("token") }
        ServiceManager.getInstance().accountService.setBasicInfo(info)
    }

    @Test
    fun updatedUserInfoIsReadBack() {
        signIn("13800138001")

        val update = ApiRepository.updateUserInfo(nickname = "Doudou", birthday = "2019-05").blockingFirst()
        val user = ApiRepository.fetchCurrentUser().blockingFirst()

        assertTrue(update.isSuccessful)
        assertEquals("Doudou", user.body()!!.nickname)
        assertEquals("2019-05", user.body()!!.birthday)
    }

    @Test
    fun withoutASignedInUserTheServerRefuses() {
        assertEquals(401, ApiRepository.fetchCurrentUser().blockingFirst().code())
    }
}
