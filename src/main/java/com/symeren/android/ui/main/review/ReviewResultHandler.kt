/*
 * Turns the add-review screen's result into a single listener call that reports whether a review
 * was added.
 */
package com.symeren.android.ui.main.review

import android.app.Activity
import android.content.Intent
import com.symeren.android.ui.ActivityResultHandler

class ReviewResultHandler(private val listener: ReviewAddListener) : ActivityResultHandler() {

    interface ReviewAddListener {
        fun onReviewAdded(success: Boolean)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results are dropped without calling the listener.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            ADD_REVIEW -> {
                // A result with no data is also dropped, and a missing extra counts as false.
                data ?: return
                val isReviewAdded = data.getBooleanExtra("isReviewAdded", false)
                listener.onReviewAdded(isReviewAdded)
            }
        }
    }

    companion object {
        const val ADD_REVIEW = 43
    }
}
