/*
 * Collects the properties that failed while an event was read, mapped to a failure kind.
 */
package com.ximalaya.ting.android.xmtrace.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Properties of an event that could not be read, with the kind of failure of each.
 */
public class ErrorInfo {
    public Map<String, Integer> errors = new HashMap<>();

    public void putError(String key, int type) {
        // A key reported twice keeps only its last type.
        errors.put(key, type);
    }
}
