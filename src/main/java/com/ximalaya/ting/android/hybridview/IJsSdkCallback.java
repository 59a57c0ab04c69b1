/*
 * Delivers a successful asynchronous result of type T; no failure path is declared.
 */
package com.ximalaya.ting.android.hybridview;

public interface IJsSdkCallback<T> {
    void onSuccess(T result);
}
