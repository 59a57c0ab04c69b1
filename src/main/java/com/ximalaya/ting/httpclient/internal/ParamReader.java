package com.ximalaya.ting.httpclient.internal;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the name/value rows of the "param" table into a map and closes the cursor.
 */
public class ParamReader {

    public static Map<String, String> read(Cursor cursor) {
        Map<String, String> map = new HashMap<>();
        if (cursor == null) {
            return map;
        }
        try {
            int name = cursor.getColumnIndexOrThrow("name");
            int value = cursor.getColumnIndexOrThrow("value");
            while (cursor.moveToNext()) {
                map.put(cursor.getString(name), cursor.getString(value));
            }
        } finally {
            cursor.close();
        }
        return map;
    }
}
