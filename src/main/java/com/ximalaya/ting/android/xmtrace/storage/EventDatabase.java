/*
 * Stores serialized trace events in the "events" table of the SQLite file "TraceDb.db", with one
 * process-wide instance. It can clear all rows, delete the newest N rows, or read the content of
 * the newest N rows. The database is opened once, when the instance is built.
 */
package com.ximalaya.ting.android.xmtrace.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.ting.android.xmtrace.utils.TraceUtils;

import java.util.ArrayList;
import java.util.List;

public class EventDatabase {

    private SQLiteDatabase database;
    private EventDbHelper dbHelper;
    private static EventDatabase instance;
    /**
     * Passed to EventDbHelper; raising it makes onUpgrade drop and recreate the events table.
     */
    private final int version = 2;

    private EventDatabase(Context context){
        dbHelper = new EventDbHelper(context,"TraceDb.db",null,version);
        try{
            // After any failure here the database field stays null; failures other than full
            // storage are also logged.
            database = dbHelper.getWritableDatabase();
        }catch (SQLiteFullException e){
            // storage is full: the database stays unopened
        }catch (Exception e){
            TraceUtils.logError(e);
        }
    }

    /**
     * The context from the first call builds the instance, and contexts passed later are ignored.
     */
    public static EventDatabase getInstance(Context context){
        if(instance == null){
            synchronized(EventDatabase.class){
                if(instance == null){
                    instance = new EventDatabase(context);
                }
            }
        }
        return instance;
    }

    /**
     * Holds the instance lock while it deletes every row; unlike the other methods, it lets
     * exceptions propagate.
     */
    public synchronized void clearEvents(){
        SQLiteStatement statement = database.compileStatement("delete from events");
        statement.executeUpdateDelete();
    }

    public boolean deleteRecent(int len){
        // len is pasted into the SQL text, so it must be a plain integer. The newest rows are
        // picked in a subquery, since DELETE with ORDER BY/LIMIT does not parse on all builds.
        String sql = "delete from events where _id in (select _id from events order by _id desc limit " + len + ")";
        try{
            SQLiteStatement statement = database.compileStatement(sql);
            // Returns true only when at least one row was removed; an error is logged and gives
            // false.
            int count = statement.executeUpdateDelete();
            if(count > 0){
                return true;
            }
        }catch (Exception e){
            TraceUtils.logError(e);
        }
        return false;
    }

    /**
     * Returns content strings newest first by _id: with ids 1 to 5 and len 3, it returns the
     * contents of 5, 4 and 3. On error, whatever was read so far is returned and the error is
     * logged.
     */
    public List<String> getRecentContents(int len){
        List<String> datas = new ArrayList<>(50);
        String sql = "select * from events order by _id desc Limit " + len;
        try{
            Cursor cursor = database.rawQuery(sql, null);
            if(cursor.moveToFirst()){
                do{
                    datas.add(cursor.getString(cursor.getColumnIndex("content")));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            TraceUtils.logError(e);
        }
        return datas;
    }
}
