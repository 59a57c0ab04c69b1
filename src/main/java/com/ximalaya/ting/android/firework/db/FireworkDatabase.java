/*
 * Stores firework display state in a local SQLite database through one process-wide instance. It
 * keeps three kinds of data: records of shown items keyed by destination URL or resource MD5, a
 * single global frequency-control row, and per-plan firework control rows. The constructor opens a
 * writable database through FireworkDbHelper once, and every method then works on that one handle.
 * Every method catches its exceptions, so a failure shows up as -1, null or no effect rather than
 * a throw. Show records are written by insertShowInfo, looked up by findShowInfo and pruned by
 * time with deleteShowInfoBefore, while trimFireworkInfo keeps firework_info to roughly 150 rows.
 */
package com.ximalaya.ting.android.firework.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.ting.android.firework.model.AdShowInfo;
import com.ximalaya.ting.android.firework.model.FireworkFqControl;

import java.net.URLEncoder;

public class FireworkDatabase {
    /**
     * Passed to FireworkDbHelper; raising it makes the helper's onUpgrade drop and recreate
     * firework_show_info the next time the database is opened.
     */
    private final int dbVersion = 2;
    private FireworkDbHelper helper;
    private SQLiteDatabase database;
    /**
     * Created lazily by getInstance; the Context passed on the first call is the only one used,
     * and later contexts are ignored.
     */
    private static FireworkDatabase instance;

