/*
 * Unchecked exception that carries only a message string.
 */
package com.ximalaya.ting.kid.playerservice.internal;

public class ImplementationError extends RuntimeException {
    public ImplementationError(String msg) {
        super(msg);
    }
}
