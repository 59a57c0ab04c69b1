/*
 * Serves as a pass-through screen that starts a login as soon as it is created, routes onward once
 * the callback reports the outcome, and then closes itself. onCreate builds a LoginManager,
 * registers the state listener through a WeakReference, and then calls login with a LoginCallback.
 * onDestroy removes the listener again. On success, the response code decides between opening the
 * login page in phone-binding mode and opening NavigationActivity. A failure shows its message as
 * a toast. Either way, the activity sets a result code and finishes.
 */
package com.ximalaya.qiqi.android.share

import android.os.Bundle
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilToast
import com.ximalaya.qiqi.android.base.BaseActivity
import com.ximalaya.qiqi.android.container.ContainerRouter
import com.ximalaya.qiqi.android.container.navigation.NavigationActivity
import com.ximalaya.qiqi.android.container.usercenter.model.LoginInfo
import com.ximalaya.qiqi.android.container.usercenter.login.LoginCallback
import com.ximalaya.qiqi.android.container.usercenter.login.LoginListenerAdapter
import com.ximalaya.qiqi.android.container.usercenter.login.LoginManager
import com.ximalaya.ting.android.loginservice.LoginStateListener
import java.lang.ref.WeakReference

class ShareTransferActivity : BaseActivity() {

    /**
     * The listener is held in a field because the manager only receives a WeakReference to it, and
     * this strong reference keeps it reachable while the activity lives.
     */
    private val loginListener: LoginStateListener = ShareLoginListener()
    private var loginManager: LoginManager? = null

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(
            savedInstanceState
        )
        this.loginManager = LoginManager()
        this.loginManager?.setLoginStateListener(
            WeakReference<LoginStateListener>(
                this.loginListener
            )
        )
        this.loginManager?.login(
            this,
            false,
            object : LoginCallback {
                override fun onLoginStart() {
                    UtilLog.d(
                        "ShareTransferActivity",
                        "login start"
                    )
                }

                override fun onLoginSuccess(
                    loginInfo: LoginInfo
                ) {
                    UtilLog.d(
                        "ShareTransferActivity",
                        "successs $loginInfo,$loginInfo"
                    )
                    // the account still needs a bound phone number
                    if (loginInfo.code == 20004) {
                        // The bundle carries the phone-binding flag and the bizKey from the login
                        // response into the login page.
                        val bundle = Bundle()
                        bundle.putBoolean(
                            "bind_phone",
                            true
                        )
                        bundle.putString(
                            "arg.biz_key",
                            loginInfo.bizKey
                        )
                        ContainerRouter.startLoginPage(
                            this@ShareTransferActivity,
                            bundle
                        )
                    } else {
                        NavigationActivity.start(
                            this@ShareTransferActivity
                        )
                    }
                    // The activity finishes on both success and failure, so it is only a
                    // pass-through screen; the result is set before finish hands it back.
                    setResult(5)
                    finish()
                }

                override fun onLoginFailed(
                    code: Int,
                    msg: String?
                ) {
                    UtilLog.d(
                        "ShareTransferActivity",
                        "fail $code,$msg"
                    )
                    // A null message shows no toast, but the result is still set and the activity
                    // still finishes.
                    if (null != msg) {
                        UtilToast.show(msg)
                    }
                    // A failure returns 6, which differs from the 5 set on success, so a caller
                    // can tell the two outcomes apart.
                    setResult(6)
                    finish()
                }
            },
            4
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the registration so the manager stops pointing at this activity's listener once
        // the activity is destroyed.
        this.loginManager?.setLoginStateListener(null)
    }

    class ShareLoginListener : LoginListenerAdapter() {
        /**
         * The body is empty, so errors reported to the state listener cause nothing in this
         * activity.
         */
        override fun onError(
            errorCode: Int
        ) {
        }
    }

    companion object {}
}
