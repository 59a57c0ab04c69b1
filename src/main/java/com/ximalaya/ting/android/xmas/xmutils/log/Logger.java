/*
 * Logging contract with four levels, each taking a tag and a message.
 */
package com.ximalaya.ting.android.xmas.xmutils.log;

public interface Logger {

    void warn(String tag, String msg);

    void error(String tag, String msg);

    void info(String tag, String msg);

    void debug(String tag, String msg);
}
