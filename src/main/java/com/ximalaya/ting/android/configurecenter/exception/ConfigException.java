/*
 * An exception that carries a numeric error code next to its message, with a shared table from
 * known codes to their message text.
 */
package com.ximalaya.ting.android.configurecenter.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * Error codes of the configuration centre and their messages.
 */
public class ConfigException extends Exception {

    /**
     * Filled once when the class loads; looking up a code with no entry gives null.
     */
    public static final Map<Integer, String> ERR_MESSAGE_MAP = new HashMap<>();

    static {
        ERR_MESSAGE_MAP.put(1015, "ICreateSignature is not set, call init first");
    }

    private final int code;

    public ConfigException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
