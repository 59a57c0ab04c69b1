/*
 * Shared fields of config entries matched on a view path, with JSON printing for logs.
 */
package com.ximalaya.ting.android.xmtrace.model;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

/**
 * Base of the trace config and event models: the fields config lookup matches on, and printing as
 * JSON.
 */
public class BaseModel {
    /**
     * The view or element path the config entry is for.
     */
    public String viewId;
    /**
     * Name/value pairs the traced data must hold for the entry to match.
     */
    public List<Map<String, String>> keyProperties;
    /**
     * Whether the entry is for a marked page root.
     */
    public boolean isMarkId;

    @Override
    public String toString() {
        try {
            // Gson writes the fields of the runtime subclass too; if serialization fails, Object's
            // class-and-hash text is returned instead of throwing.
            return new Gson().toJson(this);
        } catch (Exception e) {
            return super.toString();
        }
    }
}
