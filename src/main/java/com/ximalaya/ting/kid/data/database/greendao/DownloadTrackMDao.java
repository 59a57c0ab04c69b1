/*
 * Maps DownloadTrackM download records to and from the DOWNLOAD_TRACK_M SQLite table for
 * greenDAO's AbstractDao base class. Writes go through bindValues, which copies entity fields into
 * positional statement parameters in column order. Reads go through readEntity and readKey, which
 * pull the same columns back from a cursor starting at an offset the caller gives. The track id is
 * also the table's primary key, so every insert carries an explicit id. One cached query, built
 * once and shared between threads, returns all records of an album.
 */
package com.ximalaya.ting.kid.data.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.ting.kid.data.database.model.DownloadTrackM;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "DOWNLOAD_TRACK_M".
*/
public class DownloadTrackMDao extends AbstractDao<DownloadTrackM, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "DOWNLOAD_TRACK_M";

    /**
     * Properties of entity DownloadTrackM.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 14 fix each column's position: bindValues uses ordinal + 1 as the
         * parameter index and readEntity reads cursor column offset + ordinal. Reordering a
         * property means changing all three places together. trackId is the primary key stored in
         * the "_id" column.
         */
        public final static Property trackId = new Property(0, long.class, "trackId", true, "_id");
        public final static Property albumId = new Property(1, long.class, "albumId", false, "ALBUM_ID");
        public final static Property downloadState = new Property(2, int.class, "downloadState", false, "DOWNLOAD_STATE");
        public final static Property downloadPriority = new Property(3, int.class, "downloadPriority", false, "DOWNLOAD_PRIORITY");
        public final static Property contentLength = new Property(4, long.class, "contentLength", false, "CONTENT_LENGTH");
        public final static Property downloadedSize = new Property(5, long.class, "downloadedSize", false, "DOWNLOADED_SIZE");
        public final static Property downloadUrl = new Property(6, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property savedFileToSdcardPath = new Property(7, String.class, "savedFileToSdcardPath", false, "SAVED_FILE_TO_SDCARD_PATH");
        public final static Property duration = new Property(8, long.class, "duration", false, "DURATION");
        public final static Property title = new Property(9, String.class, "title", false, "TITLE");
        public final static Property episodeNo = new Property(10, int.class, "episodeNo", false, "EPISODE_NO");
        public final static Property type = new Property(11, int.class, "type", false, "TYPE");
        public final static Property name = new Property(12, String.class, "name", false, "NAME");
        /**
         * Stored as INTEGER 1 or 0, since SQLite has no boolean column type.
         */
        public final static Property isTryOut = new Property(13, boolean.class, "isTryOut", false, "IS_TRY_OUT");
        public final static Property downloadTime = new Property(14, long.class, "downloadTime", false, "DOWNLOAD_TIME");
    }

    /**
     * Built lazily by queryByAlbumId and reused by every later call; the build is guarded by
     * synchronizing on this DAO.
     */
    private Query<DownloadTrackM> albumQuery;

    public DownloadTrackMDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when the table already exists; with false it fails on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields get NOT NULL columns, while the four String fields may hold NULL. "_id"
        // declared as INTEGER PRIMARY KEY is SQLite's row id, so the track id becomes the row id.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_TRACK_M\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: trackId
                "\"ALBUM_ID\" INTEGER NOT NULL ," + // 1: albumId
                "\"DOWNLOAD_STATE\" INTEGER NOT NULL ," + // 2: downloadState
                "\"DOWNLOAD_PRIORITY\" INTEGER NOT NULL ," + // 3: downloadPriority
                "\"CONTENT_LENGTH\" INTEGER NOT NULL ," + // 4: contentLength
                "\"DOWNLOADED_SIZE\" INTEGER NOT NULL ," + // 5: downloadedSize
                "\"DOWNLOAD_URL\" TEXT," + // 6: downloadUrl
                "\"SAVED_FILE_TO_SDCARD_PATH\" TEXT," + // 7: savedFileToSdcardPath
                "\"DURATION\" INTEGER NOT NULL ," + // 8: duration
                "\"TITLE\" TEXT," + // 9: title
                "\"EPISODE_NO\" INTEGER NOT NULL ," + // 10: episodeNo
                "\"TYPE\" INTEGER NOT NULL ," + // 11: type
                "\"NAME\" TEXT," + // 12: name
                "\"IS_TRY_OUT\" INTEGER NOT NULL ," + // 13: isTryOut
                "\"DOWNLOAD_TIME\" INTEGER NOT NULL );"); // 14: downloadTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_TRACK_M\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadTrackM entity) {
        // The clear must come first because a null String below is simply not bound; without it, a
        // reused statement would write the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();
        // The track id is bound explicitly, so the row takes this id rather than one SQLite picks.
        stmt.bindLong(1, entity.getTrackId());
        stmt.bindLong(2, entity.getAlbumId());
        stmt.bindLong(3, entity.getDownloadState());
        stmt.bindLong(4, entity.getDownloadPriority());
        stmt.bindLong(5, entity.getContentLength());
        stmt.bindLong(6, entity.getDownloadedSize());
 
        String downloadUrl = entity.getDownloadUrl();
        // Skipping the bind leaves the parameter NULL after clearBindings, so the column is stored
        // as NULL.
        if (downloadUrl != null) {
            stmt.bindString(7, downloadUrl);
        }
 
        String savedFileToSdcardPath = entity.getSavedFileToSdcardPath();
        if (savedFileToSdcardPath != null) {
            stmt.bindString(8, savedFileToSdcardPath);
        }
        stmt.bindLong(9, entity.getDuration());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(10, title);
        }
        stmt.bindLong(11, entity.getEpisodeNo());
        stmt.bindLong(12, entity.getType());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(13, name);
        }
        // true is written as 1 and false as 0; the read side treats any nonzero value as true.
        stmt.bindLong(14, entity.getIsTryOut() ? 1L: 0L);
        stmt.bindLong(15, entity.getDownloadTime());
    }

    /**
     * Same binding as the DatabaseStatement overload, for paths that pass the Android statement
     * directly; the two must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadTrackM entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getTrackId());
        stmt.bindLong(2, entity.getAlbumId());
        stmt.bindLong(3, entity.getDownloadState());
        stmt.bindLong(4, entity.getDownloadPriority());
        stmt.bindLong(5, entity.getContentLength());
        stmt.bindLong(6, entity.getDownloadedSize());
 
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(7, downloadUrl);
        }
 
        String savedFileToSdcardPath = entity.getSavedFileToSdcardPath();
        if (savedFileToSdcardPath != null) {
            stmt.bindString(8, savedFileToSdcardPath);
        }
        stmt.bindLong(9, entity.getDuration());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(10, title);
        }
        stmt.bindLong(11, entity.getEpisodeNo());
        stmt.bindLong(12, entity.getType());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(13, name);
        }
        stmt.bindLong(14, entity.getIsTryOut() ? 1L: 0L);
        stmt.bindLong(15, entity.getDownloadTime());
    }

    @Override
    protected final Long updateKeyAfterInsert(DownloadTrackM entity, long rowId) {
        // rowId equals the trackId bound above, since "_id" is the row id, so this only confirms
        // the entity's key after the insert.
        entity.setTrackId(rowId);
        return rowId;
    }
    
    /**
     * Returns the id boxed; the result is null only for a null entity, because a primitive id
     * always has a value.
     */
    @Override
    public Long getKey(DownloadTrackM entity) {
        if(entity != null) {
            return entity.getTrackId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadTrackM entity) {
        // Whether a key is present can't be judged from a primitive id, so any caller reaching
        // this gets an exception instead of an answer.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /**
     * Returning true lets the base class refresh an existing entity in place from a cursor through
     * the three-argument readEntity.
     */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public DownloadTrackM readEntity(Cursor cursor, int offset) {
        // Column offset + n holds property ordinal n; the offset is nonzero when this entity's
        // columns follow other columns in a wider row, e.g. with offset 5 the title is read from
        // column 14. String columns are checked with isNull so that SQL NULL becomes Java null.
        DownloadTrackM entity = new DownloadTrackM( //
            cursor.getLong(offset + 0), // trackId
            cursor.getLong(offset + 1), // albumId
            cursor.getInt(offset + 2), // downloadState
            cursor.getInt(offset + 3), // downloadPriority
            cursor.getLong(offset + 4), // contentLength
            cursor.getLong(offset + 5), // downloadedSize
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // downloadUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // savedFileToSdcardPath
            cursor.getLong(offset + 8), // duration
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // title
            cursor.getInt(offset + 10), // episodeNo
            cursor.getInt(offset + 11), // type
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // name
            cursor.getShort(offset + 13) != 0, // isTryOut
            cursor.getLong(offset + 14) // downloadTime
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing instance using the same column layout, so a cached
     * object stays the same object after a refresh.
     */
    @Override
    public void readEntity(Cursor cursor, DownloadTrackM entity, int offset) {
        entity.setTrackId(cursor.getLong(offset + 0));
        entity.setAlbumId(cursor.getLong(offset + 1));
        entity.setDownloadState(cursor.getInt(offset + 2));
        entity.setDownloadPriority(cursor.getInt(offset + 3));
        entity.setContentLength(cursor.getLong(offset + 4));
        entity.setDownloadedSize(cursor.getLong(offset + 5));
        entity.setDownloadUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSavedFileToSdcardPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDuration(cursor.getLong(offset + 8));
        entity.setTitle(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setEpisodeNo(cursor.getInt(offset + 10));
        entity.setType(cursor.getInt(offset + 11));
        entity.setName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // Any nonzero stored value reads back as true.
        entity.setIsTryOut(cursor.getShort(offset + 13) != 0);
        entity.setDownloadTime(cursor.getLong(offset + 14));
     }
    
    /**
     * The key is the first column of the entity's block, read without building the whole entity.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    
    
    /**
     * Returns every record whose ALBUM_ID equals albumId, with no ORDER BY applied; an album
     * without records yields an empty list.
     */
    public List<DownloadTrackM> queryByAlbumId(long albumId) {
        // Only the one-time build is synchronized, so two first callers can't both build the query
        // and overwrite albumQuery.
        synchronized (this) {
            if (albumQuery == null) {
                QueryBuilder<DownloadTrackM> queryBuilder = queryBuilder();
                // placeholder parameter, set per call below
                queryBuilder.where(Properties.albumId.eq(null));
                // build fixes the SQL with a single positional parameter, index 0, whose value is
                // filled on each call.
                albumQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy owned by the calling thread, so setting the parameter
        // here can't clash with another thread using the shared query.
        Query<DownloadTrackM> query = albumQuery.forCurrentThread();
        // Index 0 is the only placeholder, from the eq condition; for example albumId 42 selects
        // the rows with ALBUM_ID = 42.
        query.setParameter(0, albumId);
        return query.list();
    }

}
