/*
 * Stores cached HTTP responses through the provider's request, param and header tables, with one
 * request row per URL. queryEntry reads the request row and then attaches its params and headers
 * by request_id. saveEntry updates or inserts that row, replaces its child rows and then trims the
 * database. touchEntry refreshes update_time, which is the order trimToSize evicts in. The static
 * URIs in Provider are set by Provider.initUris, so that must run before any call here.
 */
package com.ximalaya.ting.httpclient.internal;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ximalaya.ting.httpclient.internal.CacheEntry;
import com.ximalaya.ting.httpclient.internal.HeaderReader;
import com.ximalaya.ting.httpclient.internal.ParamReader;

import java.io.File;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

public class CacheStore {

    private ContentResolver resolver;
    private File dbFile;
    private int maxSize;
    /**
     * queryEntry holds the shared read lock and saveEntry the exclusive write lock; touchEntry and
     * trimToSize take no lock of their own.
     */
    private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
    private ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();

    public CacheStore(Context context, int maxSize) {
        this.resolver = context.getContentResolver();
        // Uses the same database name as Provider's open helper, so the file's length in bytes is
        // what trimToSize compares against maxSize.
        this.dbFile = context.getDatabasePath("http_client_cache");
        this.maxSize = maxSize;
    }

    public CacheEntry queryEntry(String url) {
        readLock.lock();
        try {
            // A null entry means no row for this URL, and the lookup stops before the child tables
            // are queried.
            CacheEntry entry = CacheEntry.fromCursor(resolver.query(Provider.requestUri, null, "url = ? ", new String[]{url}, null));
            if (entry == null) {
                return null;
            }

            // Params and headers are linked to the request only through its id, so both child
            // queries use the same request_id.
            entry.setParams(ParamReader.read(resolver.query(Provider.paramUri, null, "request_id = ? ", new String[]{String.valueOf(entry.getId())}, null)));
            entry.setHeaders(HeaderReader.read(resolver.query(Provider.headerUri, null, "request_id = ? ", new String[]{String.valueOf(entry.getId())}, null)));

            return entry;
        } finally {
            readLock.unlock();
        }
    }

    public void saveEntry(CacheEntry entry) {
        writeLock.lock();
        try {
            ContentValues values = new ContentValues();
            values.put("url", entry.getUrl());
            values.put("response_code", entry.getResponseCode());
            values.put("response_body", entry.getResponseBody());
            values.put("update_time", entry.getUpdateTime());
            values.put("response_headers", new JSONObject(entry.getResponseHeaders()).toString());

            long requestId;
            // If the URL already has a row, its id is reused; its old params and headers are
            // deleted before the update, so the new set replaces them rather than being added to
            // them.
            Cursor cursor = resolver.query(Provider.requestUri, null, "url = ? ", new String[]{entry.getUrl()}, null);
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                requestId = id;
                resolver.delete(Provider.paramUri, "request_id = ?", new String[]{String.valueOf(id)});
                resolver.delete(Provider.headerUri, "request_id = ?", new String[]{String.valueOf(id)});
                resolver.update(Provider.requestUri, values, "id = ?", new String[]{String.valueOf(id)});
            } else {
                Uri uri = resolver.insert(Provider.requestUri, values);
                // Provider.insert appends the new row id to the URI, and it is parsed back here so
                // the child rows can point to it.
                requestId = ContentUris.parseId(uri);
            }
            cursor.close();

            // A null params or headers map writes no child rows, and neither does an empty one.
            Map<String, String> params = entry.getParams();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    ContentValues paramValues = new ContentValues();
                    paramValues.put("request_id", requestId);
                    paramValues.put("name", param.getKey());
                    paramValues.put("value", param.getValue());
                    resolver.insert(Provider.paramUri, paramValues);
                }
            }

            Map<String, String> headers = entry.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    ContentValues headerValues = new ContentValues();
                    headerValues.put("request_id", requestId);
                    headerValues.put("name", header.getKey());
                    headerValues.put("value", header.getValue());
                    resolver.insert(Provider.headerUri, headerValues);
                }
            }

            // Runs while the write lock is still held, so trimming after a save cannot interleave
            // with another save or query.
            trimToSize();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Only update_time changes, which moves this request to the end of the eviction order used by
     * trimToSize.
     */
    public void touchEntry(int id) {
        ContentValues values = new ContentValues();
        values.put("update_time", System.currentTimeMillis());
        resolver.update(Provider.requestUri, values, "id = ?", new String[]{String.valueOf(id)});
    }

    // Evicts the least recently updated request when the database file exceeds maxSize;
    // deleted rows do not shrink the file, so at most one request is evicted per call
    public void trimToSize() {
        while (this.dbFile.length() > maxSize) {
            // Sorting by update_time ascending puts the least recently updated request first.
            Cursor cursor = resolver.query(Provider.requestUri, null, null, null, "update_time");
            // A count of one or less deletes nothing, so the last remaining request survives even
            // when the file is still over maxSize.
            if (cursor.getCount() > 1 && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                cursor.close();
                // The request row is deleted first and then its params and headers by the same id,
                // since nothing in the schema removes them automatically.
                resolver.delete(Provider.requestUri, "id = ?", new String[]{String.valueOf(id)});
                resolver.delete(Provider.paramUri, "request_id = ?", new String[]{String.valueOf(id)});
                resolver.delete(Provider.headerUri, "request_id = ?", new String[]{String.valueOf(id)});
                break;
            } else {
                // nothing left to evict
                cursor.close();
                break;
            }
        }
    }
}
