/*
 * Runs AppSocketClient in online mode against a raw ServerSocket that plays the server. The
 * @Before method connects the client with an online frame, reads it on the peer side and answers
 * with the online reply, so every test starts on a connected client that the peer can feed frames.
 * frame builds any frame on a given header, with a length byte of data plus 2 and a CRC16-CCITT
 * high byte first; read takes exactly n bytes from the peer.
 */
package com.dralevik.smartfactory.util;

import static com.dralevik.smartfactory.StandIns.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/** AppSocketClient against a raw socket peer in the test (the server side of the online mode). */
@RunWith(RobolectricTestRunner.class)
public class AppSocketClientTest {
    /**
     * These are the 12 header bytes of device 123456789012 of type 0001, the same header the
     * service tests use.
     */
    private static final byte[] DEVICE = {0x30, 0x01, 0x00, 0x01, 0x00, 0x01, 0x12, 0x34, 0x56, 0x78, (byte) 0x90, 0x12};
    private final AppSocketClient client = new AppSocketClient(RuntimeEnvironment.getApplication());
    /**
     * It starts at 1, so 0 means success and -1 means failure, and neither can be mistaken for the
     * initial value.
     */
    private final AtomicInteger result = new AtomicInteger(1);
    private ServerSocket server;
    private Socket peer;
    private DataInputStream in;
    private OutputStream out;

    @Before
    public void online() throws Exception {
        // Backlog 1 on an ephemeral loopback port, because only the one client connects.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        byte[] online = frame(DEVICE, 0x10, 0x01, new byte[0]);
        client.connect("127.0.0.1", server.getLocalPort(), online, online.length, msg -> result.set(msg.what));
        peer = server.accept();
        in = new DataInputStream(peer.getInputStream());
        out = peer.getOutputStream();
        // The online frame of type 0x10, command 1, with no data, is 19 bytes long.
        assertArrayEquals(online, read(19));
        // The reply sets the high bit of the command, 0x81, and the connect callback must then
        // report 0.
        out.write(frame(DEVICE, 0x10, 0x81, new byte[0]));
        assertTrue(await(() -> result.get() == 0));
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        peer.close();
    }

    @Test
    public void repeatedWakeOfTheSameIdFiresNoSecondCallback() throws Exception {
        AtomicInteger wakes = new AtomicInteger();
        // The callback is set after online, so it counts only wakes sent by this test.
        client.setDeviceWakeCallBack(msg -> wakes.incrementAndGet());
        for (int i = 0; i < 2; i++) {
            out.write(frame(DEVICE, 0x01, 0x02, new byte[0]));
            assertEquals((byte) 0x82, read(19)[16]); // every wake is acked
        }
        out.write(frame(DEVICE, 0x03, 0x01, new byte[0])); // answered (error 01) only after the second wake is handled
        // The 20-byte error reply works as a barrier: once it has arrived, both wakes have been
        // handled.
        read(20);
        // Wake callbacks are run on the main looper, so idling it delivers any callback before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, wakes.get());
        assertEquals("123456789012", client.getDeviceId());
    }

    @Test
    public void replyWithTheErrorBitIsDroppedAndTheRequestFails() throws Exception {
        byte[] info = frame(DEVICE, 0x01, 0x03, new byte[0]);
        // The info request is type 1, command 3, and result is reset to -1 only through this
        // send's callback.
        client.send(info, info.length, msg -> result.set(msg.what));
        read(19);
        // The reply has the error bit set on type and command, 0x81 and 0x83, and carries one code
        // byte.
        out.write(frame(DEVICE, 0x81, 0x83, new byte[] {0x01}));
        assertTrue(await(() -> result.get() == -1));
    }

    @Test
    public void wakeOfATypeWithAByteOf0x80OrMoreNamesTheType() throws Exception {
        // Row 153 is the type with low byte 0x99, which is negative as a Java byte.
        new com.dralevik.smartfactory.sqlite.SqliteDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("insert into sensor_types(id, name, year_no,month_no,max_no,show_status,del_status)"
                        + " values(153,'压力传感器',0,0,0,1,0)");
        byte[] head = DEVICE.clone();
        head[5] = (byte) 0x99;
        out.write(frame(head, 0x01, 0x02, new byte[0]));
        read(19);
        // The wake is acked first, but its id is recorded asynchronously, so the test waits for
        // it.
        assertTrue(await(() -> "123456789012".equals(client.getDeviceId())));
        assertEquals("压力传感器", client.getDeviceTypeName());
    }

    private byte[] read(int n) throws Exception {
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }

    private static byte[] frame(byte[] head, int type, int cmd, byte[] data) {
        // copyOf pads with zeros, so byte 13 stays 0; 19 bytes are 12 of header, 5 fixed bytes
        // from index 12 to 16, and 2 of CRC.
        byte[] f = Arrays.copyOf(head, 19 + data.length);
        f[12] = 1;
        // The length counts type, command and data: an empty frame has 2, and one code byte gives
        // 3.
        f[14] = (byte) (data.length + 2);
        f[15] = (byte) type;
        f[16] = (byte) cmd;
        System.arraycopy(data, 0, f, 17, data.length);
        // The CRC covers everything before it: for the 19-byte frame that is bytes 0 to 16.
        int crc = X.crc16_ccitt(f, f.length - 2);
        f[f.length - 2] = (byte) (crc >> 8);
        f[f.length - 1] = (byte) crc;
        return f;
    }
}
