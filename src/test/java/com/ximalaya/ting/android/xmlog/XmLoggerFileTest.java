/*
 * Initializes XmLogger once with file writing on, closes the muted type and logs three records: a
 * normal one, one of the muted type and one whose message is 60 KiB. After a flush it reads every
 * .xlog file under files/xloggo, subfolders included, and checks which text reached disk.
 */
package com.ximalaya.ting.android.xmlog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ximalaya.ting.android.xmlog.manager.XmLogConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Its own sandbox (xmlog instrumented), where no app started by an earlier test has initialized XmLogger. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.ximalaya.ting.android.xmlog")
public class XmLoggerFileTest {

    /**
     * XmLogger initializes once per process, so the rules are checked against one log folder.
     */
    @Test
    public void logsReachTheDayFileExceptClosedTypesAndOversizeRecords() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        XmLogger.init(app, new XmLogConfig.Builder().setWritFileEnable(true).setAppVersion("1.0.0").build());
        XmLogger.Control.setCloseWriteTypes(Arrays.asList("muted"));
        // 60 * 1024 gives 61440 chars; the first 1024 of them serve as a probe showing that no
        // part of the oversize body was written.
        char[] big = new char[60 * 1024];
        Arrays.fill(big, 'x');

        XmLogger.log("play", "start", "{\"msg\":\"hello-file\"}");
        XmLogger.log("muted", "start", "{\"msg\":\"never-written\"}");
        XmLogger.log("play", "huge", "{\"msg\":\"" + new String(big) + "\"}");
        // Flushes before reading so that records still held in memory are in the files.
        XmLogger.flush(true);

        String written = readLogs(new File(app.getFilesDir(), "xloggo"));
        assertTrue(written.contains("type=play&&subType=start"));
        assertTrue(written.contains("hello-file"));
        assertFalse(written.contains("never-written"));
        // the oversize record is replaced by a small one naming it
        assertFalse(written.contains(new String(big, 0, 1024)));
        assertTrue(written.contains("xlog_bigMsg"));
        assertTrue(written.contains("huge"));
    }

    /**
     * Joins every .xlog file at any depth; a missing folder yields an empty string, which fails
     * the contains checks instead of throwing.
     */
    private static String readLogs(File dir) throws Exception {
        StringBuilder sb = new StringBuilder();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    sb.append(readLogs(f));
                } else if (f.getName().endsWith(".xlog")) {
                    sb.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                }
            }
        }
        return sb.toString();
    }
}
