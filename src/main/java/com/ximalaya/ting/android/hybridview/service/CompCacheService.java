/*
 * Stores component data in SQLite as byte arrays keyed by a key plus a component name, with a
 * last-access time T and an optional expiry E per row. getInstance opens comp_cache.db in the app
 * cache directory once. The constructor creates the table, deletes rows that have already expired,
 * and loads the row count into an in-memory counter that inserts, removals and trims then adjust.
 * Every operation brackets its work with retain and release, so close can refuse new work and wait
 * for running work. trim deletes the least recently touched rows, first down to a row count and
 * then down to a file size.
 */
package com.ximalaya.ting.android.hybridview.service;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.HybridEnv;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Cache for component data
 */
public class CompCacheService {
    private final static String TAG = "cache";
    /**
     * Row count kept in memory so count() needs no query; it is loaded once at construction and
     * after that is only as exact as each method's adjustment.
     */
    private AtomicInteger count;

    private SQLiteDatabase db;
    private AtomicInteger ops; // Counts operations in progress, so we can delay closing the file if it's being
    // used.
    private boolean drain; // Flag that the file is about to be closed, don't give anyone else a reference

    /**
     * Pooled compiled statements for the time lookup, the delete, the access-time update and the
     * full update; each keeps at most one idle SQLiteStatement.
     */
    private Statement queryTimeStat;
    private Statement deleteStat;
    private Statement touchStat;
    private Statement updateStat;
    /**
     * Holds one pending row between prepareForInsert and execute, which is why insert locks it for
     * the whole sequence.
     */
    private DatabaseUtils.InsertHelper insertHelper;

    private final String cacheName;
    /**
     * Column positions looked up once from insertHelper and used to bind insert values.
     */
    private int iKey, iTime, iVal, iComp, iExpire;
    private static CompCacheService instance;

    /**
     * Limits used by trim(): 800 rows and a database file of 20 * 1024 * 1024 = 20971520 bytes.
     */
    private final static int MAX_COUNT = 800;
    private final static long MAX_SIZE = 20 * 1024 * 1024;

