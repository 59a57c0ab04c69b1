/*
 * Starts a login flow as soon as the activity is created and then closes with a result code.
 * onCreate builds a LoginLauncher, registers a weakly held listener adapter with it, and starts
 * login with request code 4. On success the callback opens either the login screen for phone
 * binding or the navigation screen. onDestroy clears the registration.
 */
package com.ximalaya.huibenguan.android.share

import android.os.Bundle
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilToast
import com.ximalaya.huibenguan.android.base.BaseActivity
import com.ximalaya.huibenguan.android.container.Navigator
import com.ximalaya.huibenguan.android.container.navigation.NavigationActivity
import com.ximalaya.huibenguan.android.container.usercenter.model.LoginInfo
import com.ximalaya.huibenguan.android.container.usercenter.login.LoginCallback
import com.ximalaya.huibenguan.android.container.usercenter.login.LoginLauncher
import com.ximalaya.huibenguan.android.container.usercenter.login.LoginRequestCodeAdapter
import java.lang.ref.WeakReference

internal class ShareTransferActivity : BaseActivity() {

    private var loginHelper: LoginLauncher? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loginHelper = LoginLauncher()
        // loginStateListener is set in the class body before onCreate runs, so it is not null
        // here. Only a weak reference is passed, and the field keeps the adapter alive while the
        // activity lives.
        loginHelper?.registerService(WeakReference(loginStateListener))
        loginHelper?.loginWithLoginCallback(this, false,
        object :LoginCallback {
            override fun onLoginBegin() {
                UtilLog.d(TAG, "login start")
            }

            override fun onLoginSuccess(loginInfo: LoginInfo?) {
                UtilLog.d(TAG, "successs $loginInfo,$loginInfo")
                // Return code 20004 opens the login screen with phone binding on and the returned
                // business key; any other success opens navigation.
                if (loginInfo?.ret == 20004){
                    val bundle = Bundle().apply {
                        putBoolean("bind_phone", true)
                        putString("arg.biz_key", loginInfo?.bizKey)
                    }
                    Navigator.openLogin(this@ShareTransferActivity, bundle)
                }else{
                    NavigationActivity.start(this@ShareTransferActivity)
                }
                // Result 5 reports a completed login and 6 a failed one to whoever started this
                // activity for a result.
                setResult(5)
                finish()
            }

            override fun onLoginFailed(code: Int, msg: String?) {
                UtilLog.d(TAG, "fail $code,$msg")
                if (msg != null){
                    UtilToast.show(msg)
                }
                setResult(6)
                finish()
            }
        }, 4)

    }

    internal class LoginListenerAdapter() :
        LoginRequestCodeAdapter() {
        /**
         * Left empty, so this adapter shows no message for any login request code.
         */
        override fun showMessageRes(loginRequestCode: Int) {
        }
    }

    private val loginStateListener = LoginListenerAdapter()

    override fun onDestroy() {
        super.onDestroy()
        // Replaces the listener registration with null when the activity is destroyed.
        loginHelper?.registerService(null)
    }

    companion object {
        private const val TAG = "ShareTransferActivity"
    }
}
