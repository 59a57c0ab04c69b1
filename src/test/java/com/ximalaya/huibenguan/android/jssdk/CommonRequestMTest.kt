package com.ximalaya.huibenguan.android.jssdk

import com.ximalaya.huibenguan.android.HostAudio
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.ting.android.loginservice.parser.ResponseParser
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonRequestMTest {

    /** The request's cookies come from the app's services, which start after the privacy consent. */
    @Before
    fun consentGiven() {
        Store.Login.agreePolicy = true
        MainApplication.instance.initSdkAfterAgreePolicy()
    }

    @Test
    fun aPostThatCannotConnectTellsItsCallback() {
        var error: String? = null
        // nothing listens on this port, so the connection is refused
        CommonRequestM.basePostRequest("http://127.0.0.1:9/", HashMap(), object : IDataCallBack<String> {
            override fun onSuccess(result: String?) {}
            override fun onError(code: Int, message: String?) { error = message }
        }, ResponseParser { it })
        HostAudio.waitFor("the refused post reached its callback") { error != null }
    }
}
