/*
 * Gates log uploads by time. canUpload refuses while the server switch is "false". Otherwise it
 * allows an upload once the clock reaches delayMillis plus the back-off in nextUploadTime, which
 * scheduleNextUpload derives from retryCount. Subclasses keep delayMillis and retryCount current.
 * The fields are volatile, so a thread always reads the latest value written by another.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import java.util.Random;

/**
 * Timing shared by the log uploaders: the time of the last upload (delayMillis), the failure count
 * and the back-off before the next try (20 s, 40 s, then 80 s, each plus up to a minute), and the
 * server's upload switch.
 */
public abstract class UploadController {
    protected static final String authorizationHeader = "xlog.authorization";
    private static final String RELEASE_HOST = "https://mermaid.example";
    private static final String TEST_HOST = "http://mermaid.test.example";

    protected volatile long delayMillis;
    protected volatile int retryCount;
    protected volatile long nextUploadTime;
    /**
     * "false" from the server stops uploads until it answers otherwise.
     */
    protected volatile String uploadSwitch;

    protected boolean canUpload() {
        if ("false".equals(uploadSwitch)) {
            return false;
        }
        // A zero back-off is worked out again on every check, so a raised retryCount takes effect
        // here; with retryCount 0 it stays 0, and only delayMillis counts.
        if (nextUploadTime <= 0) {
            scheduleNextUpload();
        }
        // Example: retryCount 2 and a random 15000 give nextUploadTime 55000, so an upload is
        // allowed 55 s after delayMillis.
        return System.currentTimeMillis() >= nextUploadTime + delayMillis;
    }

    protected void scheduleNextUpload() {
        if (retryCount == 0) {
            nextUploadTime = 0;
        } else if (retryCount == 1) {
            nextUploadTime = 20000 + randomDelay();
        } else if (retryCount == 2) {
            nextUploadTime = 40000 + randomDelay();
        } else {
            nextUploadTime = 80000 + randomDelay();
        }
    }

    protected long randomDelay() {
        // Uniform from 0 to 59999 ms.
        return new Random().nextInt(60000);
    }

    /**
     * Before a file upload: the back-off that follows it comes from the failures so far.
     */
    protected void updateUploadTime() {
        scheduleNextUpload();
    }

    /**
     * Before a real-time upload: the back-off is worked out again at the next check.
     */
    protected void resetUploadTime() {
        nextUploadTime = 0;
    }

    private String host() {
        return XlogUtils.debuggable ? TEST_HOST : RELEASE_HOST;
    }

    protected String getUploadUrl() {
        return host() + "/collector/api/v1/upload";
    }

    protected String getRealtimeUrl() {
        return host() + "/collector/api/v1/realtime";
    }
}
