/*
 * STAND-IN, not the real thing: the handset's UHF RFID reader driver (android.hardware.uhf.magic).
 * Only the members the app calls.
 *
 * InventoryLables() reads the tags named by the system property standin.uhf.tags, a comma-separated
 * list of reads in order (a tag listed twice is read twice), each "EPC:TID" or a 4-character
 * prefix followed by the EPC: each read goes to m_handler as message 0x01 with the tag string,
 * then the end of the inventory as 0x04; until Open() has opened the port it reads no tag.
 * SetTransmissionPower answers 0x11 (power set).
 */
package android.hardware.uhf.magic;

import android.os.Handler;

public class reader {
    public static Handler m_handler;
    private static String port;

    public static void init(String strPort) {
    }

    public static void Open(String strPort) {
        port = strPort;
    }

    public static int SetTransmissionPower(int power) {
        return 0x11;
    }

    public static void InventoryLables() {
        String tags = System.getProperty("standin.uhf.tags", "");
        for (String tag : port == null ? new String[0] : tags.split(",")) {
            if (!tag.trim().isEmpty()) m_handler.obtainMessage(0x01, tag.trim()).sendToTarget();
        }
        m_handler.obtainMessage(0x04).sendToTarget();
    }
}
