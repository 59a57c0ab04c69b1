/*
 * Has only a cause constructor, so each instance wraps the failure behind it, which getCause
 * returns.
 */
package com.ximalaya.ting.kid.domain.exception.common;

import com.ximalaya.ting.kid.domain.exception.BaseException;

/**
 * The request did not reach the server or its answer was lost.
 */
public class NetworkAbnormally extends BaseException {

    public NetworkAbnormally(Throwable cause) {
        super(cause);
    }
}
