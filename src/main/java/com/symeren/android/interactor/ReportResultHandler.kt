/*
 * Passes the id and type extras of a successful ReportActivity result to a ReportCallback.
 */
package com.symeren.android.interactor

import android.app.Activity
import android.content.Intent
import com.symeren.android.ui.ActivityResultHandler
import com.symeren.android.ui.report.ReportActivity

class ReportResultHandler(private val callback: ReportCallback) : ActivityResultHandler() {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results and results without data are ignored, and other request codes fall
        // through the when.
        if (resultCode != Activity.RESULT_OK) return
        if (data == null) return
        when (requestCode) {
            ReportActivity.REQUEST_CODE -> {
                // A missing id extra arrives as 0.
                val id = data.getIntExtra("id", 0)
                val type = data.getStringExtra("type")
                callback.onReportSubmitted(id, type)
            }
        }
    }

    interface ReportCallback {
        fun onReportSubmitted(id: Int, type: String)
    }
}
