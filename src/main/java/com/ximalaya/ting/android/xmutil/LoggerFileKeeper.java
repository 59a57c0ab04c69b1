/*
 * Contract for writing one log line to file; log may throw any Throwable, so callers must catch
 * it.
 */
package com.ximalaya.ting.android.xmutil;

/**
 * Keeps log lines in files; LogFileWriter is the one that writes them.
 */
public interface LoggerFileKeeper {
    void log(String msg) throws Throwable;
}
