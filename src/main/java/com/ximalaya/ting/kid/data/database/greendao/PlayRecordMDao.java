/*
 * Maps PlayRecordM objects to and from rows of PLAY_RECORD_M, one row per record. Properties,
 * createTable, both bindValues overloads and both readEntity methods describe the same 21 columns
 * in the same order. Property ordinal n is read from cursor position offset + n and bound at
 * statement index n + 1, so a column change must be made consistently in all of them. The row key
 * is the nullable recordId: SQLite assigns it on insert when it is absent, and
 * updateKeyAfterInsert writes it back onto the entity.
 */
package com.ximalaya.ting.kid.data.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.ting.kid.data.database.model.PlayRecordM;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PLAY_RECORD_M".
*/
public class PlayRecordMDao extends AbstractDao<PlayRecordM, Long> {

    /**
     * createTable and dropTable hard-code the same quoted name, so renaming the table means
     * changing all three.
     */
    public static final String TABLENAME = "PLAY_RECORD_M";

    /**
     * Properties of entity PlayRecordM.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal, the first argument, is the column position; RecordId is the only
         * primary-key property (true) and maps to the "_id" column. For example, TrackId has
         * ordinal 10, is read at offset + 10, and is bound at index 11.
         */
        public final static Property RecordId = new Property(0, Long.class, "recordId", true, "_id");
        public final static Property BreakSecond = new Property(1, int.class, "breakSecond", false, "BREAK_SECOND");
        public final static Property CoverPath = new Property(2, String.class, "coverPath", false, "COVER_PATH");
        public final static Property EndedAt = new Property(3, long.class, "endedAt", false, "ENDED_AT");
        public final static Property AlbumId = new Property(4, long.class, "albumId", false, "ALBUM_ID");
        public final static Property Length = new Property(5, long.class, "length", false, "LENGTH");
        public final static Property ShortIntro = new Property(6, String.class, "shortIntro", false, "SHORT_INTRO");
        public final static Property StartedAt = new Property(7, long.class, "startedAt", false, "STARTED_AT");
        public final static Property Title = new Property(8, String.class, "title", false, "TITLE");
        public final static Property TrackTitle = new Property(9, String.class, "trackTitle", false, "TRACK_TITLE");
        public final static Property TrackId = new Property(10, long.class, "trackId", false, "TRACK_ID");
        public final static Property OccurTime = new Property(11, long.class, "occurTime", false, "OCCUR_TIME");
        public final static Property TrackIndex = new Property(12, int.class, "trackIndex", false, "TRACK_INDEX");
        /**
         * Stored as an INTEGER column holding 1 or 0, because SQLite has no boolean type.
         */
        public final static Property IsPaid = new Property(13, boolean.class, "isPaid", false, "IS_PAID");
        public final static Property Status = new Property(14, int.class, "status", false, "STATUS");
        public final static Property TrackRecordId = new Property(15, long.class, "trackRecordId", false, "TRACK_RECORD_ID");
        public final static Property VipType = new Property(16, int.class, "vipType", false, "VIP_TYPE");
        public final static Property AlbumType = new Property(17, int.class, "albumType", false, "ALBUM_TYPE");
        public final static Property IsZh = new Property(18, int.class, "isZh", false, "IS_ZH");
        public final static Property SyncState = new Property(19, int.class, "syncState", false, "SYNC_STATE");
        public final static Property LabelType = new Property(20, int.class, "labelType", false, "LABEL_TYPE");
    }


    public PlayRecordMDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS "PLAY_RECORD_M"
        // (...), so running it on an existing table does nothing instead of failing. Only the four
        // String columns are nullable; every primitive field maps to a NOT NULL column.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PLAY_RECORD_M\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: recordId
                "\"BREAK_SECOND\" INTEGER NOT NULL ," + // 1: breakSecond
                "\"COVER_PATH\" TEXT," + // 2: coverPath
                "\"ENDED_AT\" INTEGER NOT NULL ," + // 3: endedAt
                "\"ALBUM_ID\" INTEGER NOT NULL ," + // 4: albumId
                "\"LENGTH\" INTEGER NOT NULL ," + // 5: length
                "\"SHORT_INTRO\" TEXT," + // 6: shortIntro
                "\"STARTED_AT\" INTEGER NOT NULL ," + // 7: startedAt
                "\"TITLE\" TEXT," + // 8: title
                "\"TRACK_TITLE\" TEXT," + // 9: trackTitle
                "\"TRACK_ID\" INTEGER NOT NULL ," + // 10: trackId
                "\"OCCUR_TIME\" INTEGER NOT NULL ," + // 11: occurTime
                "\"TRACK_INDEX\" INTEGER NOT NULL ," + // 12: trackIndex
                "\"IS_PAID\" INTEGER NOT NULL ," + // 13: isPaid
                "\"STATUS\" INTEGER NOT NULL ," + // 14: status
                "\"TRACK_RECORD_ID\" INTEGER NOT NULL ," + // 15: trackRecordId
                "\"VIP_TYPE\" INTEGER NOT NULL ," + // 16: vipType
                "\"ALBUM_TYPE\" INTEGER NOT NULL ," + // 17: albumType
                "\"IS_ZH\" INTEGER NOT NULL ," + // 18: isZh
                "\"SYNC_STATE\" INTEGER NOT NULL ," + // 19: syncState
                "\"LABEL_TYPE\" INTEGER NOT NULL );"); // 20: labelType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAY_RECORD_M\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlayRecordM entity) {
        // Null fields are skipped rather than bound, so clearing first is what leaves their slots
        // NULL; without it, a reused statement would keep the previous entity's value in those
        // slots.
        stmt.clearBindings();
 
        Long recordId = entity.getRecordId();
        // A null recordId leaves parameter 1 NULL, so on insert the AUTOINCREMENT key gets a new
        // row id.
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }
        // Primitive fields are always bound because their columns are NOT NULL.
        stmt.bindLong(2, entity.getBreakSecond());
 
        String coverPath = entity.getCoverPath();
        if (coverPath != null) {
            stmt.bindString(3, coverPath);
        }
        stmt.bindLong(4, entity.getEndedAt());
        stmt.bindLong(5, entity.getAlbumId());
        stmt.bindLong(6, entity.getLength());
 
        String shortIntro = entity.getShortIntro();
        if (shortIntro != null) {
            stmt.bindString(7, shortIntro);
        }
        stmt.bindLong(8, entity.getStartedAt());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(9, title);
        }
 
        String trackTitle = entity.getTrackTitle();
        if (trackTitle != null) {
            stmt.bindString(10, trackTitle);
        }
        stmt.bindLong(11, entity.getTrackId());
        stmt.bindLong(12, entity.getOccurTime());
        stmt.bindLong(13, entity.getTrackIndex());
        // Booleans are stored as 1L for true and 0L for false.
        stmt.bindLong(14, entity.getIsPaid() ? 1L: 0L);
        stmt.bindLong(15, entity.getStatus());
        stmt.bindLong(16, entity.getTrackRecordId());
        stmt.bindLong(17, entity.getVipType());
        stmt.bindLong(18, entity.getAlbumType());
        stmt.bindLong(19, entity.getIsZh());
        stmt.bindLong(20, entity.getSyncState());
        stmt.bindLong(21, entity.getLabelType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayRecordM entity) {
        // The same binding as the DatabaseStatement overload, for the platform SQLiteStatement;
        // the indexes and null handling must stay identical in both.
        stmt.clearBindings();
 
        Long recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }
        stmt.bindLong(2, entity.getBreakSecond());
 
        String coverPath = entity.getCoverPath();
        if (coverPath != null) {
            stmt.bindString(3, coverPath);
        }
        stmt.bindLong(4, entity.getEndedAt());
        stmt.bindLong(5, entity.getAlbumId());
        stmt.bindLong(6, entity.getLength());
 
        String shortIntro = entity.getShortIntro();
        if (shortIntro != null) {
            stmt.bindString(7, shortIntro);
        }
        stmt.bindLong(8, entity.getStartedAt());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(9, title);
        }
 
        String trackTitle = entity.getTrackTitle();
        if (trackTitle != null) {
            stmt.bindString(10, trackTitle);
        }
        stmt.bindLong(11, entity.getTrackId());
        stmt.bindLong(12, entity.getOccurTime());
        stmt.bindLong(13, entity.getTrackIndex());
        stmt.bindLong(14, entity.getIsPaid() ? 1L: 0L);
        stmt.bindLong(15, entity.getStatus());
        stmt.bindLong(16, entity.getTrackRecordId());
        stmt.bindLong(17, entity.getVipType());
        stmt.bindLong(18, entity.getAlbumType());
        stmt.bindLong(19, entity.getIsZh());
        stmt.bindLong(20, entity.getSyncState());
        stmt.bindLong(21, entity.getLabelType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, for example 0 for a plain
        // query on this table. The key is read from the first of those columns and comes back null
        // if the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PlayRecordM readEntity(Cursor cursor, int offset) {
        // Builds a new entity using the constructor's positional arguments in ordinal order; only
        // the four text columns and the key are checked for NULL.
        PlayRecordM entity = new PlayRecordM( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // recordId
            cursor.getInt(offset + 1), // breakSecond
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // coverPath
            cursor.getLong(offset + 3), // endedAt
            cursor.getLong(offset + 4), // albumId
            cursor.getLong(offset + 5), // length
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // shortIntro
            cursor.getLong(offset + 7), // startedAt
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // title
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // trackTitle
            cursor.getLong(offset + 10), // trackId
            cursor.getLong(offset + 11), // occurTime
            cursor.getInt(offset + 12), // trackIndex
            cursor.getShort(offset + 13) != 0, // isPaid
            cursor.getInt(offset + 14), // status
            cursor.getLong(offset + 15), // trackRecordId
            cursor.getInt(offset + 16), // vipType
            cursor.getInt(offset + 17), // albumType
            cursor.getInt(offset + 18), // isZh
            cursor.getInt(offset + 19), // syncState
            cursor.getInt(offset + 20) // labelType
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PlayRecordM entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same positions as the
        // constructor form.
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBreakSecond(cursor.getInt(offset + 1));
        entity.setCoverPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEndedAt(cursor.getLong(offset + 3));
        entity.setAlbumId(cursor.getLong(offset + 4));
        entity.setLength(cursor.getLong(offset + 5));
        entity.setShortIntro(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStartedAt(cursor.getLong(offset + 7));
        entity.setTitle(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTrackTitle(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTrackId(cursor.getLong(offset + 10));
        entity.setOccurTime(cursor.getLong(offset + 11));
        entity.setTrackIndex(cursor.getInt(offset + 12));
        // Any nonzero stored value reads back as true.
        entity.setIsPaid(cursor.getShort(offset + 13) != 0);
        entity.setStatus(cursor.getInt(offset + 14));
        entity.setTrackRecordId(cursor.getLong(offset + 15));
        entity.setVipType(cursor.getInt(offset + 16));
        entity.setAlbumType(cursor.getInt(offset + 17));
        entity.setIsZh(cursor.getInt(offset + 18));
        entity.setSyncState(cursor.getInt(offset + 19));
        entity.setLabelType(cursor.getInt(offset + 20));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PlayRecordM entity, long rowId) {
        // Copies the row id SQLite assigned onto the entity; for example, if an insert with a null
        // recordId returns row id 42, the entity's recordId becomes 42, so later updates and
        // deletes target that row.
        entity.setRecordId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PlayRecordM entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PlayRecordM entity) {
        // True only once a recordId is set, either by the caller or by updateKeyAfterInsert.
        return entity.getRecordId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base DAO run updates on existing rows of this entity.
        return true;
    }
    
}
