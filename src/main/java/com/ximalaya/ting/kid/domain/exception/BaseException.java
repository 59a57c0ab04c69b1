/*
 * Extends RuntimeException, so methods can throw these errors without declaring them. The message
 * and cause constructors pass straight through.
 */
package com.ximalaya.ting.kid.domain.exception;

/**
 * Base of the errors the domain calls report.
 */
public class BaseException extends RuntimeException {

    public BaseException() {
    }

    public BaseException(String message) {
        super(message);
    }

    public BaseException(Throwable cause) {
        super(cause);
    }
}
