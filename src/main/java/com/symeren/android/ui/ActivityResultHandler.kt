/*
 * Base class with empty open hooks, so subclasses override only the activity and permission
 * results they handle.
 */
package com.symeren.android.ui

import android.content.Intent

open class ActivityResultHandler {

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {}

}
