/*
 * Reads name/value parameter rows by delegating to HeaderReader.read, which also closes the cursor
 * and answers an empty map for null.
 */
package com.ximalaya.ting.httpclient.internal;

import android.database.Cursor;

import java.util.Map;

/**
 * Reads the name/value rows of the "param" table into a map and closes the cursor; the rows have the header table's
 * shape, so HeaderReader reads them.
 */
public class ParamReader {

    public static Map<String, String> read(Cursor cursor) {
        return HeaderReader.read(cursor);
    }
}
