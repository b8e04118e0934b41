package com.symeren.android.ui.main.map

import android.content.Context
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener

/**
 * The app's one AMap location client, shared by the map screens: startLocation reports fixes to the
 * given listener until stopLocation.
 */
class LocationManager(context: Context) {

    private val locationClient = AMapLocationClient(context.applicationContext)

    fun startLocation(listener: AMapLocationListener) {
        locationClient.setLocationOption(AMapLocationClientOption()
                .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy))
        locationClient.setLocationListener(listener)
        locationClient.startLocation()
    }

    fun stopLocation() {
        locationClient.stopLocation()
    }
}
