// Stand-in for AMap's AMapLocation (com.amap.api.location): a location fix of the device. The AMap location service
// reads the device (GPS, cell, Wi-Fi), which is not here; see AMapLocationClient.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(String provider) {
        super(provider);
    }

    /** 0: a good fix (the stand-in reports no failed ones). */
    public int getErrorCode() {
        return 0;
    }
}
