/*
 * Checked exception raised when the server has no newer config; callers must catch or declare it.
 */
package com.ximalaya.ting.android.xmtrace.traceexception;

/**
 * The server has no newer config file than the one asked about.
 */
public class NoMoreLastConfigFileException extends Exception {
    public NoMoreLastConfigFileException(String message) {
        super(message);
    }
}
