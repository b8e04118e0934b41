/*
 * Turns a successful return from the report screen into a retry on the profile callback.
 */
package com.symeren.android.ui.main.profile.public_profile

import android.app.Activity
import android.content.Intent
import com.symeren.android.ui.ActivityResultHandler
import com.symeren.android.ui.report.ReportActivity

class ReportResultHandler(private val callback: PublicProfileContract.PublicProfileRetryable) : ActivityResultHandler() {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any non-OK result, including a cancel, is ignored whatever the request code.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // Other request codes match no branch and do nothing.
            ReportActivity.REQUEST_CODE -> callback.onRetry()
        }
    }
}
