/*
 * Clears the EventDatabase singleton by reflection and gets a new instance for the current
 * application. It writes three rows straight into the "events" table of "TraceDb.db" through the
 * platform SQLite API, bypassing the class. It then checks getRecentContents(n) and
 * deleteRecent(n). The test only works if the class reads that same file and table.
 */
package com.ximalaya.ting.android.xmtrace.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventDatabaseTest {

    @Test
    public void uploadedRecentEventsAreDeletedAndOlderOnesStay() throws Exception {
        // a fresh process: the singleton may still hold the database of an app started by an earlier test
        Field instance = EventDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        EventDatabase events = EventDatabase.getInstance(context);
        // Rows are inserted in order first, second, third. Closing the handle before querying
        // leaves the class to read the file on its own.
        SQLiteDatabase db = context.openOrCreateDatabase("TraceDb.db", Context.MODE_PRIVATE, null);
        for (String content : new String[]{"first", "second", "third"}) {
            ContentValues row = new ContentValues();
            row.put("content", content);
            db.insert("events", null, row);
        }
        db.close();

        // Asking for 2 of 3 rows returns exactly 2.
        assertEquals(2, events.getRecentContents(2).size());
        assertTrue(events.deleteRecent(2));
        // Only "first" is left after deleteRecent(2), so "recent" means the most recently inserted
        // rows. A limit of 200 returns only the one row that remains.
        assertEquals(Collections.singletonList("first"), events.getRecentContents(200));
    }
}
