/*
 * Carries each listed greenDAO table's rows across a schema change in three passes over the DAO
 * classes. The first pass renames every existing table to its _TEMP name. The second creates all
 * the new tables from their DAOs. The third copies the columns that the old and new tables share
 * out of each _TEMP table, then drops it. All renames finish before any create, so no new table
 * meets an old one of the same name. A table that did not exist before is simply created empty.
 */
package com.ximalaya.ting.kid.data.database;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Carries the rows of the given DAOs' tables over a schema change: each table is copied aside,
 * recreated from its DAO, and refilled with the columns both versions share.
 */
public final class MigrationHelper {

    private static final MigrationHelper INSTANCE = new MigrationHelper();

    private MigrationHelper() {
    }

    public static MigrationHelper getInstance() {
        return INSTANCE;
    }

    @SafeVarargs
    public final void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(db, daoClass);
            if (tableExists(db, config.tablename)) {
                // A _TEMP table left behind by a run that stopped midway would make the rename
                // fail, so it is dropped first.
                db.execSQL("DROP TABLE IF EXISTS \"" + temp(config) + "\"");
                db.execSQL("ALTER TABLE \"" + config.tablename + "\" RENAME TO \"" + temp(config) + "\"");
            }
        }
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            // false is the ifNotExists argument of greenDAO's generated createTable, so an old
            // table still in place would make this throw; the first pass has already moved them
            // all aside.
            invoke(daoClass, "createTable", db, false);
        }
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(db, daoClass);
            if (!tableExists(db, temp(config))) {
                continue;
            }
            // For example, old columns ID, NAME, AGE and new columns ID, NAME, SCORE share "ID"
            // and "NAME", so only those two are copied and SCORE takes its column default.
            List<String> oldColumns = columns(db, temp(config));
            List<String> shared = new ArrayList<>();
            for (String column : config.allColumns) {
                if (oldColumns.contains(column)) {
                    shared.add("\"" + column + "\"");
                }
            }
            // With no shared column the insert is skipped, and the old rows go away with the _TEMP
            // table.
            if (!shared.isEmpty()) {
                String names = String.join(",", shared);
                db.execSQL("INSERT INTO \"" + config.tablename + "\" (" + names + ") SELECT " + names
                        + " FROM \"" + temp(config) + "\"");
            }
            db.execSQL("DROP TABLE \"" + temp(config) + "\"");
        }
    }

    private static String temp(DaoConfig config) {
        return config.tablename + "_TEMP";
    }

    private static boolean tableExists(Database db, String table) {
        try (Cursor cursor = db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table})) {
            return cursor.moveToFirst();
        }
    }

    private static List<String> columns(Database db, String table) {
        // LIMIT 0 reads no rows, but the cursor still reports the table's column names.
        try (Cursor cursor = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null)) {
            return Arrays.asList(cursor.getColumnNames());
        }
    }

    private static void invoke(Class<? extends AbstractDao<?, ?>> daoClass, String method, Database db, boolean flag) {
        try {
            // createTable is static on generated DAOs, so the target is null. Reflection failures,
            // and exceptions thrown inside createTable, become an IllegalStateException that
            // carries the cause.
            daoClass.getMethod(method, Database.class, boolean.class).invoke(null, db, flag);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }
}
