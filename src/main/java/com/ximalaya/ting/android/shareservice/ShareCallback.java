/*
 * Listener for a share outcome: one call on success, one on cancellation.
 */
package com.ximalaya.ting.android.shareservice;

public interface ShareCallback {
    void onShareSuccess();
    void onShareCancel();
}
