/*
 * A ConfigException subtype, so callers can catch the missing-signer case apart from other
 * configuration errors.
 */
package com.ximalaya.ting.android.configurecenter.exception;

/**
 * Thrown when the configuration centre is used before init gave it an ICreateSignature.
 */
public class NoCreateSignatureException extends ConfigException {

    public NoCreateSignatureException(int code, String message) {
        super(code, message);
    }
}
