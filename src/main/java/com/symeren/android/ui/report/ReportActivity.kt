/*
 * Collects report text for one item and sends it through the presenter, then returns the item id
 * and type to the screen that started it. onCreate reads "id" and "type" from the launching
 * intent, creates the loading dialog and presenter, and wires up the send button. The presenter
 * calls back showLoading, hideLoading, showResult or showError. Those callbacks reach the dialog
 * and presenter through fields, so both are assigned before any click handler is attached.
 */
package com.symeren.android.ui.report

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.symeren.android.R
import com.symeren.android.data.MainRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.ui.widget.ValidateTextInputLayout
import com.symeren.android.util.hideKeyboard
import com.symeren.android.util.isNetworkAvailable
import com.symeren.android.util.showToast
import kotlinx.android.synthetic.main.activity_report.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textChangedListener

class ReportActivity : BaseActivity(), ReportContract.ReportView {

    private lateinit var presenter: ReportContract.ReportPresenter
    private var loadingDialog: ProcessProgressDialog? = null

    private var itemId: Int = 0
    private var type: String = ""

    /**
     * The elvis operator turns a missing dialog into Unit, so the call does nothing before
     * onCreate has created it.
     */
    override fun showLoading() = loadingDialog?.showCancelable(false) ?: Unit

    /**
     * IO errors show the no-internet text and EVERYTHING_ELSE shows a generic internal-error text.
     * Any other type shows the message carried by the error object itself.
     */
    override fun showError(errorObject: ErrorObject) {
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> showToast(R.string.text_no_internet)
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> showToast(R.string.text_internal_error)
            else -> showToast(errorObject.message)
        }
    }

    override fun hideLoading() = loadingDialog?.hide() ?: Unit

    /**
     * The reply carries the id handed back by the presenter and the type read in onCreate, so the
     * caller can tell which item was reported. finish() then returns it with RESULT_OK.
     */
    override fun showResult(id: Int) {
        val intent = Intent().apply {
            putExtra("id", id)
            // The qualifier is needed because inside apply a bare "type" would resolve to the
            // Intent's own type property, not the activity field.
            putExtra("type", this@ReportActivity.type)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)

        setupToolbar()

        // Falls back to 0 when the caller passed no "id" extra.
        itemId = intent.getIntExtra("id", 0)
        type = intent.getStringExtra("type")

        loadingDialog = ProcessProgressDialog(this@ReportActivity)
        presenter = ReportPresenterImpl(MainRepository(this), this)

        write_report_til_report?.editText?.textChangedListener {
            // clears the validation error while the text changes
            onTextChanged { _, _, _, _ -> write_report_til_report.clearError() }
        }

        write_report_tv_send.onClick {
            // When offline, validation and sending are skipped; only the keyboard is hidden and a
            // toast is shown.
            if (!this@ReportActivity.isNetworkAvailable()) {
                this@ReportActivity.hideKeyboard(write_report_til_report)
                this@ReportActivity.showToast(R.string.text_no_internet)
            } else {
                // Submits only when validation passes. If the field or its text is absent, an
                // empty string is sent.
                if (ValidateTextInputLayout.validateAll(write_report_til_report)) {
                    this@ReportActivity.hideKeyboard(write_report_til_report)
                    presenter.submitReport(write_report_til_report?.editText?.text?.toString()
                            ?: "", type, itemId)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the presenter's subscriptions disposes a request still in flight, so no
        // callback runs after the activity is destroyed.
        presenter.dispose()
    }

    override fun onStop() {
        super.onStop()
        // This only hides the dialog. A submission in progress keeps running until onDestroy
        // disposes it.
        hideLoading()
    }

    private fun setupToolbar() {
        setSupportActionBar(write_report_toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        write_report_tv_title?.text = getString(R.string.text_write_report)
        write_report_toolbar.setNavigationIcon(R.drawable.ic_back)
        write_report_toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    companion object {
        /**
         * Callers that start this screen for a result use REQUEST_CODE to match the reply.
         */
        const val REQUEST_CODE = 46

        /**
         * Returns the same constant as REQUEST_CODE.
         */
        fun getRequestCode() = REQUEST_CODE
    }
}
