/*
 * A synchronized singleton counter. Each recordResult call adds one success or one failure to the
 * Record for its combined key, and each failure is also counted under its code.
 */
package com.ximalaya.ting.android.xmnetmonitor.cdnerror;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the results of requests to CDN hosts, per host, vendor, scheme and ip type: successes,
 * and failures by status code or exception name.
 */
public class CdnErrorManager {
    private static final CdnErrorManager INSTANCE = new CdnErrorManager();

    private final Map<String, Record> records = new HashMap<>();

    static class Record {
        int successNum;
        int errorNum;
        final Map<String, Integer> errors = new HashMap<>();
    }

    public static CdnErrorManager getInstance() {
        return INSTANCE;
    }

    public synchronized void recordResult(String host, boolean success, String code, String scheme, int ipType, String vendor) {
        if (host == null || host.isEmpty()) {
            return;
        }
        // A null vendor or scheme becomes the text "null" in the key, so those calls share one
        // Record per host.
        String key = host + "|" + vendor + "|" + scheme + "|" + ipType;
        Record record = records.get(key);
        if (record == null) {
            record = new Record();
            records.put(key, record);
        }
        if (success) {
            record.successNum++;
        } else {
            record.errorNum++;
            Integer count = record.errors.get(code);
            // The first failure with a code stores 1; a null code is counted like any other key.
            record.errors.put(code, count == null ? 1 : count + 1);
        }
    }
}
