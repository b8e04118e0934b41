/*
 * Lets a user set a new password using a reset token carried by a recovery app link. onCreate
 * builds the progress dialog and the presenter, wires the confirm button and the Enter key on the
 * confirmation field to submitNewPassword, and reads the launching intent; onNewIntent reads later
 * links the same way. submitNewPassword checks the network, field validation and matching entries
 * before passing the token and both passwords to the presenter, which answers through the view
 * callbacks below. The dialog is hidden on stop, and the presenter's subscriptions are cleared on
 * destroy.
 */
package com.symeren.android.ui.auth.recover_password

import android.content.Intent
import android.os.Bundle
import com.symeren.android.R
import com.symeren.android.data.UserSessionRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.ui.widget.ValidateTextInputLayout
import com.symeren.android.util.hideKeyboard
import com.symeren.android.util.isNetworkAvailable
import com.symeren.android.util.showToast
import com.symeren.android.util.setOnEnterKeyListener
import kotlinx.android.synthetic.main.activity_recover_password.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textChangedListener

class RecoverPasswordActivity : BaseActivity(), RecoverPasswordContract.RecoverPasswordView {

    private var loadingDialog: ProcessProgressDialog? = null
    private lateinit var presenter: RecoverPasswordContract.RecoverPasswordPresenter
    /**
     * Stays null until a matching app link supplies a token, and is passed on as is, so a submit
     * without a link sends null.
     */
    private var recoveryToken: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recover_password)

        loadingDialog = ProcessProgressDialog(this)

        presenter = RecoverPasswordPresenterImpl(UserSessionRepository(this), this)

        recover_password_btn_confirm.onClick {
            submitNewPassword()
        }

        recover_password_til_confirmation_password?.editText?.setOnEnterKeyListener {
            submitNewPassword()
        }

        // Editing either field clears that field's shown error, so an old message does not stay
        // after the input is corrected.
        recover_password_til_confirmation_password?.editText?.textChangedListener {
            onTextChanged { _, _, _, _ ->
                recover_password_til_confirmation_password.clearError()
            }
        }

        recover_password_til_password?.editText?.textChangedListener {
            onTextChanged { _, _, _, _ ->
                recover_password_til_password.clearError()
            }
        }

        recover_password_iv_back.onClick {
            finish()
        }

        handleAppLink(intent)
    }

    override fun onStop() {
        super.onStop()
        // showLoading hides the dialog here, so a dialog left open does not outlive the visible
        // screen.
        showLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.dispose()
    }

    /**
     * Hides the dialog; the presenter calls this once a request completes or fails.
     */
    override fun showLoading() {
        loadingDialog?.hide()
    }

    override fun showError(errorObject: ErrorObject) {
        // IO errors map to the no-internet text and EVERYTHING_ELSE to a generic internal error;
        // any other type shows the error object's own message.
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                showToast(getString(R.string.text_no_internet))
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> {
                showToast(getString(R.string.text_internal_error))
            }
            else -> {
                showToast(errorObject.message)
            }
        }
    }

    override fun hideLoading() {
        // Shows the dialog through showCancelable(false); the presenter calls this before starting
        // a request.
        loadingDialog?.showCancelable(false)
    }

    override fun showSuccess() {
        // The screen closes only from the OK button, so it stays until the user acknowledges the
        // result.
        alert(R.string.text_password_recovered, R.string.text_information) { okButton { finish() } }.show()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A link delivered to an existing instance arrives here instead of onCreate, so the token
        // is read again.
        handleAppLink(intent)
    }

    // Takes the reset token from the recovery app link, if this intent carries one
    private fun handleAppLink(intent: Intent?) {
        if (intent == null) return

        val action = intent.action
        val appLinkData = intent.data

        // Only VIEW intents with data whose host contains the recovery host string are used; any
        // other intent leaves the current token unchanged.
        if (Intent.ACTION_VIEW != action || appLinkData == null) return

        if (appLinkData.host?.contains(getString(R.string.text_link_host_recover_password)) != true) return

        // A matching link without a "token" parameter sets the token to null, replacing an earlier
        // one.
        recoveryToken = appLinkData.getQueryParameter("token")
    }

    private fun submitNewPassword() {
        val error = if (isNetworkAvailable()) {
            // A failed validation returns with no toast; only the mismatch and no-network paths
            // fall through to the toast below.
            if (ValidateTextInputLayout.validateAll(
                            recover_password_til_password,
                            recover_password_til_confirmation_password)) {
                val password = recover_password_til_password?.editText?.text.toString()
                val passwordConfirmation = recover_password_til_confirmation_password?.editText?.text.toString()

                // For example "abc1" and "abc1" are submitted, while "abc1" and "abc2" produce the
                // mismatch message.
                if (password == passwordConfirmation) {
                    hideKeyboard(recover_password_til_confirmation_password?.editText)
                    presenter.resetPassword(recoveryToken, password, passwordConfirmation)

                    return
                }

                getString(R.string.error_password_do_not_match)
            } else {
                return
            }
        } else {
            getString(R.string.text_no_internet)
        }

        showToast(error)
    }
}
