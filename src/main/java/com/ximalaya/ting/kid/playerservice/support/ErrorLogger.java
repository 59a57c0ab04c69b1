/*
 * Joins the place and the error into one error line under the PlayerError tag. A Throwable
 * contributes its full stack trace text; anything else goes through String.valueOf, so null is
 * logged as "null".
 */
package com.ximalaya.ting.kid.playerservice.support;

import com.ximalaya.ting.kid.baseutils.Logger2;

/**
 * Logs an error of the player's state machine with the place it came from.
 */
public final class ErrorLogger {

    private static final String TAG = "PlayerError";

    private ErrorLogger() {
    }

    public static void log(String where, Object error) {
        Logger2.error(TAG, where + ": " + (error instanceof Throwable
                ? android.util.Log.getStackTraceString((Throwable) error) : String.valueOf(error)));
    }
}
