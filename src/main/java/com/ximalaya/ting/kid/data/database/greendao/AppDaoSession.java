/*
 * Builds one set of DAOs per session from the master's shared config map. Each config is cloned
 * before its identity scope is set up with the requested type, so each session gets its own entity
 * cache rather than sharing one across sessions from the same master. Each DAO is then constructed
 * with its cloned config and this session, and registered against its entity class so the base
 * session's generic entity operations can find it. The order of the three phases matters: configs
 * first, then DAOs, then registration.
 */
package com.ximalaya.ting.kid.data.database.greendao;

import com.ximalaya.ting.kid.data.database.model.DownloadAlbumM;
import com.ximalaya.ting.kid.data.database.model.DownloadBgmM;
import com.ximalaya.ting.kid.data.database.model.DownloadTrackM;
import com.ximalaya.ting.kid.data.database.model.FollowTrackM;
import com.ximalaya.ting.kid.data.database.model.PictureBookRecordEntity;
import com.ximalaya.ting.kid.data.database.model.PlayRecordM;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session holding one DAO per entity of the schema.
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class AppDaoSession extends AbstractDaoSession {

    /**
     * Per-session clones of the master's configs; each holds this session's identity scope.
     */
    private final DaoConfig downloadAlbumMConfig;
    private final DaoConfig downloadBgmMConfig;
    private final DaoConfig downloadTrackMConfig;
    private final DaoConfig followTrackMConfig;
    private final DaoConfig pictureBookRecordEntityConfig;
    private final DaoConfig playRecordMConfig;

    private final DownloadAlbumMDao downloadAlbumMDao;
    private final DownloadBgmMDao downloadBgmMDao;
    private final DownloadTrackMDao downloadTrackMDao;
    private final FollowTrackMDao followTrackMDao;
    private final PictureBookRecordEntityDao pictureBookRecordEntityDao;
    private final PlayRecordMDao playRecordMDao;

    public AppDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the master's config untouched, so setting the identity scope here affects
        // only this session. Map.get returns null for a DAO class the master never registered,
        // which would make clone throw; AppDaoMaster registers all six used here.
        downloadAlbumMConfig = daoConfigMap.get(DownloadAlbumMDao.class).clone();
        downloadAlbumMConfig.initIdentityScope(type);

        downloadBgmMConfig = daoConfigMap.get(DownloadBgmMDao.class).clone();
        downloadBgmMConfig.initIdentityScope(type);

        downloadTrackMConfig = daoConfigMap.get(DownloadTrackMDao.class).clone();
        downloadTrackMConfig.initIdentityScope(type);

        followTrackMConfig = daoConfigMap.get(FollowTrackMDao.class).clone();
        followTrackMConfig.initIdentityScope(type);

        pictureBookRecordEntityConfig = daoConfigMap.get(PictureBookRecordEntityDao.class).clone();
        pictureBookRecordEntityConfig.initIdentityScope(type);

        playRecordMConfig = daoConfigMap.get(PlayRecordMDao.class).clone();
        playRecordMConfig.initIdentityScope(type);

        // Each DAO needs both its config, for table statements and the identity scope, and the
        // session, which it uses as its owner.
        downloadAlbumMDao = new DownloadAlbumMDao(downloadAlbumMConfig, this);
        downloadBgmMDao = new DownloadBgmMDao(downloadBgmMConfig, this);
        downloadTrackMDao = new DownloadTrackMDao(downloadTrackMConfig, this);
        followTrackMDao = new FollowTrackMDao(followTrackMConfig, this);
        pictureBookRecordEntityDao = new PictureBookRecordEntityDao(pictureBookRecordEntityConfig, this);
        playRecordMDao = new PlayRecordMDao(playRecordMConfig, this);

        // Maps each entity class to its DAO so generic calls on the session, such as inserting an
        // entity, dispatch by the entity's class.
        registerDao(DownloadAlbumM.class, downloadAlbumMDao);
        registerDao(DownloadBgmM.class, downloadBgmMDao);
        registerDao(DownloadTrackM.class, downloadTrackMDao);
        registerDao(FollowTrackM.class, followTrackMDao);
        registerDao(PictureBookRecordEntity.class, pictureBookRecordEntityDao);
        registerDao(PlayRecordM.class, playRecordMDao);
    }

    /**
     * The getters return the same DAO instance for the whole life of the session.
     */
    public DownloadAlbumMDao getDownloadAlbumMDao() {
        return downloadAlbumMDao;
    }

    public DownloadTrackMDao getDownloadTrackMDao() {
        return downloadTrackMDao;
    }

    public PictureBookRecordEntityDao getPictureBookRecordEntityDao() {
        return pictureBookRecordEntityDao;
    }

}