    private FireworkDatabase(Context context) {
        helper = new FireworkDbHelper(context, "firework.db", null, dbVersion);
        try {
            // If opening fails, database stays null, and each later query throws a
            // NullPointerException that the method's own catch absorbs, yielding -1, null or
            // nothing.
            database = helper.getWritableDatabase();
        } catch (SQLiteFullException e) {
            // 可能磁盘已满
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static FireworkDatabase getInstance(Context context) {
        // Checked again inside the lock so two threads racing on the first call build only one
        // instance.
        if (instance == null) {
            synchronized (FireworkDatabase.class) {
                if (instance == null) {
                    instance = new FireworkDatabase(context);
                }
            }
        }
        return instance;
    }


    public synchronized long insertShowInfo(AdShowInfo showInfo) {
        // Stays -1 when anything throws; otherwise executeInsert supplies the new row id.
        long result = -1;
        try {
            SQLiteStatement statement = database.compileStatement("insert into firework_show_info(firework_id,show_time,res_md5,dest_url,res_type,other) values(?,?,?,?,?,?)");
            statement.bindLong(1, showInfo.adId);
            statement.bindLong(2, showInfo.showTime);
            statement.bindString(3, showInfo.resMd5 + "");
            // The URL is stored URL-encoded, for example "a b" becomes "a+b", so findShowInfo must
            // encode its argument the same way before comparing. A null URL or MD5 is stored as
            // the text "null" because of the + "" concatenation.
            statement.bindString(4, URLEncoder.encode(showInfo.destUrl + "", "UTF-8"));
            statement.bindLong(5, showInfo.resType);
            statement.bindNull(6);

            result = statement.executeInsert();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public synchronized AdShowInfo findShowInfo(String destUrl, String resMd5) {
        // With neither key there is nothing to match, so null is returned without querying.
        if (destUrl == null && resMd5 == null) {
            return null;
        }
        AdShowInfo info = null;
        try {
            destUrl = destUrl == null ? destUrl : URLEncoder.encode(destUrl, "UTF-8");
            // The query uses whichever keys are non-null. With both keys, a row matching either
            // the URL or the MD5 counts, and limit 1 keeps only the first such row.
            final String sql = destUrl == null ? "select * from firework_show_info where res_md5 = ? limit 1 " :
                    resMd5 == null ? "select * from firework_show_info where dest_url = ? limit 1 " :
                            "select * from firework_show_info where dest_url = ? or res_md5 = ? limit 1 ";
            final String[] args = destUrl == null ? new String[]{resMd5} :
                    resMd5 == null ? new String[]{destUrl} :
                            new String[]{destUrl, resMd5};
            Cursor cursor = database.rawQuery(sql, args);
            if (cursor == null) {
                return null;
            }
            // Built before the row check, so a query with no match returns an AdShowInfo with
            // default fields rather than null.
            info = new AdShowInfo();
            if (cursor.moveToFirst()) {
                info.adId = cursor.getInt(cursor.getColumnIndex("firework_id"));
                info.showTime = cursor.getLong(cursor.getColumnIndex("show_time"));
                // Comes back in its stored, URL-encoded form.
                info.destUrl = cursor.getString(cursor.getColumnIndex("dest_url"));
                info.resMd5 = cursor.getString(cursor.getColumnIndex("res_md5"));
                info.resType = cursor.getInt(cursor.getColumnIndex("res_type"));
            }
            cursor.close();
        } catch (Exception e) {
        }
        return info;

    }

    /**
     * @param time 早于这个时间点的 ShowInfo 信息
     */
    public synchronized void deleteShowInfoBefore(long time) {
        try {
            // Inclusive: rows whose show_time equals time are removed as well.
            final String sql = "delete from firework_show_info where show_time <= " + time;
            database.compileStatement(sql).executeUpdateDelete();
        } catch (Exception e) {

        }
    }

    public long saveGlobalControl(FireworkFqControl.GlobalControl c) {
        long result = -1;
        try {
            // tag is the primary key, so replace into overwrites any existing row with the same
            // tag and leaves one row per tag.
            final SQLiteStatement statement = database.compileStatement(
                    "replace into global_control(tag,intervalMilliseconds,lastPopupTime,limitCount,resourceIntervals,todayInitTime,showCount) values(?,?,?,?,?,?,?)");
            statement.bindString(1, c.getTag());
            statement.bindLong(2, c.getIntervalMilliseconds());
            statement.bindLong(3, c.getLastPopupTime());
            statement.bindLong(4, c.getLimitCount());
            statement.bindLong(5, c.getResourceIntervals());
            statement.bindLong(6, c.getTodayInitTime());
            statement.bindLong(7, c.getShowCount());
            result = statement.executeInsert();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public FireworkFqControl.GlobalControl loadGlobalControl() {
        Cursor cursor = null;
        FireworkFqControl.GlobalControl globalControl = null;
        try {
            // Only the row tagged global_tag is read; if that row is missing, the result stays
            // null.
            cursor = database.rawQuery("select * from global_control where tag = 'global_tag'", null);
            if (cursor != null && cursor.moveToNext()) {
                globalControl = new FireworkFqControl.GlobalControl();
                globalControl.setIntervalMilliseconds(cursor.getLong(cursor.getColumnIndex("intervalMilliseconds")));
                globalControl.setLastPopupTime(cursor.getLong(cursor.getColumnIndex("lastPopupTime")));
                globalControl.setLimitCount(cursor.getInt(cursor.getColumnIndex("limitCount")));
                globalControl.setResourceIntervals(cursor.getLong(cursor.getColumnIndex("resourceIntervals")));
                globalControl.setTodayInitTime(cursor.getLong(cursor.getColumnIndex("todayInitTime")));
                globalControl.setShowCount(cursor.getInt(cursor.getColumnIndex("showCount")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return globalControl;
    }

    public FireworkFqControl.FireworkControl loadFireworkControl(int planId, int fireworkId) {
        Cursor cursor = null;
        FireworkFqControl.FireworkControl fwControl = null;
        try {
            // planId and fireworkId together form the table's primary key, so at most one row can
            // match.
            cursor = database.rawQuery("select * from firework_info where planId = " + planId + " and fireworkId = " + fireworkId + " limit 1", null);
            if (cursor != null && cursor.moveToNext()) {
                fwControl = new FireworkFqControl.FireworkControl(planId, fireworkId);
                // hasShow is stored as an integer, and only 1 reads as true.
                fwControl.setHasShow(cursor.getInt(cursor.getColumnIndex("hasShow")) == 1 ? true : false);
                fwControl.setLastShowTime(cursor.getLong(cursor.getColumnIndex("lastShowTime")));
                fwControl.setDestUrl(cursor.getString(cursor.getColumnIndex("destUrl")));
                fwControl.setResMd5(cursor.getString(cursor.getColumnIndex("resMd5")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fwControl;
    }

    public void trimFireworkInfo() {
        try {
            Cursor cursor = database.rawQuery("select planId from firework_info", null);
            if (cursor == null) {
                return;
            }
            // Only the row count is needed from this cursor.
            final long count = cursor.getCount();
            cursor.close();
            if (count <= 150) {
                return;
            }
            // drop the entries with the oldest show times beyond 150 rows
            final long limit = count - 150;
            // Example: 160 rows give a limit of 10, selecting the ten earliest lastShowTime
            // values. The delete matches by time, so every row sharing one of those times is
            // removed too, and more than ten rows can go.
            final String sql = "delete from firework_info where lastShowTime in (select lastShowTime from firework_info order by lastShowTime asc limit " + limit + ")";
            database.compileStatement(sql).executeUpdateDelete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
