/*
 * Maps FollowTrackM records to and from the FOLLOW_TRACK_M SQLite table for greenDAO's
 * AbstractDao. bindValues writes entity fields into positional parameters in column order, and
 * readEntity reads them back from a cursor at a given offset. The id is a nullable Long: an entity
 * without one is inserted with NULL, SQLite assigns the next id, and updateKeyAfterInsert copies
 * that id back onto the entity.
 */
package com.ximalaya.ting.kid.data.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.ting.kid.data.database.model.FollowTrackM;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "FOLLOW_TRACK_M".
*/
public class FollowTrackMDao extends AbstractDao<FollowTrackM, Long> {

    public static final String TABLENAME = "FOLLOW_TRACK_M";

    /**
     * Properties of entity FollowTrackM.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Long rather than long so that a missing id can be represented. Ordinal n maps to bind
         * index n + 1 and to cursor column offset + n, so the order must match bindValues and
         * readEntity.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property readTitle = new Property(1, String.class, "readTitle", false, "READ_TITLE");
        public final static Property setId = new Property(2, long.class, "setId", false, "SET_ID");
        public final static Property recordId = new Property(3, long.class, "recordId", false, "RECORD_ID");
        public final static Property createTime = new Property(4, long.class, "createTime", false, "CREATE_TIME");
        public final static Property duration = new Property(5, long.class, "duration", false, "DURATION");
        public final static Property setType = new Property(6, int.class, "setType", false, "SET_TYPE");
        public final static Property path = new Property(7, String.class, "path", false, "PATH");
        public final static Property readType = new Property(8, int.class, "readType", false, "READ_TYPE");
        public final static Property coverPath = new Property(9, String.class, "coverPath", false, "COVER_PATH");
        public final static Property uploadId = new Property(10, long.class, "uploadId", false, "UPLOAD_ID");
    }


    public FollowTrackMDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true; otherwise creating an existing
        // table fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids that are not reused, even after deletes. The
        // four String fields are nullable TEXT and all other columns are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"FOLLOW_TRACK_M\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"READ_TITLE\" TEXT," + // 1: readTitle
                "\"SET_ID\" INTEGER NOT NULL ," + // 2: setId
                "\"RECORD_ID\" INTEGER NOT NULL ," + // 3: recordId
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 4: createTime
                "\"DURATION\" INTEGER NOT NULL ," + // 5: duration
                "\"SET_TYPE\" INTEGER NOT NULL ," + // 6: setType
                "\"PATH\" TEXT," + // 7: path
                "\"READ_TYPE\" INTEGER NOT NULL ," + // 8: readType
                "\"COVER_PATH\" TEXT," + // 9: coverPath
                "\"UPLOAD_ID\" INTEGER NOT NULL );"); // 10: uploadId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FOLLOW_TRACK_M\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FollowTrackM entity) {
        // Needed because null fields below are skipped, and a reused statement would otherwise
        // keep the previous entity's value in those slots.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so on insert SQLite chooses the id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String readTitle = entity.getReadTitle();
        if (readTitle != null) {
            stmt.bindString(2, readTitle);
        }
        stmt.bindLong(3, entity.getSetId());
        stmt.bindLong(4, entity.getRecordId());
        stmt.bindLong(5, entity.getCreateTime());
        stmt.bindLong(6, entity.getDuration());
        stmt.bindLong(7, entity.getSetType());
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(8, path);
        }
        stmt.bindLong(9, entity.getReadType());
 
        String coverPath = entity.getCoverPath();
        if (coverPath != null) {
            stmt.bindString(10, coverPath);
        }
        stmt.bindLong(11, entity.getUploadId());
    }

    /**
     * Must stay identical to the DatabaseStatement overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FollowTrackM entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String readTitle = entity.getReadTitle();
        if (readTitle != null) {
            stmt.bindString(2, readTitle);
        }
        stmt.bindLong(3, entity.getSetId());
        stmt.bindLong(4, entity.getRecordId());
        stmt.bindLong(5, entity.getCreateTime());
        stmt.bindLong(6, entity.getDuration());
        stmt.bindLong(7, entity.getSetType());
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(8, path);
        }
        stmt.bindLong(9, entity.getReadType());
 
        String coverPath = entity.getCoverPath();
        if (coverPath != null) {
            stmt.bindString(10, coverPath);
        }
        stmt.bindLong(11, entity.getUploadId());
    }

    @Override
    protected final Long updateKeyAfterInsert(FollowTrackM entity, long rowId) {
        // Writes the row id SQLite chose back onto the entity; on a new empty table the first
        // insert with a null id gets 1, and the entity's id becomes 1.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FollowTrackM entity) {
        if(entity != null) {
            // The result is also null for an entity that has not been inserted yet.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FollowTrackM entity) {
        // false only while the id is null, that is before an insert assigns one.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public FollowTrackM readEntity(Cursor cursor, int offset) {
        // Nullable columns, including the id, are checked with isNull so SQL NULL becomes Java
        // null. Column offset + n holds ordinal n, so with offset 0 the path is column 7 and the
        // upload id column 10.
        FollowTrackM entity = new FollowTrackM( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // readTitle
            cursor.getLong(offset + 2), // setId
            cursor.getLong(offset + 3), // recordId
            cursor.getLong(offset + 4), // createTime
            cursor.getLong(offset + 5), // duration
            cursor.getInt(offset + 6), // setType
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // path
            cursor.getInt(offset + 8), // readType
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // coverPath
            cursor.getLong(offset + 10) // uploadId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FollowTrackM entity, int offset) {
        // Refreshes an existing instance in place, using the same column layout as the constructor
        // path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setReadTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSetId(cursor.getLong(offset + 2));
        entity.setRecordId(cursor.getLong(offset + 3));
        entity.setCreateTime(cursor.getLong(offset + 4));
        entity.setDuration(cursor.getLong(offset + 5));
        entity.setSetType(cursor.getInt(offset + 6));
        entity.setPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setReadType(cursor.getInt(offset + 8));
        entity.setCoverPath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUploadId(cursor.getLong(offset + 10));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the id column holds NULL, matching the nullable key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
 
}
