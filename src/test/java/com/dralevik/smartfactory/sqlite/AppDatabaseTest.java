/*
 * Checks that App's onCreate has opened the seeded database: the first two sensor types ordered by
 * id and the single server_info row hold their seeded values.
 */
package com.dralevik.smartfactory.sqlite;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dralevik.smartfactory.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    @Test
    public void appOnCreateOpensTheSeededDatabase() {
        SQLiteDatabase db = App.getContext().getSqliteDB();
        Cursor c = db.rawQuery("select id, name from sensor_types order by id", null);
        c.moveToNext();
        // Column 1 is name; the first seeded type is the same name that the hand-set screen shows
        // for type 0001.
        assertEquals("示功图传感器", c.getString(1));
        c.moveToNext();
        assertEquals("套压传感器", c.getString(1));
        c.close();
        c = db.rawQuery("select server_ip, server_port from server_info", null);
        c.moveToNext();
        assertEquals("127.0.0.1", c.getString(0));
        // The seeded server points at port 9002 on the loopback address.
        assertEquals(9002, c.getInt(1));
        c.close();
    }
}
