/*
 * Keeps the server's numeric code beside the message passed up to RuntimeException, so handlers
 * can branch on getCode while getMessage carries the text.
 */
package com.ximalaya.ting.kid.domain.exception.common;

import com.ximalaya.ting.kid.domain.exception.BaseException;

/**
 * The server answered with an error code and message.
 */
public class ServerError extends BaseException {

    private final int code;

    public ServerError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
