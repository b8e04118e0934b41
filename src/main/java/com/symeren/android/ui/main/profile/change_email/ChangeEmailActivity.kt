/*
 * Screen for changing or removing the account's email login. onCreate fills the email field from
 * the "email" extra, sets up error clearing and submission, and creates the presenter.
 * attemptChangeEmail checks the network, field validation and password match. It then asks the
 * presenter either to link the typed email with the password or, when the email is empty and the
 * user confirms, to unlink the email login. The presenter reports back through the view callbacks:
 * loading shows the progress dialog and completion hides it. Success stores the result and shows a
 * dialog whose OK closes the screen, and failures become toasts.
 */
package com.symeren.android.ui.main.profile.change_email

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import com.symeren.android.R
import com.symeren.android.data.AuthRepository
import com.symeren.android.data.api.error.ErrorHandler.ErrorType
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.model.user.User
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.auth.welcome.SocialNetworksInteractor
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.ui.widget.ValidateTextInputLayout
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.hideKeyboard
import com.symeren.android.util.isNetworkAvailable
import com.symeren.android.util.showToast
import com.symeren.android.util.setOnEnterKeyListener
import org.jetbrains.anko.alert
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textChangedListener

class ChangeEmailActivity : BaseActivity(), ChangeEmailContract.ChangeEmailView {

