/*
 * STAND-IN, not the real thing: the fix object of the handset's GPS/network location SDK
 * (com.baidu.location). Only the members the app calls. Built by the stand-in LocationClient.
 */
package com.baidu.location;

public class BDLocation {
    /** Type codes of a fix: satellite (GPS) fix, network fix; any other code means no usable fix. */
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    static final int TypeCriteriaException = 62;

    private final int locType;
    private final double latitude, longitude;
    private final int satelliteNumber;

    BDLocation(int locType, double latitude, double longitude, int satelliteNumber) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.satelliteNumber = satelliteNumber;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }
}
