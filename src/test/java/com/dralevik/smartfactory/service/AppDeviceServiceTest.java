/*
 * Talks to AppDeviceService's port-5030 listener over a raw socket, with hand-built frames of the
 * device 123456789012. frame builds a request with no data and CRC16-CCITT over its first 17
 * bytes, and error builds the 20-byte reply that the service should send for a bad request.
 * connect must run first in each test, because it creates the service and retries until the
 * listener thread has bound its socket.
 */
package com.dralevik.smartfactory.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dralevik.smartfactory.StandIns;
import com.dralevik.smartfactory.util.X;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class AppDeviceServiceTest {
    // a loopback address of its own: the listener of an earlier, undestroyed service keeps port 5030
    private final String ip = "127." + (1 + new Random().nextInt(254)) + "." + (1 + new Random().nextInt(254)) + ".200";
    /**
     * It is set by connect, and destroyClosesTheWokenDeviceAndFreesThePort destroys it through
     * this controller.
     */
    private ServiceController<AppDeviceService> service;

    @Test
    public void badCrcAndUnknownCommandGetErrorReplies() throws Exception {
        Socket s = connect();
        DataInputStream in = new DataInputStream(s.getInputStream());

        byte[] wake = frame(1, 2);
        // Flipping the lowest bit of the CRC's low byte makes the check fail, which must be
        // answered with error code 2.
        wake[18] ^= 1;
        s.getOutputStream().write(wake);
        // The 20-byte buffer is reused for the second reply, which has the same length.
        byte[] reply = new byte[20];
        in.readFully(reply);
        assertArrayEquals(error(wake, 2), reply);

        // Command 9 of type 1 is not a known command, so it must be answered with error code 1.
        byte[] unknown = frame(1, 9);
        s.getOutputStream().write(unknown);
        in.readFully(reply);
        assertArrayEquals(error(unknown, 1), reply);
        s.close();
    }

    @Test
    public void destroyClosesTheWokenDeviceAndFreesThePort() throws Exception {
        Socket s = connect();
        s.getOutputStream().write(frame(1, 2));
        new DataInputStream(s.getInputStream()).readFully(new byte[19]); // the ack
        // The wake is handled on the service's thread, so the test waits until a current receiver
        // exists before destroying.
        assertTrue(StandIns.await(() -> service.get().getDeviceWakeService().getCurrentReceiver() != null));
        service.destroy();
        // A read of -1 means the service closed the device's socket when it was destroyed.
        assertEquals(-1, s.getInputStream().read());
        // Binding the same address and port throws if the destroyed service's listener still held
        // the port.
        new ServerSocket(5030, 0, InetAddress.getByName(ip)).close(); // a new service can listen again
    }

    /** Creates the service on the test's address and connects to its listener. */
    private Socket connect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName(ip));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        service = Robolectric.buildService(AppDeviceService.class).create();
        Socket s = null;
        // There are up to 51 attempts, with 100 ms between them, about 5 seconds in all, before
        // the last refusal is thrown.
        for (int i = 0; s == null; i++) {
            try {
                s = new Socket(ip, 5030);
            } catch (IOException e) { // listener thread not bound yet
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
        s.setSoTimeout(10000);
        return s;
    }

    /** A request of the device 123456789012 (type 0001) without data. */
    private static byte[] frame(int type, int cmd) {
        byte[] f = {0x30, 1, 0, 1, 0, 1, 0x12, 0x34, 0x56, 0x78, (byte) 0x90, 0x12, 1, 0, 2, (byte) type, (byte) cmd, 0, 0};
        int crc = X.crc16_ccitt(f, 17);
        f[17] = (byte) (crc >> 8);
        f[18] = (byte) crc;
        return f;
    }

    /** Error reply: the request's head, length 3, type and command with bit 0x80, the code, CRC. */
    private static byte[] error(byte[] request, int code) {
        // copyOf pads the copy with zeros from 19 to 20 bytes, which makes room for the code byte
        // before the CRC.
        byte[] e = Arrays.copyOf(request, 20);
        e[14] = 3;
        // Setting the high bit of type and command marks the reply: type 1 and command 2 become
        // 0x81 and 0x82.
        e[15] |= 0x80;
        e[16] |= 0x80;
        e[17] = (byte) code;
        int crc = X.crc16_ccitt(e, 18);
        e[18] = (byte) (crc >> 8);
        e[19] = (byte) crc;
        return e;
    }
}
