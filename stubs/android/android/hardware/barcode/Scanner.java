/*
 * STAND-IN, not the real thing: the handset's barcode scanner driver (android.hardware.barcode).
 * Only the members the app calls.
 *
 * Read() scans the barcode named by the system property standin.barcode and reports it to
 * m_handler as message 0x0a (a good read, on which the app beeps) with the barcode string; with
 * no such property nothing is in view and nothing is reported.
 */
package android.hardware.barcode;

import android.os.Handler;

public class Scanner {
    public static Handler m_handler;

    public static void InitSCA() {
    }

    public static void Read() {
        String barcode = System.getProperty("standin.barcode");
        if (barcode != null) m_handler.obtainMessage(0x0a, barcode).sendToTarget();
    }
}
