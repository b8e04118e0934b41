/*
 * Collects full name, email, password and confirmation from a sign-up form, checks them locally,
 * and hands a User to the presenter, which calls back through the view methods here. onCreate
 * builds the loading dialog and the presenter before wiring the sign-up button, the enter key on
 * the confirmation field and the back icon, so both exist before any submission can happen. Field
 * problems appear on the input layouts themselves, while network and server errors arrive as
 * toasts through showError. On success the app moves to MainActivity in a fresh task, and
 * onDestroy releases the presenter's pending work.
 */
package com.symeren.android.ui.auth.sign_up

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import com.symeren.android.R
import com.symeren.android.analytics.EventType
import com.symeren.android.data.UserSessionRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.model.user.User
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.main.MainActivity
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.ui.widget.ValidateTextInputLayout
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.util.getAnalytics
import com.symeren.android.util.hideKeyboard
import com.symeren.android.util.showToast
import com.symeren.android.util.setOnEnterKeyListener

class SignUpActivity : BaseActivity(), SignUpContract.SignUpView {

    private lateinit var presenter: SignUpContract.SignUpPresenter

    /**
     * Created in onCreate; every use goes through ?., so a call made before creation does nothing.
     */
    private var loadingDialog: ProcessProgressDialog? = null

    /**
     * The sign-up button and the enter key on the confirmation field both call this, so both run
     * the same checks. Each check returns early, so a request is sent only when validateAll passes
     * for all four fields and the two passwords match.
     */
    private fun validateAndSubmit() {
        getAnalytics().track(EventType.SIGN_UP_EMAIL_CLICK)
        if (!ValidateTextInputLayout.validateAll(
                findViewById(R.id.sign_up_til_full_name),
                findViewById(R.id.sign_up_til_email),
                findViewById(R.id.sign_up_til_password),
                findViewById(R.id.sign_up_til_confirm_password)
            )
        ) {
            return
        }

        // The raw texts are compared. For example, password "abc1" with confirmation "abc2" shows
        // the mismatch message on the confirmation field and sends nothing.
        if (findViewById<ValidateTextInputLayout>(R.id.sign_up_til_confirm_password)
                ?.editText?.text.toString() != findViewById<ValidateTextInputLayout>(
                R.id.sign_up_til_password
            )?.editText?.text.toString()
        ) {
            findViewById<ValidateTextInputLayout>(R.id.sign_up_til_confirm_password)?.showError(
                getString(R.string.error_password_do_not_match)
            )
            return
        }

        // The keyboard is hidden only once the input is accepted, so it stays open while the user
        // fixes an error.
        this@SignUpActivity.hideKeyboard(
            findViewById<ValidateTextInputLayout>(R.id.sign_up_til_confirm_password)?.editText
        )

        // The fields are read again here rather than cached, so the User holds the text present at
        // submit time.
        val user: User =
            User(
                name = findViewById<ValidateTextInputLayout>(R.id.sign_up_til_full_name)?.editText?.text
                    .toString(),
                email = findViewById<ValidateTextInputLayout>(R.id.sign_up_til_email)?.editText?.text
                    .toString(),
                password = findViewById<ValidateTextInputLayout>(R.id.sign_up_til_password)?.editText?.text
                    .toString()
            )

        presenter.register(user)

    }

    override fun showLoading() {
        // The presenter calls this when the request is subscribed.
        loadingDialog?.showCancelable(false)
    }

    override fun showError(errorObject: ErrorObject) {
        // Network failures and uncategorised errors get fixed localized messages. Any other error
        // type shows the message carried in the ErrorObject.
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> this@SignUpActivity.showToast(
                this@SignUpActivity.getString(R.string.text_no_internet)
            )
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> this@SignUpActivity.showToast(
                this@SignUpActivity.getString(R.string.text_internal_error)
            )
            else -> this@SignUpActivity.showToast(errorObject.message)
        }
    }

    override fun hideLoading() {
        loadingDialog?.hide()
    }

    override fun showSuccess() {
        // Both sign-up and sign-in success events are tracked, since the presenter has already
        // saved the returned token before calling this.
        this@SignUpActivity.getAnalytics()
            .track(EventType.SIGN_UP_EMAIL_SUCCESS)
        this@SignUpActivity.getAnalytics()
            .track(EventType.SIGN_IN_EMAIL_SUCCESS)

        // CLEAR_TASK together with NEW_TASK removes this activity and anything beneath it, so Back
        // from MainActivity cannot return to the sign-up form.
        val intent = Intent(this@SignUpActivity, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        loadingDialog = ProcessProgressDialog(this@SignUpActivity)

        // The presenter keeps this activity as its view until dispose is called in onDestroy.
        presenter = SignUpPresenter(UserSessionRepository(this@SignUpActivity), this@SignUpActivity)

        findViewById<TypefaceButton>(R.id.sign_up_btn_sign_up).setOnClickListener {
            validateAndSubmit()
        }

        findViewById<ValidateTextInputLayout>(R.id.sign_up_til_confirm_password)?.editText?.setOnEnterKeyListener {
            validateAndSubmit()
        }

        findViewById<ImageView>(R.id.sign_up_iv_back).setOnClickListener { finish() }
        // Each of these watchers clears its own field's error on every edit, so a stale message
        // disappears as soon as the user types. The confirmation field gets no such watcher.
        findViewById<ValidateTextInputLayout>(R.id.sign_up_til_email)?.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                ((this@SignUpActivity.findViewById(R.id.sign_up_til_email)) as ValidateTextInputLayout).clearError()
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        findViewById<ValidateTextInputLayout>(R.id.sign_up_til_password)?.editText?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    sequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    sequence: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    ((this@SignUpActivity.findViewById<ValidateTextInputLayout>(
                        R.id.sign_up_til_password))!!).clearError()
                }

                override fun afterTextChanged(s: Editable?) {}
            })
        findViewById<ValidateTextInputLayout>(R.id.sign_up_til_full_name)?.editText?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    sequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    sequence: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    ((this@SignUpActivity.findViewById<ValidateTextInputLayout>(
                        R.id.sign_up_til_full_name))!!).clearError()
                }

                override fun afterTextChanged(s: Editable?) {}
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the presenter's subscriptions stops an in-flight request from calling back into
        // this destroyed view.
        presenter.dispose()
    }

    override fun onStop() {
        super.onStop()
        // Hides the dialog whenever the activity stops, whether or not the request has finished.
        loadingDialog?.hide()
    }

}
