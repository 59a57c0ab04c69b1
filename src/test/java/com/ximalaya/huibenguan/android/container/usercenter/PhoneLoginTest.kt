package com.ximalaya.huibenguan.android.container.usercenter

import android.os.Looper
import android.widget.TextView
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.model.Store
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * SMS login's first page: a full number does not ask for a code until the policy box is ticked.
 * (The code request itself is signed by a native library that the JVM lacks; see the README.)
 */
@RunWith(RobolectricTestRunner::class)
class PhoneLoginTest {

    @Test
    fun anUntickedPolicyBoxStopsTheCodeRequest() {
        Store.Login.agreePolicy = true
        MainApplication.instance.initSdkAfterAgreePolicy()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<PhoneVerifyFragment>().single()

        page.requireView().findViewById<TextView>(R.id.phoneNumET).setText("13800138000")
        page.requireView().findViewById<android.view.View>(R.id.avatar).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(activity.getString(R.string.choose_policy_box), ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<PhoneVerifyCodeFragment>(), activity.supportFragmentManager.fragments.filterIsInstance<PhoneVerifyCodeFragment>())
    }
}
