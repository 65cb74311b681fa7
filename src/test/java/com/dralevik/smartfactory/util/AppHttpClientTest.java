package com.dralevik.smartfactory.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.dralevik.smartfactory.StandIns;
import com.dralevik.smartfactory.model.ProductionStatus;
import com.dralevik.smartfactory.model.ProductionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AppHttpClientTest {
    @Test
    public void getAndPostWithAMapOfUrlVariablesDeliverTheAnswer() {
        StandIns.http();
        final AtomicReference<Message> got = new AtomicReference<>();
        AppHttpClient.get(AppUrl.Production.URL_PRODUCTIONS_TYPES_SUBTYPE, new AppHttpClient.DataCallBack() {
            public void onDataCallBack(Message msg) {
                // The message is copied because the one passed in may be recycled by Android once
                // the callback returns.
                got.set(Message.obtain(msg));
            }
        }, ProductionType[].class, Collections.singletonMap("parentid", 0));
        assertTrue(StandIns.await(() -> got.get() != null));
        assertEquals(0, got.get().what);
        assertTrue(((ProductionType[]) got.get().obj).length > 1);

        ProductionStatus record = new ProductionStatus();
        // The nanoTime suffix gives each run a new RFID, so the post does not clash with records
        // left by earlier runs.
        record.rfid = "E" + System.nanoTime();
        got.set(null);
        AppHttpClient.post(AppUrl.Production.URL_PRODUCTION_STATUSES_IDX, record, new AppHttpClient.DataCallBack() {
            public void onDataCallBack(Message msg) {
                got.set(Message.obtain(msg));
            }
        }, int.class, Collections.<String, Object>emptyMap());
        assertTrue(StandIns.await(() -> got.get() != null));
        assertEquals(0, got.get().what);
        // The post answers with an int, which must be positive for the new record.
        assertTrue((Integer) got.get().obj > 0);
    }

    @Test
    public void aServerThatNeverAnswersFailsTheRequestAtTheReadTimeout() throws Exception {
        // Port 0 takes any free port, and try-with-resources closes the server after the test.
        try (ServerSocket silent = new ServerSocket(0)) {
            final AtomicReference<Message> got = new AtomicReference<>();
            AppHttpClient.get("http://127.0.0.1:" + silent.getLocalPort() + "/", new AppHttpClient.DataCallBack() {
                public void onDataCallBack(Message msg) {
                    got.set(Message.obtain(msg));
                }
            }, String.class);
            // The connection is accepted but nothing is ever written, so the client can only fail
            // by reading too long.
            try (Socket accepted = silent.accept()) {
                assertTrue(StandIns.await(() -> got.get() != null)); // 15 s read timeout, within the 20 s wait
                assertEquals(-1, got.get().what);
            }
        }
    }
}
