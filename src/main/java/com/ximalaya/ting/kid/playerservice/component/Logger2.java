package com.ximalaya.ting.kid.playerservice.component;

import com.ximalaya.ting.kid.playerservice.internal.PlayerComponents;

/**
 * Static entry point; output goes to whatever monitor PlayerComponents holds.
 */
public abstract class Logger2 {

    public static void log(String tag, Object data) {
        Logger2 logger = PlayerComponents.getMonitor();
        // No monitor means logs are silently dropped; a null data value is printed as null, not
        // "null".
        if (logger != null) {
            logger.print(tag, data == null ? null : data.toString());
        }
    }

    protected abstract void print(String tag, String data);
}
