/*
 * Creates the events table, with an autoincrement _id and text content. On any version upgrade it
 * drops the table and builds it again, losing the stored events.
 */
package com.ximalaya.ting.android.xmtrace.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventDbHelper extends SQLiteOpenHelper {

    private Context context;

    EventDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String sql = "create table if not exists events(_id integer primary key autoincrement,content text)";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Everything stored is discarded, because rows are not migrated to the new version.
        sqLiteDatabase.execSQL("drop table if exists events");
        onCreate(sqLiteDatabase);
    }
}
