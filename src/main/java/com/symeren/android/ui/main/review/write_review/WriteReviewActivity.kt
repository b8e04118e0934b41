/*
 * Lets the user rate a place and write a review, then returns a result to the screen that opened
 * it. onCreate reads the place id, builds the loading dialog and presenter, and wires the send
 * button. The send button checks its inputs and calls the presenter. The presenter then calls back
 * through showLoading, hideLoading, showError or onReviewSubmitted.
 */
package com.symeren.android.ui.main.review.write_review

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import com.symeren.android.R
import com.symeren.android.data.MainRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.main.review.write_review.WriteReviewContract.WriteReviewView
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.ui.widget.RatingLayout
import com.symeren.android.ui.widget.ValidateTextInputLayout
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.hideKeyboard
import com.symeren.android.util.isNetworkAvailable
import com.symeren.android.util.showToast
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textChangedListener

class WriteReviewActivity : BaseActivity(), WriteReviewView {


    /**
     * Assigned in onCreate, and onDestroy calls dispose on it.
     */
    private lateinit var presenter: WriteReviewContract.Presenter
    private var loadingDialog: ProcessProgressDialog? = null
    /**
     * Falls back to 0 when the "placeId" extra is missing, and is passed to the presenter
     * unchanged.
     */
    private var placeId: Int = 0

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.write_review_toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<TypefaceTextView>(R.id.write_review_tv_title)?.setText(getString(R.string.text_write_review))
        findViewById<Toolbar>(R.id.write_review_toolbar).setNavigationIcon(R.drawable.ic_back)
        // Back finishes without calling setResult, so the caller receives Android's default
        // cancelled result.
        findViewById<Toolbar>(R.id.write_review_toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }

        })

    }

    override fun showLoading() {
        loadingDialog?.showCancelable(false)
    }

    override fun showError(errorObject: ErrorObject) {
        // Network IO failures and the catch-all type get fixed local messages, and every other
        // error type shows the message carried by the error object.
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                showToast(R.string.text_no_internet)
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> {
                showToast(R.string.text_internal_error)
            }
            else -> {
                showToast(errorObject.message)
            }
        }
    }

    override fun hideLoading() {
        loadingDialog?.hide()
    }

    /**
     * The caller can read the "isReviewAdded" extra together with RESULT_OK to know that a review
     * was posted.
     */
    override fun onReviewSubmitted() {
        val intent = Intent()
        intent.putExtra("isReviewAdded", true)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_write_review)
        setupToolbar()
        placeId = intent.getIntExtra("placeId", 0)

        loadingDialog = ProcessProgressDialog(this)
        presenter = WriteReviewPresenter(MainRepository(this), this)
        // Each keystroke clears any validation error shown on the review field, so an old message
        // disappears as soon as the user edits.
        findViewById<ValidateTextInputLayout>(R.id.write_review_til_review)?.editText?.textChangedListener {
            onTextChanged { _, _, _, _ ->
                findViewById<ValidateTextInputLayout>(R.id.write_review_til_review).clearError()
            }
        }
        // The checks run in order: network, then rating, then review text. Each failed check
        // returns early, so no request is sent.
        findViewById<TypefaceTextView>(R.id.write_review_tv_send).onClick {
            if (!isNetworkAvailable()) {
                hideKeyboard(findViewById(R.id.write_review_til_review))
                showToast(R.string.text_no_internet)
                return@onClick
            }
            val rating = findViewById<RatingLayout>(R.id.write_review_rating_layout).rating
            // A rating of 0 is treated as "not rated yet".
            if (rating == 0) {
                hideKeyboard(findViewById(R.id.write_review_til_review))
                showToast(R.string.text_please_rate_this_place)
                return@onClick
            }
            // No toast and no keyboard hiding here, so the keyboard stays up for the user to
            // correct the text.
            if (!ValidateTextInputLayout.validateAll(findViewById(R.id.write_review_til_review)))
                return@onClick
            hideKeyboard(findViewById(R.id.write_review_til_review))
            // Falls back to an empty string if the field or its text is unavailable.
            val review = findViewById<ValidateTextInputLayout>(R.id.write_review_til_review)?.editText?.text?.toString() ?: ""
            presenter.submitReview(placeId, review , rating)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the presenter's subscriptions stops a pending request from calling back into
        // an activity that is already destroyed.
        presenter.dispose()
    }

    override fun onStop() {
        super.onStop()
        // Hides the dialog when the screen leaves the foreground. A running request continues, and
        // its callbacks still arrive until onDestroy.
        hideLoading()
    }
}
