/*
 * Maps DownloadBgmM objects to the four-column DOWNLOAD_BGM_M table for greenDAO, keyed by trackId
 * stored in _id. The Properties ordinals, createTable column order, cursor offsets and bind
 * indexes share one order, so the columns must stay aligned in all of them. The url and path
 * strings are nullable, while the key and downloadState are NOT NULL integers. Unlike the album
 * DAO, it keeps no session field and does not pass one to entities.
 */
package com.ximalaya.ting.kid.data.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.ting.kid.data.database.model.DownloadBgmM;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Data Access Object for DownloadBgmM
 */
public class DownloadBgmMDao extends AbstractDao<DownloadBgmM, Long> {

    public static final String TABLENAME = "DOWNLOAD_BGM_M";

    public DownloadBgmMDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Properties of entity DownloadBgmM.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * trackId is both the key and the _id column, so it doubles as the SQLite rowid.
         */
        public final static Property trackId = new Property(0, long.class, "trackId", true, "_id");
        public final static Property downloadUrl = new Property(1, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property savedFileToSdcardPath = new Property(2, String.class, "savedFileToSdcardPath", false, "SAVED_FILE_TO_SDCARD_PATH");
        public final static Property downloadState = new Property(3, int.class, "downloadState", false, "DOWNLOAD_STATE");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    @Override
    public DownloadBgmM readEntity(Cursor cursor, int offset) {
        // A NULL url or path cell becomes null; downloadState is read with getInt, so it never
        // comes back null.
        DownloadBgmM entity = new DownloadBgmM( //
                cursor.getLong(offset + 0), // trackId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // downloadUrl
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // savedFileToSdcardPath
                cursor.getInt(offset + 3) // downloadState
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadBgmM entity, int offset) {
        // Overwrites all four fields of an existing object in the same order as the constructor
        // above.
        entity.setTrackId(cursor.getLong(offset + 0));
        entity.setDownloadUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSavedFileToSdcardPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDownloadState(cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(DownloadBgmM entity, long rowId) {
        // The row id SQLite returns equals trackId, since _id is INTEGER PRIMARY KEY; a track
        // inserted with trackId 7 returns 7, which is written back.
        entity.setTrackId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DownloadBgmM entity) {
        // Returns null only for a null entity; the boxed primitive trackId itself cannot be null.
        if (entity != null) {
            return entity.getTrackId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadBgmM entity) {
        // With a primitive key every entity has a key, so its presence cannot be checked this way.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true leaves an existing table and its rows untouched instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_BGM_M\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: trackId
                "\"DOWNLOAD_URL\" TEXT," + // 1: downloadUrl
                "\"SAVED_FILE_TO_SDCARD_PATH\" TEXT," + // 2: savedFileToSdcardPath
                "\"DOWNLOAD_STATE\" INTEGER NOT NULL );"); // 3: downloadState
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_BGM_M\"";
        // Without ifExists the statement fails when the table is missing.
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadBgmM entity) {
        // Cleared bindings leave a null url or path as NULL instead of a value left from the
        // previous row.
        stmt.clearBindings();
        // Indexes start at 1: trackId 1, downloadUrl 2, savedFileToSdcardPath 3, downloadState 4.
        stmt.bindLong(1, entity.getTrackId());
 
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(2, downloadUrl);
        }
 
        String savedFileToSdcardPath = entity.getSavedFileToSdcardPath();
        if (savedFileToSdcardPath != null) {
            stmt.bindString(3, savedFileToSdcardPath);
        }
        stmt.bindLong(4, entity.getDownloadState());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadBgmM entity) {
        // Mirrors the DatabaseStatement overload for the raw Android statement; the two must stay
        // identical.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getTrackId());
 
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(2, downloadUrl);
        }
 
        String savedFileToSdcardPath = entity.getSavedFileToSdcardPath();
        if (savedFileToSdcardPath != null) {
            stmt.bindString(3, savedFileToSdcardPath);
        }
        stmt.bindLong(4, entity.getDownloadState());
    }


}
