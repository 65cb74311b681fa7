package com.dralevik.smartfactory.util;

import static org.junit.Assert.assertTrue;

import android.hardware.uhf.magic.reader;

import com.dralevik.smartfactory.StandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ScannerManagerTest {
    @After
    public void tearDown() {
        System.clearProperty("standin.uhf.tags");
    }

    @Test
    public void theFirstRfidScanOpensTheReaderCountsRepeatsAndReportsTheLastNewTagWithoutThePrefixOfColonlessTags()
            throws Exception {
        Field port = reader.class.getDeclaredField("port"); // the reader as no scan has opened it yet
        port.setAccessible(true);
        port.set(null, null);
        System.setProperty("standin.uhf.tags", "3000E200A1,E200B2:T2,3000E200A1");
        AtomicReference<String> got = new AtomicReference<>();
        new ScannerManager().getScannedID(221, got::set);
        // the repeat of E200A1 only bumps its count, so the last first-seen tag is reported
        assertTrue(StandIns.await(() -> "E200B2".equals(got.get())));
    }
}