    /**
     * Assigned in onCreate; onDestroy calls dispose on it, so it must be set before any later
     * lifecycle callback.
     */
    private lateinit var presenter: ChangeEmailContract.ChangeEmailActions
    private var progressDialog: ProcessProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_email)

        setupToolbar()

        // Prefills the field with the current email passed by the caller; a missing extra gives
        // null, which leaves the field empty.
        val actualEmail = intent.getStringExtra("email")
        findViewById<ValidateTextInputLayout>(R.id.change_email_til_email)?.editText?.setText(actualEmail)

        progressDialog = ProcessProgressDialog(this)

        presenter = ChangeEmailPresenterImpl(AuthRepository(this), this)

        // Clearing the error on every text change removes a validation message as soon as the user
        // edits that field; both password fields follow the same pattern.
        findViewById<ValidateTextInputLayout>(R.id.change_email_til_email)?.editText?.textChangedListener {
            onTextChanged { _, _, _, _ ->
                findViewById<ValidateTextInputLayout>(R.id.change_email_til_email).clearError()
            }
        }

        findViewById<ValidateTextInputLayout>(R.id.change_email_til_password)?.editText?.textChangedListener {
            onTextChanged { _, _, _, _ ->
                findViewById<ValidateTextInputLayout>(R.id.change_email_til_password).clearError()
            }
        }

        findViewById<ValidateTextInputLayout>(R.id.change_email_til_confirmation_password)?.editText?.textChangedListener {
            onTextChanged { _, _, _, _ ->
                findViewById<ValidateTextInputLayout>(R.id.change_email_til_confirmation_password).clearError()
            }
        }

        // Pressing Enter in the last field submits the same way as the button.
        findViewById<ValidateTextInputLayout>(R.id.change_email_til_confirmation_password)?.editText?.setOnEnterKeyListener {
            attemptChangeEmail()
        }

        findViewById<TypefaceButton>(R.id.change_email_btn_change_email).onClick { attemptChangeEmail() }
    }

    /**
     * Calls the presenter's dispose, which acts on the CompositeDisposable holding the pending
     * requests.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.dispose()
    }

    /**
     * Hides the progress dialog when the screen leaves the foreground; pending requests keep
     * running until onDestroy disposes them.
     */
    override fun onStop() {
        super.onStop()
        onCancel()
    }

    override fun showLoading() {
        progressDialog?.showCancelable(false)
    }

    override fun onCancel() {
        progressDialog?.hide()
    }

    override fun onCancel2() = onCancel()

    /**
     * Both error callbacks end in the same toast logic in showError; this one receives failures of
     * linking an email.
     */
    override fun isVersionWarningShown(error: ErrorObject) {
        showError(error)
    }

    override fun showVerifyError(error: ErrorObject) {
        showError(error)
    }

    /**
     * Linking succeeded; the result is recorded before the dialog, so it is already set when OK
     * finishes the activity.
     */
    override fun showEmailChanged(user: User) {
        setResultData(user)
        showDialog(getString(R.string.text_confirmation_email_sent))
    }

    /**
     * Unlinking the email login succeeded; the result is handled the same way as after linking.
     */
    override fun showEmailUpdated(user: User) {
        setResultData(user)
        showDialog(getString(R.string.text_email_successfully_unlinked))
    }

    /**
     * Back or an outside tap cannot dismiss the dialog, so the user leaves only through OK, which
     * finishes the activity.
     */
    private fun showDialog(message: String) {
        alert(message) {
            okButton { finish() }
        }.apply {

            cancellable(false)
            show()
        }
    }

    private fun setupToolbar(){
        setSupportActionBar(findViewById<Toolbar>(R.id.change_email_toolbar))
        findViewById<TypefaceTextView>(R.id.change_email_tv_title)?.text = getString(R.string.text_change_email)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.change_email_toolbar).setNavigationIcon(R.drawable.ic_back)
        findViewById<Toolbar>(R.id.change_email_toolbar).setNavigationOnClickListener {
            finish()
        }
    }


    /**
     * Maps the error type to a toast: IO errors show the no-internet text, EVERYTHING_ELSE a
     * generic internal error, and any other type shows the error's own message.
     */
    private fun showError(error: ErrorObject) {
        when (error.errorType) {
            ErrorType.IO -> showToast(R.string.text_no_internet)
            ErrorType.EVERYTHING_ELSE -> showToast(R.string.text_internal_error)
            else -> {
                showToast(error.message)
            }
        }
    }

    // Hands the new email and the status of the email login back to the caller.
    private fun setResultData(user: User?) {
        if (user == null) return
        val intent = Intent()
        intent.putExtra("email", user.email)
        // Only the first social link with login type EMAIL counts; without one, setResult is not
        // called and the caller gets the default canceled result with no data.
        val link = user.socialLinks.firstOrNull { it.loginType == SocialNetworksInteractor.LoginType.EMAIL }
        if (link != null) {
            // The status is sent as its enum ordinal, so the caller must map it back using the
            // same enum order.
            intent.putExtra("statusTypeOrdinal", link.status.ordinal)
            setResult(Activity.RESULT_OK, intent)
        }
    }

    private fun attemptChangeEmail() {

        // Connectivity is checked before validation, so an offline user sees only the no-internet
        // toast.
        if (!isNetworkAvailable()) {
            showToast(R.string.text_no_internet)
            return
        }
        val valid = ValidateTextInputLayout.validateAll(
                findViewById<ValidateTextInputLayout>(R.id.change_email_til_email),
                findViewById<ValidateTextInputLayout>(R.id.change_email_til_password),
                findViewById<ValidateTextInputLayout>(R.id.change_email_til_confirmation_password)
        )

        // Any failed validation stops here before a request is made.
        if (!valid) return

        val password = findViewById<ValidateTextInputLayout>(R.id.change_email_til_password)?.editText?.text?.toString()
        val confirmPassword = findViewById<ValidateTextInputLayout>(R.id.change_email_til_confirmation_password)?.editText?.text?.toString()

        // For example, "secret1" and "secret2" show the mismatch toast and send nothing.
        if (password != confirmPassword) {
            showToast(R.string.error_password_do_not_match)
            return
        }

        // The keyboard is hidden before either the confirmation alert or the loading dialog
        // appears.
        hideKeyboard(findViewById<ValidateTextInputLayout>(R.id.change_email_til_confirmation_password)?.editText)

        // An empty email field removes the email login after confirmation.
        if (findViewById<ValidateTextInputLayout>(R.id.change_email_til_email)?.editText?.text?.isEmpty()!!) {
            // Unlinking needs explicit confirmation; the cancel button does nothing, so no request
            // is made and the form keeps its values.
            alert(getString(R.string.text_are_you_sure_email)) {
                okButton {
                    // The login type is sent as the lowercased enum name, so EMAIL becomes
                    // "email".
                    presenter.requestEmailChange(SocialNetworksInteractor.LoginType.EMAIL.name.lowercase())
                }
                cancelButton { }
            }.show()
        } else {
            // The confirmation text is sent as the password; after the check above it equals the
            // password field.
            presenter.verifyEmailChange(findViewById<ValidateTextInputLayout>(R.id.change_email_til_email)?.editText?.text?.toString()!!,
                    findViewById<ValidateTextInputLayout>(R.id.change_email_til_confirmation_password)?.editText?.text?.toString()!!)
        }
    }
}
