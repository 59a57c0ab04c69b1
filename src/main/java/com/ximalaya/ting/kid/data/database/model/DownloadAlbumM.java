/*
 * Stores a downloaded album as a greenDAO entity and converts it to and from the domain TrackPage.
 * The album's own columns live on this object. Its tracks are DownloadTrackM rows fetched by
 * albumId through the attached session: getList loads them on first use and caches them in list.
 * __setDaoSession must run before getList, delete, refresh or update can work, and until then
 * those calls throw DaoException. from captures the album fields, and convert wraps the cached or
 * freshly loaded tracks as DownloadTrack items inside the page.
 */
package com.ximalaya.ting.kid.data.database.model;

import com.ximalaya.ting.kid.data.database.greendao.AppDaoSession;
import com.ximalaya.ting.kid.data.database.greendao.DownloadAlbumMDao;
import com.ximalaya.ting.kid.data.database.greendao.DownloadTrackMDao;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.model.track.TrackPage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class DownloadAlbumM implements Convertible<TrackPage> {

    private long albumId;

    private String name;

    private String coverImageUrl;

    private int type;

    private long uid;//用户ID

    /**
     * 简介
     */
    private String briefIntro;

    /**
     * 下载时间
     */
    private long downloadTime;

    private int labelType;

    /**
     * Cached tracks of this album. Null means they are not loaded yet or were reset, so the next
     * getList queries again.
     */
    private List<DownloadTrackM> list;
    /** Used to resolve relations */
    private transient AppDaoSession daoSession;

    /** Used for active entity operations. */
    private transient DownloadAlbumMDao myDao;

    /**
     * Full constructor taking every column in this order. The track list and both DAO links stay
     * null until a session is attached.
     */
    public DownloadAlbumM(long albumId, String name, String coverImageUrl, int type, long uid,
            String briefIntro, long downloadTime, int labelType) {
        this.albumId = albumId;
        this.name = name;
        this.coverImageUrl = coverImageUrl;
        this.type = type;
        this.uid = uid;
        this.briefIntro = briefIntro;
        this.downloadTime = downloadTime;
        this.labelType = labelType;
    }

    public DownloadAlbumM() {
    }

    @Override
    public TrackPage convert() {
        List<DownloadTrack> list = new ArrayList<>();
        // Because this goes through getList, a detached entity whose list was never loaded or was
        // reset throws DaoException rather than returning an empty page.
        if (this.list == null) this.list = getList();
        // Guards against a null query result, which yields a page with an empty track list.
        if (this.list != null) {
            for (DownloadTrackM item : this.list) {
                list.add(item.convert());
            }
        }
        // downloadTime is not passed into the page; it exists only on this entity.
        return new TrackPage.Builder()
                .setId(albumId)
                .setCoverUrl(coverImageUrl)
                .setType(type)
                .setTitle(name)
                .setUid(uid)
                .setIntro(briefIntro)
                .setTracks(list)
                .setLabelType(labelType)
                .build();
    }

    /**
     * Copies only album-level fields. Tracks are not taken from the TrackPage and have to be saved
     * as DownloadTrackM rows with the same albumId. downloadTime becomes the current epoch
     * milliseconds, so each call restamps it.
     */
    public static DownloadAlbumM from(TrackPage trackPage){
        DownloadAlbumM albumM = new DownloadAlbumM();
        albumM.setAlbumId(trackPage.getId());
        albumM.setName(trackPage.getTitle());
        albumM.setCoverImageUrl(trackPage.getCoverUrl());
        albumM.setType(trackPage.getType());
        albumM.setUid(trackPage.getUid());
        albumM.setBriefIntro(trackPage.getIntro());
        albumM.setLabelType(trackPage.getLabelType());
        albumM.setDownloadTime(System.currentTimeMillis());
        return albumM;
    }

    public long getAlbumId() {
        return this.albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverImageUrl() {
        return this.coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLabelType(int labelType) {
        this.labelType = labelType;
    }

    public int getLabelType() {
        return labelType;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<DownloadTrackM> getList() {
        if (list == null) {
            final AppDaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DownloadTrackMDao targetDao = daoSession.getDownloadTrackMDao();
            // The query runs outside the lock, so two threads may both query. The null check under
            // the lock keeps the first result and discards the later one.
            List<DownloadTrackM> listNew = targetDao.queryByAlbumId(albumId);
            synchronized (this) {
                if (list == null) {
                    list = listNew;
                }
            }
        }
        return list;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetList() {
        // Shares the monitor of the block in getList, so a reset cannot interleave with the
        // assignment there.
        list = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is set only by __setDaoSession, so this throws for an entity built with either
        // constructor and never attached.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(AppDaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity. Both links become null and the active-entity methods
        // throw again.
        myDao = daoSession != null ? daoSession.getDownloadAlbumMDao() : null;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getBriefIntro() {
        return briefIntro;
    }

    public void setBriefIntro(String briefIntro) {
        this.briefIntro = briefIntro;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }
}
