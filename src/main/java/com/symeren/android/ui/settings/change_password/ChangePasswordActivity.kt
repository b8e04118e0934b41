/*
 * Runs the change-password screen, which collects the old, new and confirmation passwords, checks
 * them locally and hands them to a presenter that calls the profile repository and reports back
 * through the view contract methods. The presenter is created in onCreate and disposed in
 * onDestroy, so every request and callback happens between those two calls. The presenter calls
 * enableForm as a request starts, then calls hideProgress and either onChangePasswordSuccess or
 * isVersionWarningShown once it ends. The progress dialog is also hidden in onStop.
 */
package com.symeren.android.ui.settings.change_password

import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import com.symeren.android.R
import com.symeren.android.data.ProfileRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.ui.widget.ValidateTextInputLayout
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.util.hideKeyboard
import com.symeren.android.util.isNetworkAvailable
import com.symeren.android.util.showToast
import com.symeren.android.util.setOnEnterKeyListener
import org.jetbrains.anko.alert
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textChangedListener

class ChangePasswordActivity : BaseActivity(), ChangePasswordViewContract {

    private lateinit var presenter: ChangePasswordPresenterContract
    private var progressDialog: ProcessProgressDialog? = null

    /**
     * The title is shown in the layout's own TextView, and the action bar's built-in title is
     * turned off so it does not appear twice; the close icon ends the screen without sending
     * anything.
     */
    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.change_password_toolbar))

        findViewById<TextView>(R.id.change_password_tv_title)?.text = getString(R.string.text_change_password)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        findViewById<Toolbar>(R.id.change_password_toolbar).apply {
            setNavigationIcon(R.drawable.ic_close)
            setNavigationOnClickListener {
                finish()
            }
        }
    }

    /**
     * Checks run in a fixed order: network, then the field validators, then whether the new and
     * confirmation passwords match. Any failure returns early, so the presenter is only called
     * once all three pass.
     */
    private fun attemptChangePassword() {
        if (!isNetworkAvailable()) {
            showToast(R.string.text_no_internet)
            return
        }

        val tilOldPassword = findViewById<ValidateTextInputLayout>(R.id.change_password_til_old_password)
        val tilNewPassword = findViewById<ValidateTextInputLayout>(R.id.change_password_til_new_password)
        val tilConfirmationPassword = findViewById<ValidateTextInputLayout>(R.id.change_password_til_confirmation_password)

        // When validation fails the method just returns without a toast, leaving any messages to
        // the fields.
        if (!ValidateTextInputLayout.validateAll(tilOldPassword,
                tilNewPassword,
                tilConfirmationPassword)) {
            return
        }

        val newPassword = findViewById<ValidateTextInputLayout>(R.id.change_password_til_new_password)?.editText?.text?.toString()
        val confirmationPassword = findViewById<ValidateTextInputLayout>(R.id.change_password_til_confirmation_password)?.editText?.text?.toString()

        // Example: new "abc1" and confirmation "abc2" differ, so the mismatch toast shows and no
        // request is made.
        if (newPassword != confirmationPassword) {
            showToast(R.string.error_password_do_not_match)
            return
        }

        hideKeyboard(findViewById<ValidateTextInputLayout>(R.id.change_password_til_new_password)?.editText)
        // The values are read again from the fields, and the confirmation is passed on as well as
        // the new password.
        presenter.changePassword(findViewById<ValidateTextInputLayout>(R.id.change_password_til_old_password)?.editText?.text?.toString()!!,
                findViewById<ValidateTextInputLayout>(R.id.change_password_til_new_password)?.editText?.text?.toString()!!,
                findViewById<ValidateTextInputLayout>(R.id.change_password_til_confirmation_password)?.editText?.text?.toString()!!
        )
    }

    /**
     * Despite its name, this turns a request error into a toast. An IO error type shows the
     * no-internet text, EVERYTHING_ELSE shows the internal-error text, and any other type shows
     * the error object's own message.
     */
    override fun isVersionWarningShown(errorObject: ErrorObject) {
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

    /**
     * The presenter calls this just before subscribing, so it shows the progress dialog through
     * showCancelable with false rather than enabling anything.
     */
    override fun enableForm() {
        progressDialog?.showCancelable(false)
    }

    /**
     * Called after both success and failure, and also from onStop.
     */
    override fun hideProgress() {
        progressDialog?.hide()
    }

    override fun onChangePasswordSuccess() {
        // Both dialog callbacks close the screen
        alert(R.string.text_password_changed_successfully, R.string.text_information) {
            okButton(fun DialogInterface.() { finish() })
            onCancel(fun() { finish() })
        }.show()
    }

    /**
     * The progress dialog is created before the presenter so that it already exists when the first
     * request calls enableForm.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        setupToolbar()

        progressDialog = ProcessProgressDialog(this)
        val profileRepository = ProfileRepository(this)
        presenter = ChangePasswordPresenter(profileRepository, this)

        // Each field clears its own validation error on any text change, so a message goes away as
        // soon as the user edits that field.
        findViewById<ValidateTextInputLayout>(R.id.change_password_til_old_password)?.editText?.let {
            it.textChangedListener {
                onTextChanged { _, _, _, _ ->
                    findViewById<ValidateTextInputLayout>(R.id.change_password_til_old_password).clearError()
                }
            }
        }

        findViewById<ValidateTextInputLayout>(R.id.change_password_til_new_password)?.editText?.let {
            it.textChangedListener {
                onTextChanged { _, _, _, _ ->
                    findViewById<ValidateTextInputLayout>(R.id.change_password_til_new_password).clearError()
                }
            }
        }

        findViewById<ValidateTextInputLayout>(R.id.change_password_til_confirmation_password)?.editText?.let {
            it.textChangedListener {
                onTextChanged { _, _, _, _ ->
                    findViewById<ValidateTextInputLayout>(R.id.change_password_til_confirmation_password).clearError()
                }
            }

        }

        // Pressing enter in the last field submits the same way the button does.
        findViewById<ValidateTextInputLayout>(R.id.change_password_til_confirmation_password)?.editText?.let {
            it.setOnEnterKeyListener {
                attemptChangePassword()
            }
        }

        val btnChangePassword = findViewById<TypefaceButton>(R.id.change_password_btn_change_password)
        (btnChangePassword as View).onClick {
            attemptChangePassword()
        }
    }

    /**
     * Disposing the presenter clears its subscriptions, so a request still running does not call
     * back into a destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.dispose()
    }

    /**
     * Only the dialog is hidden here; the request itself stays subscribed until onDestroy.
     */
    override fun onStop() {
        super.onStop()
        hideProgress()
    }
}
