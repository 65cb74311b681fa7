/*
 * Saves and reads back the rows of ServerInfo, HomeUrl and AppUpdateStatusDao, and checks that a
 * refused save of a null status does not stop a save made on another thread.
 */
package com.dralevik.smartfactory.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.dralevik.smartfactory.model.AppStatusEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsTablesTest {
    @Test
    public void serverInfoHomeUrlAndAppStatusSaveAndReadBackTheirRows() {
        assertTrue(ServerInfo.insertOrUpdateServerInfo("127.0.0.2", 9003));
        Cursor c = ServerInfo.queryServerInfo();
        assertTrue(c.moveToNext());
        // In this cursor, column 1 is the IP and column 2 is the port.
        assertEquals("127.0.0.2", c.getString(1));
        assertEquals(9003, c.getInt(2));

        assertTrue(HomeUrl.insertOrUpdateServerInfo("http://127.0.0.1/home/"));
        c = HomeUrl.queryHomeUrl();
        assertTrue(c.moveToNext());
        assertEquals("http://127.0.0.1/home/", c.getString(1));

        AppStatusEntity status = new AppStatusEntity();
        status.setId(1);
        status.setAppVersionCode(7);
        status.setAppHomeUrl2("http://127.0.0.1/home2/");
        assertTrue(AppUpdateStatusDao.insertOrUpdate(status));
        assertEquals("http://127.0.0.1/home2/", AppUpdateStatusDao.queryForObject().getAppHomeUrl2());
        // Each call to queryForObject reads the row again, so both fields come from storage and
        // not from status.
        assertEquals(7, (int) AppUpdateStatusDao.queryForObject().getAppVersionCode());
    }

    @Test
    public void aRefusedAppStatusLeavesNoTransactionThatBlocksAnotherThreadsSave() throws Exception {
        // A null status is refused with false.
        assertFalse(AppUpdateStatusDao.insertOrUpdate(null));
        AppStatusEntity status = new AppStatusEntity();
        status.setId(1);
        FutureTask<Boolean> save = new FutureTask<>(() -> AppUpdateStatusDao.insertOrUpdate(status));
        new Thread(save).start();
        // If the refused call had left the database blocked, the other thread's save would not
        // finish, and get would throw a TimeoutException after 10 seconds.
        assertTrue(save.get(10, TimeUnit.SECONDS));
    }
}
