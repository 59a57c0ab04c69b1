/*
 * Process-wide logger that forwards messages to one backend chosen when the singleton is first
 * created. The backend is built only if PreRequestConfig.enabled is true at that moment; otherwise
 * every write is dropped for the life of the instance.
 */
package com.ximalaya.prerequest.log;

import com.ximalaya.prerequest.PreRequestConfig;

public class PreRequestLogger implements LogSink {
    private LogSink backend;

    private static PreRequestLogger instance;

    private PreRequestLogger() {
        if (PreRequestConfig.enabled) {
            // Type 1 selects the file backend; 0 would select Logcat, and any other value leaves
            // the backend null.
            initBackend(1);
        }
    }

    public static PreRequestLogger getInstance() {
        if (instance == null) {
            synchronized (PreRequestLogger.class) {
                if (instance == null) {
                    instance = new PreRequestLogger();
                }
            }
        }
        return instance;
    }

    private void initBackend(int logType) {
        switch (logType) {
            case 0:
                backend = new LogcatLogger();
                break;
            case 1:
                backend = new FileLogger();
                break;
        }
    }

    @Override
    public void write(String message) {
        if (backend != null) {
            backend.write(message);
        }
    }
}
