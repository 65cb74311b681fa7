package com.dralevik.smartfactory.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.dralevik.smartfactory.StandIns;
import com.dralevik.smartfactory.model.ProductionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AppHttpClientTest {
    @Test
    public void getWithAMapOfUrlVariablesDeliversTheAnswer() {
        StandIns.http();
        final AtomicReference<Message> got = new AtomicReference<>();
        AppHttpClient.get(AppUrl.Production.URL_PRODUCTIONS_TYPES_SUBTYPE, new AppHttpClient.DataCallBack() {
            public void onDataCallBack(Message msg) {
                got.set(Message.obtain(msg));
            }
        }, ProductionType[].class, Collections.singletonMap("parentid", 0));
        assertTrue(StandIns.await(() -> got.get() != null));
        assertEquals(0, got.get().what);
        assertTrue(((ProductionType[]) got.get().obj).length > 1);
    }
}
