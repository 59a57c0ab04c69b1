/*
 * Creates the three tables FireworkDatabase uses: firework_show_info with an autoincrement id,
 * global_control keyed by tag, and firework_info keyed by the pair planId and fireworkId. On any
 * version change, onUpgrade drops only firework_show_info and reruns onCreate. Its
 * create-if-not-exists statements leave the other two tables and their rows in place.
 */
package com.ximalaya.ting.android.firework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FireworkDbHelper extends SQLiteOpenHelper {
    /**
     * Package-private; FireworkDatabase supplies the file name and version.
     */
    FireworkDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists firework_show_info(_id integer primary key autoincrement," +
                "firework_id integer," +
                "show_time Long," +
                "res_md5 text," +
                "dest_url text," +
                "res_type integer," +
                "other text)");

        db.execSQL("create table if not exists global_control(tag text primary key," +
                "intervalMilliseconds Long," +
                "lastPopupTime Long," +
                "limitCount integer," +
                "resourceIntervals Long," +
                "todayInitTime Long," +
                "showCount integer," +
                "other text)");

        // The composite key allows each fireworkId at most once per planId.
        db.execSQL("create table if not exists firework_info(planId integer," +
                "fireworkId integer," +
                "hasShow integer," +
                "lastShowTime Long," +
                "destUrl text," +
                "resMd5 text," +
                "other text," +
                "primary key(planId,fireworkId))");
    }

    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists firework_show_info");
        onCreate(db);
    }
}
