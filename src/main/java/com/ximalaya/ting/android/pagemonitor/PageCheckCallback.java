/*
 * Receives the outcome of a blank-page check: success, timeout or error.
 */
package com.ximalaya.ting.android.pagemonitor;

public interface PageCheckCallback {
    public void onSuccess(CheckResult rs);

    public void onTimeout();

    public void onError(int errorCode, String msg);
}
