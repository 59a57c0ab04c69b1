/*
 * Notifies an implementer that the login service is ready, handing over a weakly held listener.
 */
package com.ximalaya.huibenguan.android.container.usercenter.login

import com.ximalaya.ting.android.loginservice.LoginListener
import java.lang.ref.WeakReference

interface LoginReferenceCallback {
    fun onServiceReady(listener: WeakReference<LoginListener>?)
}
