package com.dralevik.smartfactory.util;

/**
 * Frame helpers: unsigned big-endian reads, BCD strings, number formatting and the CRC of the
 * device protocol. Offsets are byte offsets, "to" is inclusive.
 */
public class X {
	public static int bti(byte b) {
		return b & 0xFF;
	}

	public static int bti22(byte[] buf, int off) {
		return (bti(buf[off]) << 8) | bti(buf[off + 1]);
	}

	public static long bti42(byte[] buf, int off) {
		return ((long) bti22(buf, off) << 16) | bti22(buf, off + 2);
	}

	/** Two BCD digits a byte: 00 01 gives "0001". */
	public static String bytes_to_bcd_str(byte[] buf, int from, int to) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i <= to; i++)
			sb.append(Character.forDigit(bti(buf[i]) >> 4, 16)).append(Character.forDigit(buf[i] & 0x0F, 16));
		return sb.toString();
	}

	/** The bytes read as one unsigned big-endian number, in decimal digits. */
	public static String hex_to_strbcd(byte[] buf, int from, int to) {
		long v = 0;
		for (int i = from; i <= to; i++)
			v = (v << 8) | bti(buf[i]);
		return String.valueOf(v);
	}

	/** "0102" gives {0x01, 0x02}; null unless the string is an even number of decimal digits. */
	public static byte[] strbcd_to_hex(String s) {
		if (s == null || s.length() % 2 != 0 || !s.matches("[0-9]*"))
			return null;
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) (((s.charAt(2 * i) - '0') << 4) | (s.charAt(2 * i + 1) - '0'));
		return b;
	}

	public static String str(double v) {
		return String.valueOf(v);
	}

	public static String str(int v) {
		return String.valueOf(v);
	}

	/** Date and time as the device sends it: year (2 bytes), month, day, hour, minute, second. */
	public static String str(byte y1, byte y2, byte mon, byte day, byte h, byte min, byte s) {
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", bti22(new byte[] { y1, y2 }, 0), bti(mon), bti(day),
				bti(h), bti(min), bti(s));
	}

	public static double std(String s) {
		return Double.parseDouble(s);
	}

	public static int sti(String s) {
		return Integer.parseInt(s);
	}

	/** CRC-16/CCITT-FALSE (poly 0x1021, init 0xFFFF) over buf[0..n-1]. */
	public static int crc16_ccitt(byte[] buf, int n) {
		int crc = 0xFFFF;
		for (int i = 0; i < n; i++) {
			crc ^= bti(buf[i]) << 8;
			for (int k = 0; k < 8; k++)
				crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
		}
		return crc;
	}
}
