/*
 * Maps PictureBookRecordEntity rows to and from the PICTURE_BOOK_RECORD_ENTITY table for
 * greenDAO's AbstractDao, with one row per book id because the book id is the primary key.
 * bindValues writes the four fields in column order and readEntity reads them back from a cursor
 * at a given offset. Every column is NOT NULL, so neither side needs null checks.
 */
package com.ximalaya.ting.kid.data.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.ting.kid.data.database.model.PictureBookRecordEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "PICTURE_BOOK_RECORD_ENTITY".
*/
public class PictureBookRecordEntityDao extends AbstractDao<PictureBookRecordEntity, Long> {

    public static final String TABLENAME = "PICTURE_BOOK_RECORD_ENTITY";

    /**
     * Properties of entity PictureBookRecordEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n becomes bind index n + 1 and cursor column offset + n. bookId is the "_id"
         * primary key, so a book has at most one row.
         */
        public final static Property bookId = new Property(0, long.class, "bookId", true, "_id");
        public final static Property pageIndex = new Property(1, int.class, "pageIndex", false, "PAGE_INDEX");
        /**
         * Stored as INTEGER 1 or 0.
         */
        public final static Property isComplete = new Property(2, boolean.class, "isComplete", false, "IS_COMPLETE");
        public final static Property occurTime = new Property(3, long.class, "occurTime", false, "OCCUR_TIME");
    }


    public PictureBookRecordEntityDao(DaoConfig config, AppDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" declared as INTEGER PRIMARY KEY is SQLite's row id, so the bound book id becomes
        // the row id.
        db.execSQL("CREATE TABLE " + constraint + "\"PICTURE_BOOK_RECORD_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: bookId
                "\"PAGE_INDEX\" INTEGER NOT NULL ," + // 1: pageIndex
                "\"IS_COMPLETE\" INTEGER NOT NULL ," + // 2: isComplete
                "\"OCCUR_TIME\" INTEGER NOT NULL );"); // 3: occurTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PICTURE_BOOK_RECORD_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PictureBookRecordEntity entity) {
        // Resets parameters left from any earlier use of the statement; every field is then bound,
        // none is skipped.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getBookId());
        stmt.bindLong(2, entity.getPageIndex());
        // true is written as 1 and false as 0.
        stmt.bindLong(3, entity.getIsComplete() ? 1L: 0L);
        stmt.bindLong(4, entity.getOccurTime());
    }

    /**
     * Must stay identical to the DatabaseStatement overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PictureBookRecordEntity entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getBookId());
        stmt.bindLong(2, entity.getPageIndex());
        stmt.bindLong(3, entity.getIsComplete() ? 1L: 0L);
        stmt.bindLong(4, entity.getOccurTime());
    }

    @Override
    protected final Long updateKeyAfterInsert(PictureBookRecordEntity entity, long rowId) {
        // rowId equals the bookId bound in bindValues, so this only confirms the key.
        entity.setBookId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PictureBookRecordEntity entity) {
        if(entity != null) {
            return entity.getBookId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PictureBookRecordEntity entity) {
        // A primitive key always has a value, so this check is not offered and any call throws.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public PictureBookRecordEntity readEntity(Cursor cursor, int offset) {
        // With offset 0 the four fields come from columns 0 to 3; any nonzero IS_COMPLETE reads as
        // true.
        PictureBookRecordEntity entity = new PictureBookRecordEntity( //
            cursor.getLong(offset + 0), // bookId
            cursor.getInt(offset + 1), // pageIndex
            cursor.getShort(offset + 2) != 0, // isComplete
            cursor.getLong(offset + 3) // occurTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PictureBookRecordEntity entity, int offset) {
        entity.setBookId(cursor.getLong(offset + 0));
        entity.setPageIndex(cursor.getInt(offset + 1));
        entity.setIsComplete(cursor.getShort(offset + 2) != 0);
        entity.setOccurTime(cursor.getLong(offset + 3));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block.
        return cursor.getLong(offset + 0);
    }    

}
