/*
 * Screen that requests a password-reset email and acts as the view for a presenter that makes the
 * network call. The send button and the enter key on the input both go through submit, which
 * checks connectivity and field validation before handing the text to the presenter. The presenter
 * calls back on the main thread into the loading, success and error methods, which share one
 * progress dialog with onStop. The presenter's pending requests are released in onDestroy.
 */
package com.symeren.android.ui.auth.forgot_password

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import com.symeren.android.R
import com.symeren.android.data.UserSessionRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.ui.widget.ValidateTextInputLayout
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.util.isNetworkAvailable
import com.symeren.android.util.setOnEnterKeyListener
import com.symeren.android.util.showToast
import org.jetbrains.anko.alert
import androidx.core.widget.doOnTextChanged

class ForgotPasswordActivity : BaseActivity(), ForgotPasswordContract.ForgotPasswordView {

    private var progressDialog: ProcessProgressDialog? = null

    private lateinit var presenter: ForgotPasswordContract.ForgotPasswordPresenter

    override fun showLoading() {
        progressDialog?.showCancelable(false)
    }

    /**
     * Maps the error category to a message. Connectivity failures and catch-all errors get fixed
     * local strings, and any other category shows the message carried by the error object.
     */
    override fun showError(errorObject: ErrorObject) {
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO ->
                showToast(R.string.text_no_internet)

            ErrorHandler.ErrorType.EVERYTHING_ELSE ->
                showToast(R.string.text_internal_error)

            else ->
                showToast(errorObject.message)
        }
    }

    override fun hideLoading() {
        progressDialog?.hide()
    }

    override fun showSuccess() {
        // The OK button and dismissing the dialog both finish the activity, so a successful
        // request always closes this screen.
        alert(R.string.text_link_forgot_password, R.string.text_information) {
            okButton {
                finish()
            }
            onCancel {
                finish()
            }
        }.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_forgot_password)

        progressDialog = ProcessProgressDialog(this)

        presenter = ForgotPasswordPresenterImpl(UserSessionRepository(this), this)

        val btnSend: TypefaceButton = findViewById(R.id.forgot_password_btn_send)
        btnSend.setOnClickListener { submit() }

        val etPassword: EditText? = findViewById<ValidateTextInputLayout?>(R.id.forgot_password_til_password)?.editText
        etPassword?.setOnEnterKeyListener { submit() }

        // Any edit removes the validation error shown on the field, so a stale message does not
        // stay while the user corrects the input.
        findViewById<ValidateTextInputLayout?>(R.id.forgot_password_til_password)?.editText?.doOnTextChanged { text, start, count, after ->
            findViewById<ValidateTextInputLayout>(R.id.forgot_password_til_password).clearError()
        }

        val ivBackButton: ImageView = findViewById(R.id.forgot_password_iv_back)
        ivBackButton.setOnClickListener { finish() }
    }

    private fun submit() {
        // Connectivity is checked before validation, so when offline the user gets the no-internet
        // toast even if the field is also invalid.
        if (!isNetworkAvailable()) {
            showToast(getString(R.string.text_no_internet))
            return
        }

        if (!ValidateTextInputLayout.validateAll(findViewById<ValidateTextInputLayout>(R.id.forgot_password_til_password))) {
            return
        }

        val etPassword: EditText? = findViewById<ValidateTextInputLayout?>(R.id.forgot_password_til_password)?.editText

        presenter.sendResetEmail(etPassword?.text.toString())
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.dispose()
    }

    /**
     * Only the dialog is hidden here. The request keeps running until onDestroy disposes it, so
     * its callbacks can still arrive while the activity exists.
     */
    override fun onStop() {
        super.onStop()
        hideLoading()
    }

}
