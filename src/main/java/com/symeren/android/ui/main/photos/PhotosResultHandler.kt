/*
 * Turns an activity result into a callback. Only an OK result with data for REQUEST_CODE_PHOTO is
 * handled: its "list" integer extra goes to onPhotoIdsSelected.
 */
package com.symeren.android.ui.main.photos

import android.app.Activity.RESULT_OK
import android.content.Intent
import com.symeren.android.ui.ActivityResultHandler

class PhotosResultHandler(private val callback: PhotosContract.PhotoSelectionCallback) : ActivityResultHandler() {

    companion object {
        const val REQUEST_CODE_PHOTO = 52
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            // Results with null data, like results that are not OK or have another request code,
            // are dropped without any callback.
            data ?: return
            if (requestCode == REQUEST_CODE_PHOTO) {
                val list = data.getIntegerArrayListExtra("list")
                callback.onPhotoIdsSelected(list)
            }
        }
    }
}
