package com.ximalaya.ting.android.xmlog.action;

/**
 * Loads the log appender's library for XmLogger.init; the Java appender here needs none.
 */
public interface ILogLibLoader {
}
