package com.symeren.android.ui.main.map

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings

/**
 * Asks for the location permission (see LocationPermissionRequester) and then for the device's location setting:
 * when it is off, the settings screen is opened once. SettingsCallback.onLocationEnabled is told when both are on.
 * The screen passes its onActivityResult on to this requester.
 */
class LocationEnableRequester(activity: Activity,
                              locationCallback: LocationCallback,
                              private val settingsCallback: SettingsCallback)
    : LocationPermissionRequester(activity, locationCallback) {

    interface SettingsCallback {
        fun onLocationEnabled()
    }

    private var settingsRequested = false

    fun checkLocationEnabled() {
        requestLocationPermission()
    }

    override fun onGranted() {
        super.onGranted()
        if (isLocationEnabled()) {
            settingsCallback.onLocationEnabled()
        } else if (!settingsRequested) {
            settingsRequested = true
            activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The settings screen gives no result of its own, so the setting is read again.
        if (requestCode == REQUEST_LOCATION_SETTINGS && isLocationEnabled()) {
            settingsCallback.onLocationEnabled()
        }
    }

    private fun isLocationEnabled(): Boolean {
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
        return manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)
    }

    companion object {
        const val REQUEST_LOCATION_SETTINGS = 32
    }
}
