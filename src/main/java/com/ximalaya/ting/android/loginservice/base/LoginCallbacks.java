/*
 * Groups the callback through which a login reports plain success, or failure carrying a
 * LoginError.
 */
package com.ximalaya.ting.android.loginservice.base;

public interface LoginCallbacks {

    interface CompletionCallback {

        /**
         * 登录成功
         */
        void onSuccess();

        /**
         * 登录失败
         */
        void onError(LoginError error);
    }
}
