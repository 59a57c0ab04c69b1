/*
 * A singleton hook that forwards each UploadRecord to the UploadProcessor set at that moment.
 * setProcessor(null) turns recording off, and isEnabled lets callers skip building a record when
 * nothing is listening.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * Records each upload (what was sent and what the server answered) for an UploadProcessor; it is
 * enabled only while a processor is set.
 */
public class XlogUploader {
    private static final XlogUploader INSTANCE = new XlogUploader();
    private volatile UploadProcessor processor;

    public static XlogUploader getInstance() {
        return INSTANCE;
    }

    public void setProcessor(UploadProcessor processor) {
        this.processor = processor;
    }

    public boolean isEnabled() {
        return processor != null;
    }

    public void upload(UploadRecord record) {
        // Reads the volatile field once, so a processor cleared between the check and the call
        // cannot cause a null dereference.
        UploadProcessor p = processor;
        if (p != null && record != null) {
            p.handleResponse(record);
        }
    }

    /**
     * Flattens okhttp headers into a map; when a name repeats, the last value wins, and null
     * headers give an empty map.
     */
    public static Map<String, String> headersToMap(Headers headers) {
        Map<String, String> map = new HashMap<>();
        if (headers != null) {
            for (int i = 0; i < headers.size(); i++) {
                map.put(headers.name(i), headers.value(i));
            }
        }
        return map;
    }

    public static class UploadRecord {
        /**
         * True for the real-time log channel, false for files and checkout logs.
         */
        public boolean realtime;
        public String url;
        public String body;
        public int statusCode;
        public String response;
        public Map<String, String> headers;

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }
    }
}
