/*
 * Forwards debug and error calls unchanged to Logger2, which writes them at Android's debug and
 * error levels.
 */
package com.ximalaya.ting.kid.baseutils;

/**
 * The player's short log entry points; they write through Logger2.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, Object msg) {
        Logger2.debug(tag, msg);
    }

    public static void error(String tag, Object msg) {
        Logger2.error(tag, msg);
    }
}
