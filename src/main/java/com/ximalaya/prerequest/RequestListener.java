/*
 * Receives either the finished response or the failed request with its exception.
 */
package com.ximalaya.prerequest;

/**
 * Told when a pre-request ends; called on the manager's handler thread.
 */
public interface RequestListener {
    void onResponse(PreResponse response);

    void onError(PreRequest preRequest, Exception e);
}
