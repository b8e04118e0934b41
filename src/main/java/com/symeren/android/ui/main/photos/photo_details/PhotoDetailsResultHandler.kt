/*
 * Turns an activity result into a callback. Only an OK result with data for
 * ReportActivity.REQUEST_CODE is handled: its "id" int extra goes to onPhotoSelected.
 */
package com.symeren.android.ui.main.photos.photo_details

import android.app.Activity.RESULT_OK
import android.content.Intent
import com.symeren.android.ui.ActivityResultHandler
import com.symeren.android.ui.report.ReportActivity

class PhotoDetailsResultHandler(private val callback: PhotoDetailsContract.PhotoDetailsCallback) : ActivityResultHandler() {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            data ?: return
            if (requestCode == ReportActivity.REQUEST_CODE) {
                // A missing "id" extra reads as the default 0, and that 0 is still passed to the
                // callback.
                val id = data.getIntExtra("id", 0)
                callback.onPhotoSelected(id)
            }
        }
    }
}
