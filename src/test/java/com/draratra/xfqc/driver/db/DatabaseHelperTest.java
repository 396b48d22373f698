/*
 * Checks that upgrading the database from version 6 to 7 empties the neworder table while rows in
 * chat and info stay. One row goes into each table through the open database, onUpgrade is called
 * on it directly, and the rows left in each table are counted.
 */
package com.draratra.xfqc.driver.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private static int count(SQLiteDatabase db, String table) {
        // The table name is placed straight into the SQL, so it must be one of the test's own
        // names.
        Cursor c = db.rawQuery("select count(*) from " + table, null);
        // count(*) always returns exactly one row.
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void upgradeDropsPendingOrdersButKeepsChat() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Opening the database creates the chat, neworder and info tables the inserts need.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into chat(d_phone,p_phone,time,content,type) values(?,?,?,?,?)",
                new Object[]{"13800000001", "13900000002", "26-12-16 09:00:00", "你好", "receive"});
        db.execSQL("insert into neworder(order_id,time,start_place,end_place,slon,slat,elon,elat,number,mode)"
                + " values(?,?,?,?,?,?,?,?,?,?)", new Object[]{"7", "t", "a", "b", "1", "2", "3", "4", "1", "0"});
        db.execSQL("insert into info(type,time,content,link) values(?,?,?,?)", new Object[]{100, "t", "通知", "http://x"});

        // Called directly on the open database, so the counts below see the upgraded tables.
        helper.onUpgrade(db, 6, 7);

        assertEquals(1, count(db, "chat"));
        assertEquals(0, count(db, "neworder"));
        assertEquals(1, count(db, "info"));
        db.close();
    }
}
