/*
 * Receives one pre-request's outcome: the response, or an error code with message.
 */
package com.ximalaya.prerequest;

/**
 * The caller's result callback of one pre-request.
 */
public interface RequestCallback {
    void onSuccess(PreResponse response);

    void onFailure(int code, String message);
}
