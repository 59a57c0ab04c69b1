/*
 * Keeps the parsing failure as its cause, so the original error and its stack trace stay
 * available.
 */
package com.ximalaya.ting.android.hybridview.exceptions;

/**
 * The arguments of a call from a page could not be read.
 */
public class JsCallArgsException extends Exception {
    public JsCallArgsException(Throwable cause) {
        super(cause);
    }
}
