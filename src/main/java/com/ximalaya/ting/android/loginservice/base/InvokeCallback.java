/*
 * Two outcomes: a Bundle on success, or an int code with a message on failure.
 */
package com.ximalaya.ting.android.loginservice.base;

import android.os.Bundle;

/**
 * Outcome of a login started by another component: the account data as a Bundle, or the error.
 */
public interface InvokeCallback {

    void onSuccess(Bundle bundle);

    void onFailure(int code, String errorMessage);
}
