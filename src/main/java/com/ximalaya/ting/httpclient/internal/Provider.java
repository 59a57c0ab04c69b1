/*
 * Serves the request, param and header tables of the "http_client_cache" SQLite database through a
 * content provider, for the URIs that CacheStore uses. initUris builds those static URIs and
 * registers them with the matcher, so it must run before any query. Each operation maps its URI to
 * a table name through tableFor and passes its arguments unchanged to the single writable database
 * opened in onCreate.
 */
package com.ximalaya.ting.httpclient.internal;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.ximalaya.ting.httpclient.internal.CacheEntry;

public class Provider extends ContentProvider {

    static Uri requestUri;
    static Uri paramUri;
    static Uri headerUri;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * The authority is the package name plus ".com.ximalaya.ting.httpclient", e.g. package "a.b"
     * gives "a.b.com.ximalaya.ting.httpclient", and it has to match the authority the provider is
     * registered under.
     */
    public static void initUris(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        String authority = packageName + ".com.ximalaya.ting.httpclient";
        requestUri = Uri.parse("content://" + authority + "/request");
        paramUri = Uri.parse("content://" + authority + "/param");
        headerUri = Uri.parse("content://" + authority + "/header");

        // The codes 0, 1 and 2 given here are the ones tableFor switches on.
        uriMatcher.addURI(authority, "request", 0);
        uriMatcher.addURI(authority, "param", 1);
        uriMatcher.addURI(authority, "header", 2);
    }

    /**
     * Any URI the matcher does not know yields null, and the CRUD methods pass that to the
     * database unchanged.
     */
    private String tableFor(Uri uri) {
        int code = uriMatcher.match(uri);
        switch (code) {
            case 0:
                return "request";
            case 1:
                return "param";
            case 2:
                return "header";
            default:
                return null;
        }
    }

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        SQLiteOpenHelper openHelper = new InnerSQLiteOpenHelper(getContext());
        // The database is opened once and kept for the provider's lifetime; every operation shares
        // it.
        database = openHelper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tableName = tableFor(uri);
        Cursor cursor = database.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = tableFor(uri);
        // SQLiteDatabase.insert returns -1 on failure, and that -1 is appended to the URI that
        // CacheStore parses as the new request id.
        long id = database.insert(tableName, null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = tableFor(uri);
        return database.delete(tableName, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = tableFor(uri);
        return database.update(tableName, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    static class InnerSQLiteOpenHelper extends SQLiteOpenHelper {

        public InnerSQLiteOpenHelper(Context context) {
            // The version stays at 1 and onUpgrade does nothing, so raising the version would
            // leave the existing schema untouched.
            super(context, "http_client_cache", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The param and header tables have the same shape, and request_id points to the
            // request row's id; there is no foreign key, which is why CacheStore deletes child
            // rows itself.
            db.execSQL(CacheEntry.createTableSql);
            String paramSql = "CREATE TABLE param (id INTEGER PRIMARY KEY, request_id INTEGER, name TEXT, value TEXT)";
            db.execSQL(paramSql);
            String headerSql = "CREATE TABLE header (id INTEGER PRIMARY KEY, request_id INTEGER, name TEXT, value TEXT)";
            db.execSQL(headerSql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
