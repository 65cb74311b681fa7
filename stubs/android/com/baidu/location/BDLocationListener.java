/*
 * STAND-IN, not the real thing: the listener interface of the handset's GPS/network location SDK
 * (com.baidu.location). Only the member the app implements with @Override.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
