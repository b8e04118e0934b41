// Stand-in for AMap's AMapLocationClient (com.amap.api.location), which reports the device's location. The AMap
// location service reads the device (GPS, cell, Wi-Fi), which is not here: the device's location is what a test
// or the launcher sets with the static setDeviceLocation (none at first, and then no fix is reported). A started
// client reports it on start and again each time it is set, on the main thread; a client with onceLocation stops
// after its first fix.
package com.amap.api.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

    private static final List<AMapLocationClient> started = new ArrayList<>();
    private static AMapLocation deviceLocation;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private AMapLocation lastKnownLocation;

    public AMapLocationClient(Context context) {
    }

    /** For tests and the launcher: the device's location, reported to the started clients. */
    public static void setDeviceLocation(double latitude, double longitude) {
        AMapLocation location = new AMapLocation(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        deviceLocation = location;
        for (AMapLocationClient client : new ArrayList<>(started)) {
            client.report();
        }
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (!started.contains(this)) {
            started.add(this);
        }
        report();
    }

    public void stopLocation() {
        started.remove(this);
        handler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    public boolean isStarted() {
        return started.contains(this);
    }

    public AMapLocation getLastKnownLocation() {
        return lastKnownLocation;
    }

    private void report() {
        final AMapLocation location = deviceLocation;
        if (location == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isStarted()) {
                    return;
                }
                lastKnownLocation = location;
                if (option.isOnceLocation()) {
                    stopLocation();
                }
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
