/*
 * Asks for the CALL_PHONE runtime permission through a fragment and reports the outcome to an
 * InfoActions callback: showLoading when the permission is already held or is granted, hideLoading
 * when it is refused. The host fragment must forward its permission results to
 * onRequestPermissionsResult, which only acts on PERMISSION_REQUEST.
 */
package com.symeren.android.ui.main.details.place.info

import android.Manifest
import android.app.Activity
import android.app.Fragment
import android.support.v13.app.FragmentCompat
import android.support.v4.app.ActivityCompat
import android.support.v4.content.PermissionChecker
import com.symeren.android.ui.ActivityResultHandler

class CallPermissionHelper(
        private val activity: Activity,
        private val fragment: Fragment,
        private val callback: InfoContract.InfoActions
) : ActivityResultHandler() {

    private val permissions: Array<String> = arrayOf(Manifest.permission.CALL_PHONE)

    fun requestCallPermission() {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PermissionChecker.PERMISSION_GRANTED) {
            // The request goes through the fragment, so the system delivers the answer to that
            // fragment's own onRequestPermissionsResult and not to this class directly.
            FragmentCompat.requestPermissions(fragment, permissions, PERMISSION_REQUEST)
        } else callback.showLoading()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSION_REQUEST -> {
                // An empty grantResults, as when the request is interrupted, counts as a refusal
                // and leads to hideLoading.
                if (grantResults.isNotEmpty() && grantResults[0] == PermissionChecker.PERMISSION_GRANTED) {
                    callback.showLoading()
                } else callback.hideLoading()
            }
        }
    }

    companion object {
        const val PERMISSION_REQUEST = 55
    }
}
