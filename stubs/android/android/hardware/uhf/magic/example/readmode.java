/*
 * STAND-IN, not the real thing: the tag record of the handset's UHF RFID reader driver
 * (android.hardware.uhf.magic.example). Only the members the app calls.
 */
package android.hardware.uhf.magic.example;

public class readmode {
    private String EPCNo, TIDNo, CountNo;

    public String getEPCNo() {
        return EPCNo;
    }

    public void setEPCNo(String EPCNo) {
        this.EPCNo = EPCNo;
    }

    public String getTIDNo() {
        return TIDNo;
    }

    public void setTIDNo(String TIDNo) {
        this.TIDNo = TIDNo;
    }

    public String getCountNo() {
        return CountNo;
    }

    public void setCountNo(String CountNo) {
        this.CountNo = CountNo;
    }
}
