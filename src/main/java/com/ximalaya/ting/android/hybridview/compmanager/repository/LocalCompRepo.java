/*
 * Stores components in an SQLite table named "comps" and puts the cache inherited from
 * CacheCompRepo in front of it. Reads check the cache first and go to the database only on a miss,
 * then write what they loaded back into the cache. Deletes clear cache entries only when the
 * database reports at least one deleted row. saveComp and updateUsedTime are synchronized on the
 * repository, and each *Safe method calls its throwing counterpart and turns any exception into
 * null or false.
 */
package com.ximalaya.ting.android.hybridview.compmanager.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ximalaya.ting.android.hybridview.component.Component;

import java.util.ArrayList;
import java.util.List;

public class LocalCompRepo extends CacheCompRepo {
    private CompDBHelp dbOpenHelper;
    /**
     * Used both as the database name given to CompDBHelp and as the table name in every query and
     * delete below.
     */
    private String compsDBName = "comps";

    public LocalCompRepo(Context context) {
        dbOpenHelper = new CompDBHelp(compsDBName, context, 2);
    }

    @Override
    public Component getComp(String compID) throws CompConvertException {
        Component component = getCache(compID);
        if (component == null) {
            Cursor cursor = null;
            try {
                SQLiteDatabase readableDatabase = dbOpenHelper.getReadableDatabase();
                // The id is bound as a parameter, while the table name is concatenated from the
                // field.
                cursor = readableDatabase.rawQuery("SELECT * FROM " + this.compsDBName + " WHERE id=?", new String[]{compID});
                cursor.moveToFirst();
                // convert reads the cursor's current row, so the moveToFirst above must run before
                // it.
                component = dbOpenHelper.convert(cursor);
                cache(component);
            } catch (Exception e1) {
                throw new CompConvertException(e1);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return component;
    }

    @Override
    public Component getCompSafe(String compID) {
        Component component = null;
        try {
            // A missing component and a failed lookup both come back as null, so callers cannot
            // tell them apart.
            component = this.getComp(compID);
        } catch (Exception e1) {
            //ignore
        }

        return component;
    }

    @Override
    public List<Component> getAllComps() throws CompConvertException {
        List<Component> cache = this.getAllCache();
        // An empty cached list counts as a miss, so an empty table is queried again on every call.
        if (cache == null || cache.isEmpty()) {
            cache = new ArrayList<Component>();
            Cursor cursor = null;
            try {
                SQLiteDatabase readableDatabase = dbOpenHelper.getReadableDatabase();
                cursor = readableDatabase.rawQuery("SELECT * FROM " + this.compsDBName, null);
                cursor.moveToFirst();
                Component component = null;
                // The do-while converts the current row before advancing, and rows that convert to
                // null are left out of the list.
                do {
                    component = dbOpenHelper.convert(cursor);
                    if (component != null) {
                        cache.add(component);
                    }
                } while (cursor.moveToNext());

                cache(cache);
            } catch (Exception e1) {
                throw new CompConvertException(e1);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }

        return cache;
    }

    @Override
    public boolean removeAllComps() {
        int result = dbOpenHelper.getReadableDatabase().delete(this.compsDBName, null, null);
        // Success means at least one row was deleted, so clearing an already empty table returns
        // false and leaves the cache alone.
        boolean success = result > 0;

        if (success) {
            removeAllCache();
        }

        return success;
    }

    @Override
    public boolean removeComp(String compID) {
        boolean success = dbOpenHelper.getReadableDatabase()
                .delete(this.compsDBName, "id=?", new String[]{compID}) > 0;
        if (success) {
            removeCache(compID);
        }
        return success;
    }

    @Override
    public boolean setComps(List<Component> components) {
        return false;
    }

    @Override
    public List<Component> getAllCompsSafe() {
        List<Component> result = null;

        try {
            result = this.getAllComps();
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Checks run before any database access: a null component or empty ContentValues returns false
     * without opening a transaction.
     */
    @Override
    public synchronized boolean saveComp(Component component) throws CompPersistenceException {
        if (component == null) {
            return false;
        }
        ContentValues values = dbOpenHelper.getContentValues(component);
        if (values == null || values.size() == 0) {
            return false;
        }
        long row;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = dbOpenHelper.getWritableDatabase();
            sqLiteDatabase.beginTransaction();
            // replaceOrThrow inserts the row, or replaces a row with a conflicting key, and
            // returns the new row id.
            row = sqLiteDatabase.replaceOrThrow(this.compsDBName, null, values);
            // The open-time update runs inside the same transaction as the replace, so both commit
            // or roll back together.
            if (!dbOpenHelper.isRecordExist(sqLiteDatabase, component)) {
                dbOpenHelper.updateOpenTime(sqLiteDatabase, component);
            }
            if (row == -1) {
                throw new CompPersistenceException();
            }
            // The cache is updated inside the transaction, before it is marked successful.
            cache(component);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            throw new CompPersistenceException(e);
        } finally {
            try {
                // endTransaction commits only if setTransactionSuccessful ran, otherwise it rolls
                // back, and a failure here is also wrapped in CompPersistenceException.
                if (sqLiteDatabase != null) sqLiteDatabase.endTransaction();
            } catch (Throwable t) {
                throw new CompPersistenceException(t);
            }
        }

        return true;
    }

    @Override
    public boolean saveCompSafe(Component component) {
        boolean result = false;

        try {
            result = saveComp(component);
        } catch (Exception e) {
            //ignore
        }

        return result;
    }

    /**
     * Writes the open time outside any transaction and prints and swallows every error, so callers
     * never see a failure.
     */
    public synchronized void updateUsedTime(Component component) {
        if (component == null) {
            return;
        }
        try {
            SQLiteDatabase sqLiteDatabase = dbOpenHelper.getWritableDatabase();
            dbOpenHelper.updateOpenTime(sqLiteDatabase, component);
        } catch (Exception e) {
            //ignore
            e.printStackTrace();
        }
    }
}
