/*
 * Email-and-password sign-in screen that acts as the view for a presenter performing the request.
 * The login button and the enter key on the password field both run login, which records an
 * analytics event, validates both fields and passes their text to the presenter. The presenter
 * drives the shared progress dialog. On success this screen replaces the whole task with the main
 * screen, and a link opens the password-reset screen. Pending requests are disposed in onDestroy.
 */
package com.symeren.android.ui.auth.login_by_email

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import com.symeren.android.R
import com.symeren.android.analytics.EventType
import com.symeren.android.data.UserSessionRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.auth.forgot_password.ForgotPasswordActivity
import com.symeren.android.ui.main.MainActivity
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.ui.widget.ValidateTextInputLayout
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.symerenApplication
import com.symeren.android.util.hideKeyboard
import com.symeren.android.util.setOnEnterKeyListener
import com.symeren.android.util.showToast
import androidx.core.widget.doOnTextChanged
import android.widget.ImageView

class LoginViaEmailActivity : BaseActivity(), LoginByEmailContract.LoginByEmailView {

    private lateinit var presenter: LoginByEmailContract.LoginByEmailPresenter
    private var progressDialog: ProcessProgressDialog? = null

    private fun login() {
        // The event is tracked before validation, so every tap is counted, including taps rejected
        // by the field checks.
        symerenApplication.analyticsManager.track(EventType.SIGN_IN_EMAIL_CLICK)
        // A false result from validateAll stops here, so the presenter never receives fields that
        // failed validation.
        if (!ValidateTextInputLayout.validateAll(findViewById<ValidateTextInputLayout>(R.id.login_til_email), findViewById<ValidateTextInputLayout>(R.id.login_til_password))) {
            return
        }

        // Dismisses the soft keyboard before the request starts.
        hideKeyboard(findViewById<ValidateTextInputLayout?>(R.id.login_til_password)?.editText)

        val etEmail: EditText? = findViewById<ValidateTextInputLayout?>(R.id.login_til_email)?.editText
        val etPassword: EditText? = findViewById<ValidateTextInputLayout?>(R.id.login_til_password)?.editText

        presenter.loginWithEmail(etEmail?.text.toString(),
                etPassword?.text.toString())
    }

    override fun showLoading() {
        progressDialog?.showCancelable(false)
    }

    /**
     * Uses the same mapping as the reset screen: fixed strings for connectivity and catch-all
     * errors, otherwise the message carried by the error object.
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
        symerenApplication.analyticsManager.track(EventType.SIGN_IN_EMAIL_SUCCESS)
        // CLEAR_TASK combined with NEW_TASK discards the current task, so the login screens cannot
        // be reached with Back from the main screen.
        startActivity(Intent(this, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        presenter = LoginViaEmailPresenterImpl(UserSessionRepository(this), this)

        progressDialog = ProcessProgressDialog(this)

        val loginButton: TypefaceButton = findViewById(R.id.login_btn_login)
        loginButton.setOnClickListener { login() }

        val etPassword: EditText? = findViewById<ValidateTextInputLayout?>(R.id.login_til_password)?.editText
        etPassword?.setOnEnterKeyListener { login() }

        val tvForgotPassword: TypefaceTextView = findViewById(R.id.login_tv_forgot_password)
        tvForgotPassword.setOnClickListener { startActivity(Intent(this@LoginViaEmailActivity, ForgotPasswordActivity::class.java)) }

        val ivBackButton: ImageView = findViewById(R.id.login_iv_back)
        ivBackButton.setOnClickListener { finish() }

        // Editing either field clears only that field's validation error.
        findViewById<ValidateTextInputLayout?>(R.id.login_til_email)?.editText?.doOnTextChanged { text, start, count, after ->
            findViewById<ValidateTextInputLayout>(R.id.login_til_email).clearError()
        }

        findViewById<ValidateTextInputLayout?>(R.id.login_til_password)?.editText?.doOnTextChanged { text, start, count, after ->
            findViewById<ValidateTextInputLayout>(R.id.login_til_password).clearError()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.dispose()
    }

    /**
     * Only the dialog is hidden here. The login request continues until onDestroy disposes it, so
     * its result is still delivered while the activity exists.
     */
    override fun onStop() {
        super.onStop()
        hideLoading()
    }
}
