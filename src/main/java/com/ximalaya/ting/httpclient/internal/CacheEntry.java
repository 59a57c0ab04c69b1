/*
 * Models one cached HTTP response. It is read from the request table by fromCursor, or filled
 * through setters before it is stored. Request parameters and headers have no table columns, so an
 * entry read back has both null. getSize weighs an entry by its character count for the memory
 * cache.
 */
package com.ximalaya.ting.httpclient.internal;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One cached response: the request's URL, parameters and headers, and the response code, body and
 * headers with the time it was stored. Kept in the "request" table.
 */
public class CacheEntry {

    /**
     * update_time is an INTEGER column holding a long time; response_headers holds the headers as
     * a JSON object.
     */
    public static final String createTableSql = "CREATE TABLE request (id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "url TEXT, response_code INTEGER, response_body TEXT, update_time INTEGER, response_headers TEXT)";

    /**
     * 0 unless the entry was read by fromCursor; there is no setter.
     */
    private int id;
    private String url;
    private Map<String, String> params;
    private Map<String, String> headers;
    private int responseCode;
    private String responseBody;
    /**
     * Never null: it starts empty, and both jsonToMap and setResponseHeaders give empty maps in
     * place of null.
     */
    private Map<String, String> responseHeaders = new HashMap<>();
    private long updateTime;

    /**
     * Reads the first row of a "request" query and closes the cursor.
     *
     * @return the entry, or null when the cursor is null or empty
     */
    public static CacheEntry fromCursor(Cursor cursor) {
        // A null cursor returns null and has nothing to close.
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read; any further rows are ignored.
            if (!cursor.moveToFirst()) {
                return null;
            }
            CacheEntry entry = new CacheEntry();
            // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, and the
            // finally block still closes the cursor.
            entry.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            entry.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
            entry.responseCode = cursor.getInt(cursor.getColumnIndexOrThrow("response_code"));
            entry.responseBody = cursor.getString(cursor.getColumnIndexOrThrow("response_body"));
            entry.updateTime = cursor.getLong(cursor.getColumnIndexOrThrow("update_time"));
            entry.responseHeaders = jsonToMap(cursor.getString(cursor.getColumnIndexOrThrow("response_headers")));
            return entry;
        } finally {
            // The cursor is closed on every path, so the caller must not use it afterwards.
            cursor.close();
        }
    }

    /**
     * Turns the stored header JSON back into a map. A null column gives an empty map.
     */
    private static Map<String, String> jsonToMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns any JSON value into text, so {"Age":60} gives "60".
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            // an unreadable header column counts as no headers
        }
        return map;
    }

    /**
     * Converts values to strings; a null map stays null rather than empty, and null values stay
     * null. For example {page: 2} becomes {page: "2"}.
     */
    private static Map<String, String> toStrings(Map<String, ?> values) {
        if (values == null) {
            return null;
        }
        Map<String, String> out = new HashMap<>();
        for (Map.Entry<String, ?> e : values.entrySet()) {
            out.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
        }
        return out;
    }

    /** Size in characters, as the memory cache counts it (at least 1). */
    public int getSize() {
        // Counts characters, not bytes. A 20-character url, a 100-character body and one header
        // "Age" to "60" give 20 + 100 + 3 + 2 = 125.
        int size = length(url) + length(responseBody);
        size += mapLength(params) + mapLength(headers) + mapLength(responseHeaders);
        // The minimum of 1 keeps an empty entry from weighing nothing in the cache.
        return Math.max(1, size);
    }

    private static int length(String s) {
        return s == null ? 0 : s.length();
    }

    private static int mapLength(Map<String, String> map) {
        int size = 0;
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                size += length(e.getKey()) + length(e.getValue());
            }
        }
        return size;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, ?> params) {
        // Stores a converted copy, so later changes to the caller's map do not show here.
        this.params = toStrings(params);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, ?> headers) {
        this.headers = toStrings(headers);
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(Map<String, String> responseHeaders) {
        // Keeps the caller's map itself, not a copy; null becomes an empty map to keep
        // responseHeaders non-null.
        this.responseHeaders = responseHeaders == null ? new HashMap<String, String>() : responseHeaders;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
