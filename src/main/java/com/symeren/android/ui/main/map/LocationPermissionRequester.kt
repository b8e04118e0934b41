package com.symeren.android.ui.main.map

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

/**
 * Asks for the location permission on behalf of a map screen and tells its LocationCallback the answer. The screen
 * passes its onRequestPermissionsResult on to this requester.
 */
open class LocationPermissionRequester(protected val activity: Activity, private val callback: LocationCallback) {

    interface LocationCallback {
        fun onPermissionGranted()
        fun onPermissionDenied()
    }

    /**
     * Reports at once when the permission is already held; else the system asks the user.
     */
    fun requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            onGranted()
        } else {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION_PERMISSION)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_LOCATION_PERMISSION) {
            return
        }
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            onGranted()
        } else {
            callback.onPermissionDenied()
        }
    }

    protected open fun onGranted() {
        callback.onPermissionGranted()
    }

    companion object {
        const val REQUEST_LOCATION_PERMISSION = 31
    }
}
