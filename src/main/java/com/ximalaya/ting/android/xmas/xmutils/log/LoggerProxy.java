/*
 * Shared logger that forwards each call to a delegate; the single instance is created lazily on
 * the first getInstance call, with an Android logger as its delegate.
 */
package com.ximalaya.ting.android.xmas.xmutils.log;

public class LoggerProxy implements Logger {
    private static LoggerProxy instance;
    private Logger delegate;

    private LoggerProxy(Logger delegate) {
        this.delegate = delegate;
    }

    public static LoggerProxy getInstance() {
        if (instance == null) {
            synchronized (LoggerProxy.class) {
                if (instance == null) {
                    instance = new LoggerProxy(new AndroidLogger());
                }
            }
        }
        return instance;
    }

    @Override
    public void warn(String tag, String msg) {
        // With a null delegate, each log call does nothing; the other three levels follow the same
        // rule.
        if (delegate != null) {
            delegate.warn(tag, msg);
        }
    }

    @Override
    public void error(String tag, String msg) {
        if (delegate != null) {
            delegate.error(tag, msg);
        }
    }

    @Override
    public void info(String tag, String msg) {
        if (delegate != null) {
            delegate.info(tag, msg);
        }
    }

    @Override
    public void debug(String tag, String msg) {
        if (delegate != null) {
            delegate.debug(tag, msg);
        }
    }
}
