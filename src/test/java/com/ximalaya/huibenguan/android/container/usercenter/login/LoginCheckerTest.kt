/*
 * Checks the two paths that end a session. One is LoginChecker.checkLogin, run with a uid and
 * token the passport never issued; the other is the broadcast action that logs out. Each test
 * starts StubServers, gives consent and places an account in both ServiceManager's account service
 * and Store.Login. It then triggers the path and polls until Store.Login.basicInfo becomes null or
 * 10 s pass, idling the main looper 100 ms and sleeping 50 ms each turn.
 */
package com.ximalaya.huibenguan.android.container.usercenter.login

import android.content.Intent
import android.os.Looper
import com.ximalaya.huibenguan.android.MainActivity
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.huibenguan.android.signInAtPassport
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.model.account.Child
import com.ximalaya.ting.kid.domain.service.ServiceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import kotlin.concurrent.thread
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import stubservers.StubServers
import java.time.Duration

/**
 * Forced logout: the session check asks the passport stand-in, which knows no such session, and
 * the app clears the account and starts over from its launcher; a logout ends the session at the
 * passport.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class LoginCheckerTest {

    @Test
    fun aSessionThePassportDoesNotKnowIsClearedAndTheAppRestarts() {
        StubServers.start()
        thread { Store.Login.agreePolicy = true }.join()
        val app = MainApplication.instance
        app.initSdkAfterAgreePolicy()
        // A uid and token the passport holds no session for.
        val info = Account.BasicInfo().apply { uid = 424242; token = "never-issued"; mPhone = "138****0000" }
        ServiceManager.getInstance().accountService.setBasicInfo(info)
        ServiceManager.getInstance().accountService.setChild(Child())
        // Written on a joined thread, like the consent flag, so it is stored before the check
        // runs.
        thread { Store.Login.basicInfo = info }.join()

        LoginChecker.checkLogin(app)
        val deadline = System.currentTimeMillis() + 10_000
        while (Store.Login.basicInfo != null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }

        assertNull(Store.Login.basicInfo)
        assertFalse(ServiceManager.getInstance().accountService.isLoggedIn)
        // The restart is read from the application's shadow, since no activity is open; it must
        // target MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun theCocosLoginBroadcastLogsOutAndEndsThePassportSession() {
        StubServers.start()
        thread { Store.Login.agreePolicy = true }.join()
        val app = MainApplication.instance
        app.initSdkAfterAgreePolicy()
        // signInAtPassport returns basic info for a session the passport knows, so its end can be
        // checked afterwards.
        val session = signInAtPassport("13800138060")
        ServiceManager.getInstance().accountService.setChild(Child())
        thread { Store.Login.basicInfo = session }.join()

        // Sending this action through the application must trigger the logout.
        app.sendBroadcast(Intent("com.albera.xmdisney.action.login"))
        val deadline = System.currentTimeMillis() + 10_000
        while (Store.Login.basicInfo != null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }

        assertNull(Store.Login.basicInfo)
        // The logout must also end the session at the passport, not only clear the local store.
        assertFalse(StubServers.PASSPORT.isSignedIn(session.uid, session.token))
    }
}
