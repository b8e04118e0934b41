/*
 * Asks for read and write external storage together and reports the outcome to a Callback.
 * onGranted fires at once if both permissions are held, and otherwise fires after the system
 * dialog answers. Through the same ActivityResultHandler hooks it also picks up a successful
 * return from ReportActivity and passes on the reported item's id.
 */
package com.symeren.android.ui.main.full_screen_photo

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import com.symeren.android.ui.ActivityResultHandler
import com.symeren.android.ui.report.ReportActivity

class StoragePermissionHelper(
    private val activity: AppCompatActivity,
    private val callback: Callback
) : ActivityResultHandler() {

  private val permissions: Array<String> = arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)

  companion object {
    // Matched in onRequestPermissionsResult so that results of other requests are ignored.
    private const val REQUEST_STORAGE_PERMISSION = 0x2b
  }

  fun checkAndRequestPermissions() {
    val readPermissionGranted = ActivityCompat.checkSelfPermission(activity, READ_EXTERNAL_STORAGE)
    val writePermissionGranted = ActivityCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE)

    if (readPermissionGranted == PackageManager.PERMISSION_GRANTED
        && writePermissionGranted == PackageManager.PERMISSION_GRANTED) {
      callback.onGranted()
      return
    }

    ActivityCompat.requestPermissions(activity, permissions, REQUEST_STORAGE_PERMISSION)
  }


  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
      grantResults: IntArray) {
    if (requestCode != REQUEST_STORAGE_PERMISSION) {
      return
    }

    // The outcome comes from the first entry, READ_EXTERNAL_STORAGE in the order of permissions.
    // An empty array, as when the request is interrupted, counts as denied.
    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      callback.onGranted()
      return
    }

    callback.onDenied()
  }


  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (resultCode != Activity.RESULT_OK) {
      return
    }

    if (requestCode == ReportActivity.REQUEST_CODE) {
      if (data == null) {
        return
      }

      // A result without an "id" extra reports 0.
      val itemId = data.getIntExtra("id", 0)
      callback.onReported(itemId)
    }
  }

  interface Callback {

    fun onGranted()
    fun onDenied()
    fun onReported(id: Int)
  }
}
