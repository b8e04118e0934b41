/*
 * Collects an email address to finish a FACEBOOK or WECHAT login, using the code and login type
 * passed in the launching intent. The activity validates the input and hands it to
 * EnterEmailPresenter. The presenter then calls back into the view methods here to show or hide
 * the progress overlay and to report failures. onCreate must run before submit, since it sets up
 * the overlay, the code, the login type and the presenter, and onDestroy disposes the presenter's
 * pending request.
 */
package com.symeren.android.ui.auth.enter_email

import android.os.Bundle
import android.widget.ImageView
import com.symeren.android.app.log.Logger
import com.symeren.android.R
import com.symeren.android.data.UserSessionRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.auth.welcome.SocialNetworksInteractor.LoginType
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.ui.widget.ValidateTextInputLayout
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.util.hideKeyboard
import com.symeren.android.util.isNetworkAvailable
import com.symeren.android.util.showToast
import com.symeren.android.util.setOnEnterKeyListener
import org.jetbrains.anko.alert
import org.jetbrains.anko.onClick

class EnterEmailActivity : BaseActivity(), EnterEmailContract.EnterEmailView {
    /**
     * Created in onCreate; the safe calls in showLoading and hideLoading make them do nothing
     * before that.
     */
    private var progressOverlay : ProcessProgressDialog? = null
    private lateinit var presenter: EnterEmailContract.EnterEmailPresenter
    private var code: String = ""
    /**
     * Ordinal into LoginType.values(); onCreate overwrites it with the intent's login_type extra,
     * defaulting to index 0.
     */
    private var loginType: Int = LoginType.FACEBOOK.ordinal

    /**
     * Connectivity is checked before field validation, so an offline user gets only the
     * no-internet toast; either failure returns without calling the presenter.
     */
    private fun submit() {

        if (!isNetworkAvailable()) {
            showToast(R.string.text_no_internet)
            return
        }

        if (!ValidateTextInputLayout.validateAll(findViewById(R.id.enter_email_til_email))) {
            return
        }
        val textInputLayout = findViewById<ValidateTextInputLayout>(R.id.enter_email_til_email)
        hideKeyboard(textInputLayout?.editText)
        // The login type decides which of the presenter's two code parameters receives code, and
        // the other gets null; any other type is only logged and nothing is sent.
        when(LoginType.values().get(loginType)) {
            LoginType.FACEBOOK ->
                presenter.proceedWithEmail(null, code, textInputLayout?.editText?.getText().toString())
            LoginType.WECHAT ->
                presenter.proceedWithEmail(code, null, textInputLayout?.editText?.getText().toString())
            else ->
                Logger.log("Unused login type ${LoginType.values().get(loginType)}")
        }
    }

    override fun showLoading() {
        progressOverlay?.showCancelable(false)
    }


    /**
     * An EMAIL error with CONFIRMATION subtype shows an alert whose OK button closes the screen.
     * IO and EVERYTHING_ELSE errors show fixed strings, and every other error shows its own
     * message.
     */
    override fun onSendEmailFailure(errorObject: ErrorObject) {
        when(errorObject.errorType) {
            ErrorHandler.ErrorType.EMAIL ->
                when (errorObject.errorSubType) {
                    ErrorHandler.ErrorSubType.CONFIRMATION ->
                        alert(R.string.text_email_sent_message, R.string.text_information) {
                            okButton {
                                finish()
                            }
                        }.show()
                    else ->
                        showToast(errorObject.message)
                }
            ErrorHandler.ErrorType.IO ->
                showToast(R.string.text_no_internet)
            ErrorHandler.ErrorType.EVERYTHING_ELSE ->
                showToast(R.string.text_internal_error)
            else ->
                showToast(errorObject.message)
        }
    }

    override fun hideLoading() {
        progressOverlay?.hide()
    }

    override fun showSuccess() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enter_email)
        progressOverlay = ProcessProgressDialog(this)
        code = intent.getStringExtra("code")
        loginType = intent.getIntExtra("login_type", 0)

        presenter = EnterEmailPresenter(UserSessionRepository(this), this)

        val btnSend = findViewById<TypefaceButton>(R.id.enter_email_btn_send)
        // The send button and the keyboard's enter key both go through submit, so both get the
        // same checks.
        btnSend?.onClick { submit() }

        findViewById<ValidateTextInputLayout>(R.id.enter_email_til_email)?.editText?.setOnEnterKeyListener({
            submit()
        })
        findViewById<ImageView>(R.id.enter_email_iv_back)?.onClick { finish() }
    }


    override fun onDestroy() {
        super.onDestroy()
        presenter.dispose()
    }

    /**
     * Runs on each return to the foreground, so the prompt toast repeats rather than appearing
     * only at first launch.
     */
    override fun onResume() {
        super.onResume()
        showToast(R.string.text_enter_email_request)
    }

    /**
     * The overlay is hidden whenever the activity stops, but the request stays subscribed until
     * onDestroy calls dispose.
     */
    override fun onStop() {
        super.onStop()
        hideLoading()
    }


}
