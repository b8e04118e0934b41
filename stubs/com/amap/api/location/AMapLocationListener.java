// Stand-in for AMap's AMapLocationListener (com.amap.api.location): hears the device's location fixes. The AMap
// location service reads the device, which is not here; see AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
