/*
 * Appends timestamped lines to PreRequestLog.txt in the configured log directory while logging is
 * enabled. Setup is lazy, on the first write: one named worker thread, a date formatter and an
 * append-mode file stream. Each message is formatted and written on that single thread, so lines
 * keep submission order and only that thread uses the formatter. If the directory is empty or the
 * file cannot be opened, outputStream stays null and every write is dropped.
 */
package com.ximalaya.prerequest.log;

import android.text.TextUtils;

import com.ximalaya.prerequest.PreRequestConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FileLogger implements LogSink {
    private File logFile;
    private FileOutputStream outputStream;
    private SimpleDateFormat dateFormat;
    private ExecutorService executor;
    private boolean initialized = false;

    @Override
    public void write(final String message) {
        if (!PreRequestConfig.enabled) return;

        if (!initialized) {
            // The flag is set before setup, so a failed setup is not retried; later writes stop at
            // the null stream check.
            initialized = true;
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "PreRequestLog");
                }
            });
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            if (!TextUtils.isEmpty(PreRequestConfig.logDirectory)) {

                logFile = new File(PreRequestConfig.logDirectory, "PreRequestLog.txt");
                if (!logFile.exists()) {
                    try {
                        logFile.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    outputStream = new FileOutputStream(logFile, true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // With no directory nothing is opened, and this and all later messages are
                // discarded.
                return;
            }
        }
        if (outputStream == null) {
            return;
        }

        if (TextUtils.isEmpty(message)) {
            return;
        }

        if (executor == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Each line is the formatted time, a colon, the message and a newline, encoded as
                // UTF-8.
                final String msg = currentTimestamp() + ":" + message + "\n";
                byte[] bytes = msg.getBytes(Charset.forName("UTF-8"));
                try {
                    outputStream.write(bytes);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private String currentTimestamp() {
        return dateFormat.format(new Date());
    }
}
