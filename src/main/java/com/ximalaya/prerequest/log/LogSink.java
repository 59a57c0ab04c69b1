/*
 * Destination that accepts one log message per write call.
 */
package com.ximalaya.prerequest.log;

public interface LogSink {
    void write(String message);
}
