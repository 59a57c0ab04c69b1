/*
 * Opens the account database through AccountDatabase.open and uses its greenDAO AppDaoSession. The
 * tests cover download tracks grouped by album, an album's to-many track list, and a PlayRecord
 * round trip through PlayRecordM. They also check that DatabaseOpenHelper2's upgrade from 11 to 12
 * keeps DOWNLOAD_TRACK_M rows. detachAll is called before each load, so the entity is rebuilt from
 * its stored row rather than taken from the session's cache.
 */
package com.ximalaya.ting.kid.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ximalaya.ting.kid.data.database.greendao.AppDaoSession;
import com.ximalaya.ting.kid.data.database.greendao.DownloadTrackMDao;
import com.ximalaya.ting.kid.data.database.model.DownloadAlbumM;
import com.ximalaya.ting.kid.data.database.model.DownloadTrackM;
import com.ximalaya.ting.kid.data.database.model.PlayRecordM;
import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only the track id, album id and title are set. The title "track N" lets the assertions tell
     * the tracks apart.
     */
    private static DownloadTrackM track(long trackId, long albumId) {
        DownloadTrackM track = new DownloadTrackM();
        track.setTrackId(trackId);
        track.setAlbumId(albumId);
        track.setTitle("track " + trackId);
        return track;
    }

    @Test
    public void tracksAreStoredPerAlbumAndTheAlbumLoadsItsTracks() {
        AppDaoSession session = AccountDatabase.open(context, null, null).getDaoSession();
        DownloadTrackMDao trackDao = session.getDownloadTrackMDao();
        // Tracks 1 and 2 belong to album 100 and track 3 to album 200.
        trackDao.insertOrReplace(track(1, 100));
        trackDao.insertOrReplace(track(2, 100));
        trackDao.insertOrReplace(track(3, 200));
        // a replace keeps one row per track id
        trackDao.insertOrReplace(track(2, 100));

        // Album 100 holds two rows, not three, after the repeated insert. An album with no rows
        // gives an empty list rather than null.
        assertEquals(2, trackDao.queryByAlbumId(100).size());
        assertEquals(0, trackDao.queryByAlbumId(300).size());

        DownloadAlbumM album = new DownloadAlbumM();
        album.setAlbumId(100);
        album.setName("album");
        session.getDownloadAlbumMDao().insertOrReplace(album);
        // detachAll empties greenDAO's identity scope for albums, so load reads the row again and
        // resolves the track list anew.
        session.getDownloadAlbumMDao().detachAll();
        DownloadAlbumM loaded = session.getDownloadAlbumMDao().load(100L);
        // The to-many relation is resolved by album id. It returns tracks 1 and 2, with track 1
        // first.
        List<DownloadTrackM> tracks = loaded.getList();
        assertEquals(2, tracks.size());
        assertEquals("track 1", tracks.get(0).getTitle());
    }

    @Test
    public void aPlayRecordComesBackAsItWasPlayed() {
        AppDaoSession session = AccountDatabase.open(context, null, null).getDaoSession();
        PlayRecord record = PlayRecord.createBuilder().setAlbumId(5).setTrackId(51)
                .setTrackName("Song").setBreakSecond(33).setOnShelf(false).setZh(true).build();
        // The row id returned by insert is the key for the load below.
        long rowId = session.insert(PlayRecordM.from(record));
        session.getDao(PlayRecordM.class).detachAll();

        PlayRecord back = session.load(PlayRecordM.class, rowId).convert();
        // Equality shows every field survived the conversion to PlayRecordM and back. The checks
        // after it cover the break second, the name and both booleans.
        assertEquals(record, back);
        assertEquals(33, back.breakSecond);
        assertEquals("Song", back.trackName);
        assertTrue(back.isZh);
        assertEquals(false, back.isOnShelf);
    }

    @Test
    public void anUpgradeKeepsTheRowsOfTheMigratedTables() {
        // The helper uses its own database name, so the upgrade does not touch the account
        // database opened above.
        DatabaseOpenHelper2 helper = new DatabaseOpenHelper2(context, "upgrade_test");
        Database db = helper.getWritableDb();
        // The row is written with plain SQL, filling every listed column, before the upgrade runs.
        db.execSQL("INSERT INTO DOWNLOAD_TRACK_M (_id, ALBUM_ID, DOWNLOAD_STATE, DOWNLOAD_PRIORITY, CONTENT_LENGTH,"
                + " DOWNLOADED_SIZE, DURATION, EPISODE_NO, TYPE, IS_TRY_OUT, DOWNLOAD_TIME)"
                + " VALUES (8, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0)");

        // onUpgrade is called directly, with 11 as the old version and 12 as the new one.
        helper.onUpgrade(db, 11, 12);

        // A new AppDaoMaster on the same Database handle reads the table as it stands after the
        // upgrade.
        DownloadTrackMDao dao = new com.ximalaya.ting.kid.data.database.greendao.AppDaoMaster(db)
                .newSession().getDownloadTrackMDao();
        assertEquals(1, dao.queryByAlbumId(80).size());
        helper.close();
    }
}
