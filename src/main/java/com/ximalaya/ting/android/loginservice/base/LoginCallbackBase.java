/*
 * Generic over the parsed answer type T, which onSuccess receives whole.
 */
package com.ximalaya.ting.android.loginservice.base;

/**
 * Result of one login request: the parsed answer, or the error code and message.
 */
public interface LoginCallbackBase<T> {

    void onSuccess(T t);

    void onError(int code, String message);
}
