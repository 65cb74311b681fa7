/*
 * Routes hardware key presses to either a barcode scanner or a UHF RFID reader and delivers the
 * scanned text to one callback supplied by the caller. The constructor starts the barcode module
 * and points both drivers' static m_handler fields at one shared Handler, so every result comes
 * back as a Message. Changing the device type re-initializes hardware only when it differs from
 * currentDevice. RFID reads collect in rfidInfoList with a count per EPC, and message 0x4 reports
 * the EPC of the last entry added.
 */
package com.dralevik.smartfactory.util;

import android.hardware.barcode.Scanner;
import android.hardware.uhf.magic.example.readmode;
import android.hardware.uhf.magic.reader;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class ScannerManager {

    /**
     * Holds one entry per distinct EPC with a read count; it is cleared at the start of each RF
     * scan.
     */
    private List<readmode> rfidInfoList = new ArrayList<readmode>();
    private String scannedID;

    private String m_strresult="";         // Search result
    /* Query the previous EPC store the result */
    private String m_Epcresult = "";
    /* Query out of the previous TID value string */
    private String m_Tidresult = "";
    private int m_nCount = 0;

    public interface DataCallBack {//定义数据返回时的回调接口
        void onDataCallBack(String data);
    }

    public enum ScanDevice {
        UHF, SCA;
    }

    /**
     * Starts as SCA because the constructor has already run Scanner.InitSCA, so the first barcode
     * key press does not initialize the module again.
     */
    private ScanDevice currentDevice = ScanDevice.SCA;
    /**
     * Replaced on every getScannedID call; while it is null, handler results are dropped.
     */
    private DataCallBack dataCallBack = null;

    /**
     * 初始化超高频设备
     */
    private void InitUHF() {
        String strPort = "/dev/ttyMT2";
        // The port is set up with init before Open uses it.
        reader.init(strPort);    /* Initialize module serial port, USB devices to open the port settings the port path*/
        reader.Open(strPort);  /* Open the serial module, USB devices */
        /*Set transmit power, retrying up to three times, prepared for read and write operations*/
        if (reader.SetTransmissionPower(1950) != 0x11 && reader.SetTransmissionPower(1950) != 0x11) {
            // This third attempt runs only when both earlier calls returned something other than
            // 0x11, because && short-circuits; its result is not checked.
            reader.SetTransmissionPower(1950);
        }
    }

    /**
     * 初始化设备
     *
     * @param d
     */
    private void initDeive(ScanDevice d) {
        // Repeated presses for the same device skip hardware setup, and currentDevice is updated
        // only after setup.
        if (currentDevice != d) {
            switch (d) {
                case UHF:
                    InitUHF();
                    break;
                case SCA:
                    Scanner.InitSCA();
                    break;
                default:
                    break;
            }
            currentDevice = d;
        }
    }

    public ScannerManager() {
        Scanner.InitSCA();
        // The handler field initializer runs before the constructor body, so a non-null Handler is
        // assigned here.
        reader.m_handler = handler;
        Scanner.m_handler = handler;
    }

    /**
     * Key 220 scans a barcode and key 221 runs an RFID inventory. Key 92 calls Scanner.Read
     * without changing currentDevice. Any other code only replaces the callback.
     */
    public void getScannedID(int keyCode, DataCallBack callBack) {
        this.dataCallBack = callBack;
        switch (keyCode) {
            case 92:
                Scanner.Read();
                break;
            case 220://扫描条码
                initDeive(ScanDevice.SCA);
                Scanner.Read();//条码扫描
                break;
            case 221: //扫描RF
                // Clearing first means counts and the 0x4 report reflect only tags from this
                // inventory.
                rfidInfoList.clear();
                initDeive(ScanDevice.UHF);
                reader.InventoryLables(); //结果通过handler返回
                break;
        }
    }

    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so ScannerManager must
     * be created on a thread with a Looper.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0x01:
                    readmode model = new readmode();
                    String readerdata = (String) msg.obj;
                    // "EPC:TID" data is split in two, so "AB12:CD34" gives EPC AB12 and TID CD34.
                    if (readerdata.contains(":")) {
                        String[] arrString = readerdata.split(":");
                        model.setEPCNo(arrString[0]);
                        model.setTIDNo(arrString[1]);
                    } else {
                        // Otherwise the first four characters are dropped, so "XXXXABCD" gives EPC
                        // ABCD; data shorter than four characters throws.
                        readerdata = readerdata.substring(4, readerdata.length());
                        model.setEPCNo(readerdata);
                    }
                    IsRfidScanned(model, 1);
                    break;
                case 0x4:
                    // Only the most recently added EPC is reported, and nothing is reported if no
                    // tag was read.
                    if (dataCallBack != null && rfidInfoList.size() > 0) {
                        dataCallBack.onDataCallBack(rfidInfoList.get(rfidInfoList.size() - 1)
                                .getEPCNo().toString());
                    }
                    break;
                case 0x8: //Bar code data callback
                    if (dataCallBack != null) {
                        dataCallBack.onDataCallBack((String) msg.obj);
                    }
                    break;
                // The tone starts on its own thread before the text is forwarded.
                case 0x0a:
                    SoundManager.play();
                    if (dataCallBack != null) {
                        dataCallBack.onDataCallBack((String) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }

        // Does a linear search by EPC. On a match it parses the stored count, adds number and
        // returns true, so a tag read twice holds "2". Otherwise it stores a copy with the count
        // set to number and returns false.
        private Boolean IsRfidScanned(readmode rfidInfo, int number) {
            int count = rfidInfoList.size();
            for (int i = 0; i < count; i++) {
                if (rfidInfoList.get(i).getEPCNo().equals(rfidInfo.getEPCNo())) {
                    int newcount = Integer.parseInt((rfidInfoList.get(i).getCountNo()));
                    rfidInfoList.get(i).setCountNo(String.valueOf(newcount + number));
                    return true;
                }
            }
            readmode model = new readmode();
            model.setEPCNo(rfidInfo.getEPCNo());
            model.setTIDNo(rfidInfo.getTIDNo());
            model.setCountNo(String.valueOf(number));
            rfidInfoList.add(model);
            return false;
        }
    };
}
