/*
 * Opens a greenDAO schema database under a given file name. When the stored schema version is
 * older, it hands the six DAO classes listed in onUpgrade to MigrationHelper. A full disk during
 * that migration shows a toast from the stored application context and rethrows.
 */
package com.ximalaya.ting.kid.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteFullException;
import android.widget.Toast;

import com.ximalaya.ting.kid.data.ResourceIds;
import com.ximalaya.ting.kid.data.database.greendao.AppDaoMaster;
import com.ximalaya.ting.kid.data.database.greendao.DownloadAlbumMDao;
import com.ximalaya.ting.kid.data.database.greendao.DownloadBgmMDao;
import com.ximalaya.ting.kid.data.database.greendao.DownloadTrackMDao;
import com.ximalaya.ting.kid.data.database.greendao.FollowTrackMDao;
import com.ximalaya.ting.kid.data.database.greendao.PictureBookRecordEntityDao;
import com.ximalaya.ting.kid.data.database.greendao.PlayRecordMDao;

import org.greenrobot.greendao.database.Database;

public class DatabaseOpenHelper2 extends AppDaoMaster.SchemaOpenHelper {

    /**
     * Application context kept so the full-disk toast can be shown from inside onUpgrade.
     */
    private Context context;

    public DatabaseOpenHelper2(Context context, String name) {
        super(context, name);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        try {
            MigrationHelper.getInstance().migrate(db, DownloadAlbumMDao.class, DownloadTrackMDao.class, PlayRecordMDao.class, FollowTrackMDao.class,
                    PictureBookRecordEntityDao.class, DownloadBgmMDao.class);
        } catch (SQLiteFullException e) {
            // A full disk shows a toast and the exception is passed on, so the upgrade does not
            // complete and the old version stays recorded.
            Toast.makeText(context, ResourceIds.StringIds.tips_no_space_available, Toast.LENGTH_LONG).show();
            throw e;
        }
    }
}
