/*
 * Opens one greenDAO-backed SQLite file for each account and child pair and exposes its session.
 * The static open call builds the file name from both ids, opens it writably through
 * DatabaseOpenHelper2 and creates any missing tables. The session stays usable until close
 * releases the helper.
 */
package com.ximalaya.ting.kid.data.database;

import android.content.Context;

import com.ximalaya.ting.kid.data.database.greendao.AppDaoMaster;
import com.ximalaya.ting.kid.data.database.greendao.AppDaoSession;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;

import org.greenrobot.greendao.database.Database;

public class AccountDatabase {

    private Database database;
    private AppDaoSession daoSession;
    private AppDaoMaster.SchemaOpenHelper openHelper;

    /**
     * Passes the application context so the helper does not keep a shorter-lived context alive.
     */
    public static AccountDatabase open(Context context, Account account, Child child) {
        return new AccountDatabase(context.getApplicationContext(), account, child);
    }

    private AccountDatabase(Context context, Account account, Child child) {
        if (daoSession == null) {
            // With account id 12 and child id 3 the name is database_12_3; a null account and
            // child give database_0_0.
            String name = "database" + buildDatabaseName(account, child);
            openHelper = new DatabaseOpenHelper2(context.getApplicationContext(), name);
            database = openHelper.getWritableDb();
            AppDaoMaster daoMaster = new AppDaoMaster(database);
            // The true flag creates only the tables that are missing, so reopening an existing
            // file keeps its rows.
            AppDaoMaster.createAllTables(database, true);
            daoSession = daoMaster.newSession();
        }
    }

    private String buildDatabaseName(Account account, Child child) {
        return "_" + (account == null ? 0L : account.getId())
                + "_" + (child == null ? 0L : child.getId());
    }

    public AppDaoSession getDaoSession() {
        return daoSession;
    }

    public void close() {
        openHelper.close();
    }

}
