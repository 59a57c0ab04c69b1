/*
 * Defines the app's database schema at version 12, made of six entity tables, each with its own
 * DAO. createAllTables and dropAllTables run each DAO's static DDL in one fixed order. The
 * constructor registers every DAO class so the base master can build the shared config map, and
 * newSession hands that map to AppDaoSession. SchemaOpenHelper opens the database at this version
 * and builds all tables on first creation.
 */
package com.ximalaya.ting.kid.data.database.greendao;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 12): knows all DAOs.
*/
public class AppDaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the open helper and to the base master, so raising it changes the version the
     * database file is opened with.
     */
    public static final int SCHEMA_VERSION = 12;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        DownloadAlbumMDao.createTable(db, ifNotExists);
        DownloadBgmMDao.createTable(db, ifNotExists);
        DownloadTrackMDao.createTable(db, ifNotExists);
        FollowTrackMDao.createTable(db, ifNotExists);
        PictureBookRecordEntityDao.createTable(db, ifNotExists);
        PlayRecordMDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        DownloadAlbumMDao.dropTable(db, ifExists);
        DownloadBgmMDao.dropTable(db, ifExists);
        DownloadTrackMDao.dropTable(db, ifExists);
        FollowTrackMDao.dropTable(db, ifExists);
        PictureBookRecordEntityDao.dropTable(db, ifExists);
        PlayRecordMDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract, so a concrete subclass is needed to open the database; onCreate runs only when the
     * database file is first created, which is why tables are created without IF NOT EXISTS.
     */
    public static abstract class SchemaOpenHelper extends DatabaseOpenHelper {
        public SchemaOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    public AppDaoMaster(Database db) {
        // Each registerDaoClass call adds a DaoConfig entry to daoConfigMap, and AppDaoSession
        // looks those entries up by DAO class, so a DAO left out here breaks session construction.
        super(db, SCHEMA_VERSION);
        registerDaoClass(DownloadAlbumMDao.class);
        registerDaoClass(DownloadBgmMDao.class);
        registerDaoClass(DownloadTrackMDao.class);
        registerDaoClass(FollowTrackMDao.class);
        registerDaoClass(PictureBookRecordEntityDao.class);
        registerDaoClass(PlayRecordMDao.class);
    }
    
    public AppDaoSession newSession() {
        // The Session identity scope makes the session's DAOs cache loaded entities by key, so
        // loading the same row twice returns the same object.
        return new AppDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public AppDaoSession newSession(IdentityScopeType type) {
        // The caller picks the caching scope, for example IdentityScopeType.None to get a fresh
        // object on every load.
        return new AppDaoSession(db, type, daoConfigMap);
    }
    
}
