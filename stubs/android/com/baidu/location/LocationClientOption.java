/*
 * STAND-IN, not the real thing: the options of the handset's GPS/network location SDK
 * (com.baidu.location). Only the members the app calls; the stand-in LocationClient reads the scan span.
 */
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    String coorType;
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between fixes; below 1000 the SDK locates only once. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
