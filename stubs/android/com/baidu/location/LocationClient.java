/*
 * STAND-IN, not the real thing: the client of the handset's GPS/network location SDK
 * (com.baidu.location). Only the members the app calls.
 *
 * After start() it reports a fix to the registered listeners on the main thread, at once and then
 * every scan span (>= 1000 ms; a smaller span locates once), until stop(). The fix comes from the
 * system property standin.location = "latitude,longitude[,satellites]", read at each fix: with it,
 * a GPS fix at those coordinates; without it (or unreadable), a fix that is neither GPS nor network.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        public void run() {
            if (!started) return;
            BDLocation fix = fix(System.getProperty("standin.location"));
            for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) l.onReceiveLocation(fix);
            if (started && option.scanSpan >= 1000) main.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) return;
        started = true;
        main.post(locate);
    }

    public void stop() {
        started = false;
        main.removeCallbacks(locate);
    }

    private static BDLocation fix(String setting) {
        String[] p = setting == null ? new String[0] : setting.split(",");
        try {
            if (p.length >= 2) {
                return new BDLocation(BDLocation.TypeGpsLocation, Double.parseDouble(p[0].trim()),
                        Double.parseDouble(p[1].trim()), p.length > 2 ? Integer.parseInt(p[2].trim()) : 0);
            }
        } catch (NumberFormatException e) {
            // an unreadable setting is no fix
        }
        return new BDLocation(BDLocation.TypeCriteriaException, 0, 0, 0);
    }
}
