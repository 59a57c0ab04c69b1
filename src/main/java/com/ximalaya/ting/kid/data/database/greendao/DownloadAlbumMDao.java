/*
 * Maps DownloadAlbumM objects to rows of the DOWNLOAD_ALBUM_M table for greenDAO, with albumId as
 * the key stored in _id. The Properties ordinals, the createTable column order, the cursor offsets
 * in readEntity and the bind indexes in bindValues all follow one eight-column order, so a new
 * field must go at the same position in each. The three text columns are nullable and the numeric
 * columns are NOT NULL. The session given to the constructor is passed on to each attached entity.
 */
package com.ximalaya.ting.kid.data.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.ting.kid.data.database.model.DownloadAlbumM;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Data Access Object for DownloadAlbumM
 */
public class DownloadAlbumMDao extends AbstractDao<DownloadAlbumM, Long> {

    public static final String TABLENAME = "DOWNLOAD_ALBUM_M";

    /**
     * Kept so attachEntity can hand this session to each entity.
     */
    private AppDaoSession daoSession;

    public DownloadAlbumMDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Properties of entity DownloadAlbumM.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the key mapped to _id, which SQLite treats as the rowid alias because it is
         * declared INTEGER PRIMARY KEY.
         */
        public final static Property albumId = new Property(0, long.class, "albumId", true, "_id");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property coverImageUrl = new Property(2, String.class, "coverImageUrl", false, "COVER_IMAGE_URL");
        public final static Property type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property uid = new Property(4, long.class, "uid", false, "UID");
        public final static Property briefIntro = new Property(5, String.class, "briefIntro", false, "BRIEF_INTRO");
        public final static Property downloadTime = new Property(6, long.class, "downloadTime", false, "DOWNLOAD_TIME");
        public final static Property labelType = new Property(7, int.class, "labelType", false, "LABEL_TYPE");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** @inheritdoc */
    @Override
    protected final void attachEntity(DownloadAlbumM entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the entity's columns, so it sits at the offset itself.
        return cursor.getLong(offset + 0);
    }

    @Override
    public DownloadAlbumM readEntity(Cursor cursor, int offset) {
        // Offset is where this entity's columns start in the cursor row; text columns become null
        // for a NULL cell, while numeric columns go through getInt or getLong and never yield
        // null.
        DownloadAlbumM entity = new DownloadAlbumM( //
                cursor.getLong(offset + 0), // albumId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // coverImageUrl
                cursor.getInt(offset + 3), // type
                cursor.getLong(offset + 4), // uid
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // briefIntro
                cursor.getLong(offset + 6), // downloadTime
                cursor.getInt(offset + 7) // labelType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadAlbumM entity, int offset) {
        // Fills an existing object in the same column order as the constructor above, overwriting
        // every field.
        entity.setAlbumId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCoverImageUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setUid(cursor.getLong(offset + 4));
        entity.setBriefIntro(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDownloadTime(cursor.getLong(offset + 6));
        entity.setLabelType(cursor.getInt(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(DownloadAlbumM entity, long rowId) {
        // Because _id is the rowid, the row id SQLite returns is the albumId itself; inserting an
        // album with albumId 42 gives row id 42, which is written back here.
        entity.setAlbumId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DownloadAlbumM entity) {
        // Only a null entity has no key; otherwise the primitive albumId is boxed and is never
        // null.
        if (entity != null) {
            return entity.getAlbumId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadAlbumM entity) {
        // A primitive long key is always present, so the key cannot tell a new entity from a
        // stored one.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing for an existing table, so its rows
        // survive; with false it fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_ALBUM_M\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: albumId
                "\"NAME\" TEXT," + // 1: name
                "\"COVER_IMAGE_URL\" TEXT," + // 2: coverImageUrl
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"UID\" INTEGER NOT NULL ," + // 4: uid
                "\"BRIEF_INTRO\" TEXT," + // 5: briefIntro
                "\"DOWNLOAD_TIME\" INTEGER NOT NULL ," + // 6: downloadTime
                "\"LABEL_TYPE\" INTEGER NOT NULL );"); // 7: labelType
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_ALBUM_M\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadAlbumM entity) {
        // Clearing first matters because a statement is reused: a null text field is simply not
        // bound, so it must stay NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        // Bind indexes are one-based, one above each property ordinal, from albumId at 1 to
        // labelType at 8.
        stmt.bindLong(1, entity.getAlbumId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String coverImageUrl = entity.getCoverImageUrl();
        if (coverImageUrl != null) {
            stmt.bindString(3, coverImageUrl);
        }
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getUid());
 
        String briefIntro = entity.getBriefIntro();
        if (briefIntro != null) {
            stmt.bindString(6, briefIntro);
        }
        stmt.bindLong(7, entity.getDownloadTime());
        stmt.bindLong(8, entity.getLabelType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadAlbumM entity) {
        // Same binding as the DatabaseStatement overload above, for the raw Android statement;
        // both must change together.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAlbumId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String coverImageUrl = entity.getCoverImageUrl();
        if (coverImageUrl != null) {
            stmt.bindString(3, coverImageUrl);
        }
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getUid());
 
        String briefIntro = entity.getBriefIntro();
        if (briefIntro != null) {
            stmt.bindString(6, briefIntro);
        }
        stmt.bindLong(7, entity.getDownloadTime());
        stmt.bindLong(8, entity.getLabelType());
    }

}
