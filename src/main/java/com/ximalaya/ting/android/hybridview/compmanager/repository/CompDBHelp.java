/*
 * SQLite helper that stores components in a table named after the database, holding the id and the
 * raw object and config JSON. Alongside it sits a comps_records table with a per-id down value,
 * isCard flag and last-open timestamp. convert rebuilds a Component from a row, updateOpenTime
 * upserts the record for a component, and clearComponent purges stale entries from both tables.
 * Version 2 added the record table, and the 1→2 upgrade seeds it from existing components.
 */
package com.ximalaya.ting.android.hybridview.compmanager.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.compmanager.utils.CompUtils;
import com.ximalaya.ting.android.hybridview.component.Component;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class CompDBHelp extends SQLiteOpenHelper {

    public CompDBHelp(String dbName, Context context, int version) {
        // The file is dbName plus ".db", and the component table reuses dbName as its name.
        super(context, dbName + ".db", null, version);
        this.dbName = dbName;
        compTableName = dbName;
        recordTableName = "comps_records";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(compTableName);
        sb.append(" (");
        sb.append("id TEXT PRIMARY KEY NOT NULL, ");
        sb.append("objectJson TEXT NOT NULL, ");
        sb.append("configJson TEXT NOT NULL)");
        db.execSQL(sb.toString());
        createRecordTable(db);
    }

    public ContentValues getContentValues(Component component) {
        // Without object JSON there is nothing to write, so null is returned instead of values.
        if (component == null || TextUtils.isEmpty(component.getRawObjectJson())) {
            return null;
        }
        ContentValues result = new ContentValues();
        result.put("id", component.getID());
        result.put("objectJson", component.getRawObjectJson());
        result.put("configJson", component.getRawConfigJson());
        return result;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the 1→2 step does anything; any other version pair leaves the schema unchanged.
        if (oldVersion == 1 && newVersion == 2) {
            createRecordTable(db);
            String sql = "SELECT * FROM " + compTableName;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    Component component = convert(cursor);
                    // Each existing component is stamped with the current time, so with a positive
                    // aliveTime none becomes eligible for cleanup right after the upgrade.
                    updateOpenTime(db, component);
                }
            } catch (Exception e) {
                // A failure stops seeding partway, but the exception is not rethrown, so the
                // upgrade still completes.
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    public Component convert(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        Component result = null;
        int cols = cursor.getColumnCount();
        int rows = cursor.getCount();
        // Reads the current row by index, which assumes the column order id, objectJson,
        // configJson created in onCreate; the caller must already have moved the cursor. A JSON
        // parse error yields null.
        if (cols > 0 && rows > 0) {
            String objectJson = cursor.getString(1);
            String configJson = cursor.getString(2);
            try {
                result = CompUtils.parseToComponent(new JSONObject(objectJson), configJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void updateOpenTime(SQLiteDatabase db, Component component) {
        if (component == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id", component.getID());
        values.put("down", component.getDown());
        values.put("isCard", component.isCard());
        values.put("time", System.currentTimeMillis());
        // id is the primary key, so replace overwrites an existing record, making this an upsert
        // that refreshes time to the current wall-clock milliseconds.
        db.replaceOrThrow(recordTableName, null, values);
    }

    public boolean isRecordExist(SQLiteDatabase db, Component component) {
        if (component == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            // count(id) yields exactly one row, so the loop returns on its first pass.
            cursor = db.query(recordTableName, new String[] { "count(id)" }, "id=?", new String[] { component.getID() }, null, null, null);
            while (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                return count > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    public ArrayList<String> clearComponent(SQLiteDatabase db, long aliveTime) {
        long current = System.currentTimeMillis();
        ArrayList<String> valuesIds = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // Selects records whose down equals 3 and whose time is at least aliveTime before now.
            // For example, with aliveTime of 86400000 and now at 1000000000, that means time <=
            // 913600000.
            cursor = db.query(recordTableName, new String[] { "id" }, "down = ? and time <= ?", new String[] { "3", String.valueOf(current - aliveTime) }, null, null, null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                // Both tables are deleted by id while iterating. If an exception occurs, the
                // returned list holds only the ids already deleted.
                db.delete(recordTableName, "id=?", new String[] { id });
                db.delete(compTableName, "id=?", new String[] { id });
                valuesIds.add(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return valuesIds;
    }

    private void createRecordTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(recordTableName);
        sb.append(" (");
        sb.append("id TEXT PRIMARY KEY NOT NULL, ");
        sb.append("down INT(3) NOT NULL, ");
        sb.append("isCard INT(3) NOT NULL, ");
        sb.append("time INT(10) NOT NULL)");
        db.execSQL(sb.toString());
    }

    private String dbName;
    private String compTableName;
    private String recordTableName;

}
