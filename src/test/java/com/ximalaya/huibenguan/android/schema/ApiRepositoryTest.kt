/*
 * Runs the app's API calls against the StubServers: a signed-in user's update is read back from
 * the server, and with no sign-in the same read gets 401. Consent and SDK setup run before each
 * test, as in the app once the policy is agreed.
 */
package com.ximalaya.huibenguan.android.schema

import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.huibenguan.android.signInAtPassport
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

    @Test
    fun updatedUserInfoIsReadBack() {
        signInAtPassport("13800138001")

        // blockingFirst waits on the test thread for the first answer; the birthday goes in and
        // comes back in the same year-month form.
        val update = ApiRepository.updateUserInfo(nickname = "Doudou", birthday = "2019-05").blockingFirst()
        val user = ApiRepository.fetchCurrentUser().blockingFirst()

        assertTrue(update.isSuccessful)
        assertEquals("Doudou", user.body()!!.nickname)
        assertEquals("2019-05", user.body()!!.birthday)
    }

    @Test
    fun withoutASignedInUserTheServerRefuses() {
        // This test signs no one in before the call.
        assertEquals(401, ApiRepository.fetchCurrentUser().blockingFirst().code())
    }
}
