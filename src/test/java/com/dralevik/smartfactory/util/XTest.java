/*
 * Pins X's helpers to fixed values: a checksum of two literal frames, a twelve-digit id to bytes
 * and back, unsigned big-endian reads and a date string.
 */
package com.dralevik.smartfactory.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class XTest {
    private static byte[] bytes(int... b) {
        byte[] f = new byte[b.length];
        for (int i = 0; i < b.length; i++) f[i] = (byte) b[i];
        return f;
    }

    @Test
    public void crcOfTheLiteralOnlineAndOfflineFrames() {
        byte[] online = bytes(0x30, 1, 0, 1, 0, 4, 0x16, 7, 0, 4, 0, 1, 1, 0, 2, 0x10, 1, 0x1E, 0xE3);
        byte[] offline = bytes(0x30, 1, 0, 1, 0, 4, 0x16, 7, 0, 4, 0, 1, 1, 0, 2, 0x10, 2, 0x2E, 0x80);
        // Over the first 17 bytes, each expected value equals the frame's last two bytes, high
        // byte first.
        assertEquals(0x1EE3, X.crc16_ccitt(online, 17));
        assertEquals(0x2E80, X.crc16_ccitt(offline, 17));
        // With those two bytes included, the result must be 0.
        assertEquals(0, X.crc16_ccitt(online, 19));
    }

    @Test
    public void bcdIdBothWaysAndRejectsNonDigits() {
        byte[] id = X.strbcd_to_hex("160700040001");
        assertArrayEquals(bytes(0x16, 0x07, 0x00, 0x04, 0x00, 0x01), id);
        // Arguments 0 and 5 must give back all six bytes as twelve digits.
        assertEquals("160700040001", X.bytes_to_bcd_str(id, 0, 5));
        assertNull(X.strbcd_to_hex("16070004000A"));
    }

    @Test
    public void unsignedBigEndianReadsAtByteOffsets() {
        byte[] b = bytes(0x03, 0xFF, 0xFE, 0x80, 0x00, 0x00, 0x01);
        assertEquals(255, X.bti(b[1]));
        assertEquals(0xFFFE, X.bti22(b, 1));
        // Bytes 80 00 00 01 from offset 3 give 0x80000001, kept positive as a long.
        assertEquals(0x80000001L, X.bti42(b, 3));
        // The year comes as two bytes, 07 E0 = 2016.
        assertEquals("2016-08-16 13:00:07", X.str((byte) 0x07, (byte) 0xE0, (byte) 8, (byte) 16, (byte) 13, (byte) 0, (byte) 7));
    }
}