    /**
     * With a null db no table or statements are set up and cacheName stays null.
     */
    private CompCacheService(SQLiteDatabase db, String cacheName){
        count = new AtomicInteger();
        this.db = db;
        ops = new AtomicInteger();
        if (db == null) {
            this.cacheName = null;
        } else {
            this.cacheName = cacheName;
            // Primary key (K, C) allows one row per key within a component; the same key can exist
            // under several components.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + cacheName + " (K TEXT, C TEXT,"
                    + "T INT8, E INT8,"
                    + "V BLOB, PRIMARY KEY (K, C));");
            // E of 0 or less means the row never expires; rows whose expiry has passed are deleted
            // before counting, so the loaded count excludes them.
            String where = " WHERE E>0 AND E<"+ System.currentTimeMillis();
            db.execSQL("DELETE FROM "+cacheName+ where);
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM "+cacheName, null);
            try {
                if (cursor.moveToFirst()) {
                    count.set(cursor.getInt(0));
                }
            } finally {
                cursor.close();
            }
            queryTimeStat = new Statement("SELECT T FROM "+cacheName+" WHERE K=? and C=?");
            deleteStat = new Statement("DELETE FROM "+cacheName+" WHERE K=? and C=?");
            touchStat = new Statement("UPDATE "+cacheName+" SET T=? WHERE K=? and C=?");
            updateStat = new Statement("UPDATE "+cacheName+" SET T=?,V=?,E=? WHERE K=? and C=?");
            insertHelper = new DatabaseUtils.InsertHelper(db, cacheName);
            iKey = insertHelper.getColumnIndex("K");
            iTime = insertHelper.getColumnIndex("T");
            iVal = insertHelper.getColumnIndex("V");
            iComp = insertHelper.getColumnIndex("C");
            iExpire = insertHelper.getColumnIndex("E");
        }
    }

    /**
     * Double-checked lazy creation. If opening the database throws, the error is logged, instance
     * stays null and the next call tries again, so callers must handle a null result.
     */
    public static CompCacheService getInstance() {
        if (instance == null) {
            synchronized (CompCacheService.class) {
                if (instance == null) {
                    try {
                        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(HybridEnv.getAppContext()
                                .getCacheDir(), "comp_cache.db"), null);
                        instance = new CompCacheService(db, "comp_cache");
                    } catch (Exception e) {
                        Log.e(TAG, "CompCacheService init failed,cannot open database!");
                    }
                }
            }
        }
        return instance;
    }

    // Don't allow operations once close has been called
    private SQLiteDatabase retain() {
        // drain is checked and ops incremented under the same lock that close uses to set drain,
        // so no operation can start after close begins waiting. Each non-null result must be
        // paired with exactly one release, or close spins forever.
        synchronized (ops) {
            if (drain) {
                return null;
            }
            ops.incrementAndGet();
            return db;
        }
    }

    private void release(SQLiteDatabase db) {
        synchronized (ops) {
            ops.decrementAndGet();
        }
    }

    /**
     * Returns the row's last-access time, or -1 when the cache is closed or no row matches;
     * simpleQueryForLong throws on an empty result, and the catch turns that into -1. put relies
     * on -1 to choose insert over update.
     */
    public long getTime(String key, String component) {
        SQLiteDatabase db = retain();
        if (db == null) {
            return -1;
        }
        SQLiteStatement st = null;
        try {
            st = queryTimeStat.create();
            st.bindString(1, key);
            st.bindString(2, component);
            return st.simpleQueryForLong();
        } catch (Exception e) {
            return -1;
        } finally {
            if (st != null) {
                queryTimeStat.dispose(st);
            }
            release(db);
        }
    }

    /**
     * Returns the stored bytes, or null when closed, missing, expired or on error. A hit stamps T
     * with the current time, which is what makes trimming least-recently-used.
     */
    public Object get(String key, String component) {
        SQLiteDatabase db = retain();
        if (db == null) {
            return null;
        }
        try {
            Cursor cursor = db.rawQuery("SELECT V, E FROM "+cacheName+" WHERE K=? and C=?",
                    new String[] { key, component });
            if (cursor.moveToFirst()) {
                byte[] b = cursor.getBlob(0);
                long expire = cursor.getLong(1);
                cursor.close();
                // For example, E=1000 read at time 2000 is expired; an expired row is only hidden
                // here, not deleted or uncounted.
                if (expire > 0 && expire < System.currentTimeMillis()) {
                    return null;
                }
                // The statement is taken from the pool and returned to it after the update.
                SQLiteStatement st = touchStat.create();
                try {
                    st.bindLong(1, System.currentTimeMillis());
                    st.bindString(2, key);
                    st.bindString(3, component);
                    st.executeInsert();
                } finally {
                    touchStat.dispose(st);
                }
                return b;
            } else {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            release(db);
        }
        return null;
    }

    public void remove(String key, String component) {
        SQLiteDatabase db = retain();
        if (db == null) {
            return;
        }
        SQLiteStatement st = null;
        try {
            st = deleteStat.create();
            st.bindString(1, key);
            st.bindString(2, component);
            long id = st.executeInsert();
            if (id > 0) {
                count.decrementAndGet();
            }
        } catch (Exception e) {
            Log.e("cache", e.getMessage());
        } finally {
            if (st != null) {
                deleteStat.dispose(st);
            }
            release(db);
        }
    }

    /**
     * Inserts a new row only; a duplicate (K, C) makes execute report a negative row id, so the
     * result is false and the count is unchanged.
     */
    public boolean insert(String key, String component, long expireTime, byte[] value, long time) {
        SQLiteDatabase db = retain();
        if (db == null) {
            return false;
        }
        synchronized (insertHelper) {
            try {
                insertHelper.prepareForInsert();
                insertHelper.bind(iKey, key);
                insertHelper.bind(iTime, time);
                insertHelper.bind(iVal, value);
                insertHelper.bind(iComp, component);
                insertHelper.bind(iExpire, expireTime);
                long rowId = insertHelper.execute();
                if (rowId < 0) {
                    return false;
                }
                count.incrementAndGet();
                return true;
            } catch (Exception e) {
                Log.e("cache", e.getMessage());
                return false;
            } finally {
                release(db);
            }
        }
    }

    /**
     * Inserts a row that never expires (expiry 0).
     */
    public boolean insert(String key, String component, byte[] value, long time) {
        return insert(key, component, 0, value, time);
    }

    public int count(){
        return count.get();
    }

    /**
     * Only byte arrays are stored; any other object returns false. A value whose expiry has
     * already passed deletes any existing row instead. Otherwise getTime decides between inserting
     * a new pair and updating T, V and E in place.
     */
    public boolean put(String key, String component, long expireTime, Object obj, long time) {
        if (obj instanceof byte[]) {
            byte[] value = (byte[]) obj;
            if (expireTime > 0 && expireTime < System.currentTimeMillis()){
                remove(key, component);
                return false;
            }
            if (getTime(key, component) < 0) {
                return insert(key, component, expireTime, value, time);
            }
            SQLiteDatabase db = retain();
            if (db == null) {
                return false;
            }
            SQLiteStatement st = null;
            try {
                st = updateStat.create();
                st.bindLong(1, time);
                st.bindBlob(2, value);
                st.bindLong(3, expireTime);
                st.bindString(4, key);
                st.bindString(5, component);
                long id = st.executeInsert();
                return id >= 0;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                return false;
            } finally {
                if (st != null) {
                    updateStat.dispose(st);
                }
                release(db);
            }
        }
        return false;
    }

    /**
     * Stores a value that never expires.
     */
    public boolean put(String key, String component, Object value, long time) {
        return put(key, component, 0, value, time);
    }

    /**
     * Sets the access time to the given value, which moves the row's place in trim order.
     */
    public boolean touch(String key, String component,long time){
        SQLiteDatabase db = retain();
        if (db == null) {
            return false;
        }
        SQLiteStatement st = null;
        try {
            st = touchStat.create();
            st.bindLong(1, time);
            st.bindString(2, key);
            st.bindString(3, component);
            long id = st.executeInsert();
            return id > 0;
        }catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        } finally {
            if (st != null) {
                touchStat.dispose(st);
            }
            release(db);
        }
    }

    /**
     * Sets drain so retain refuses new work, then yields until every running operation has
     * released. Only after that are the statements and the database closed. Afterwards every
     * method gets null from retain and returns its empty result.
     */
    public synchronized void close() {
        synchronized (ops) {
            drain = true;
        }
        while (ops.get() > 0) {
            Thread.yield();
        }
        if (db != null) {
            try {
                insertHelper.close();
                queryTimeStat.close();
                deleteStat.close();
                touchStat.close();
                updateStat.close();
                db.close();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            db = null;
        }
    }

    /**
     * Keeps roughly the maxCount most recently touched rows. With c rows it reads T at offset
     * d=c-maxCount in ascending T order and deletes rows older than that. For example, 10 rows
     * with T=1..10 and maxCount 6 give d=4; offset 4 holds T=5, and the four rows with T<5 are
     * deleted. Rows tied with the cutoff time are kept, so more than maxCount rows can remain.
     */
    public synchronized int trimToCount(final int maxCount) {
        SQLiteDatabase db = retain();
        if (db == null) {
            return 0;
        }
        int c = count();
        int d = c - maxCount;
        if (d <= 0) {
            release(db);
            return 0;
        }
        try {
            Cursor cursor = db.rawQuery("SELECT T FROM "+cacheName+" ORDER BY T ASC LIMIT 1 OFFSET " + d, null);
            if (cursor.moveToFirst()) {
                long time = cursor.getLong(0);
                cursor.close();
                return trimToTime(time);
            } else {
                cursor.close();
                return 0;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return 0;
        } finally {
            release(db);
        }
    }

    /**
     * Deletes every row last touched before the given time and subtracts the number deleted from
     * the count.
     */
    public synchronized int trimToTime(final long time) {
        SQLiteDatabase db = retain();
        if (db == null) {
            return 0;
        }
        try {
            int num = db.delete(cacheName, "T < " + time, null);
            if (num > 0) {
                count.addAndGet(-num);
            }
            return num;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            release(db);
        }
        return 0;
    }

    /**
     * Halves the target row count until size() is within maxSize. For example, 800 rows over the
     * limit are trimmed to 400, then 200, and so on, and the table is cleared once one row is
     * left. A maxSize of 0 or less does nothing.
     */
    public synchronized void trimToSize(final long maxSize){
        if(maxSize > 0){
            SQLiteDatabase db = retain();
            if (db == null) {
                return;
            }
            int c = count();
            while(c > 0){
                long size = size();
                if(size <= maxSize){
                    break;
                }
                if(c == 1){
                    clear();
                    break;
                }
                // c halves its own previous value rather than re-reading count(), so tied rows
                // kept by trimToCount don't stop the halving.
                c = c/2;
                trimToCount(c);
            }
            release(db);
        }
    }

    /**
     * The count limit runs first, so the size loop starts from whatever trimToCount left.
     */
    public synchronized void trim() {
        trimToCount(MAX_COUNT);
        trimToSize(MAX_SIZE);
    }

    public synchronized void trim(int maxCount, int maxSize) {
        trimToCount(maxCount);
        trimToSize(maxSize);
    }

    /**
     * Reports the length of the database file in bytes, not the sum of stored values. It returns 0
     * when the cache is closed, when the count is 0, or when the path is not a regular file.
     */
    public long size() {
        SQLiteDatabase db = retain();
        if (db == null) {
            return 0;
        }
        if (count() == 0) {
            release(db);
            return 0;
        }
        File f = new File(db.getPath());
        if (!f.isFile()) {
            release(db);
            return 0;
        }
        long ret = f.length();
        release(db);
        return ret;
    }

    /**
     * Deletes every row in the table and sets the count to 0.
     */
    public void clear() {
        SQLiteDatabase db = retain();
        if (db != null) {
            try {
                db.delete(cacheName, null, null);
                count.set(0);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            } finally {
                release(db);
            }
        }
    }

    /**
     * Deletes every row of one component and subtracts the number deleted from the count.
     */
    public void clear(String component) {
        SQLiteDatabase db = retain();
        if (db != null) {
            try {
                int num = db.delete(cacheName, "C=?", new String[] { component });
                count.addAndGet(-num);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            } finally {
                release(db);
            }
        }
    }

    /**
     * Single-slot pool for one SQL string. create hands out the idle statement if there is one and
     * otherwise compiles a new one. dispose keeps a returned statement if the slot is empty and
     * otherwise closes it. Concurrent callers therefore each get their own statement, and at most
     * one is kept.
     */
    private class Statement {
        private SQLiteStatement stmt;
        private final String sql;

        public Statement(String sql) {
            this.sql = sql;
        }

        public SQLiteStatement create() {
            synchronized (this) {
                if (stmt != null) {
                    SQLiteStatement st = stmt;
                    stmt = null;
                    return st;
                }
            }
            // Compiling happens outside the lock, against the enclosing service's current db.
            return db.compileStatement(sql);
        }

        public void dispose(SQLiteStatement st) {
            synchronized (this) {
                if (stmt == null) {
                    stmt = st;
                    return;
                }
            }
            st.close();
        }

        /**
         * Closes only the idle statement held in the slot.
         */
        public void close() {
            synchronized (this) {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            }
        }
    }

}
