/*
 * Implements the welcome screen, where a user picks email sign-up, email sign-in, Facebook or
 * WeChat, or opens the privacy or terms page. Social tokens come from SocialNetworksInteractor
 * through the InteractorCallback methods. They are passed to WelcomePresenter, which reports back
 * through the WelcomeView methods; on success the main screen opens as a fresh task. Sign-in links
 * arriving in the launch intent or in onNewIntent are handled by handleAppLink, and a flag kept in
 * the saved state stops a recreated activity from handling the same launch link twice.
 */
package com.symeren.android.ui.auth.welcome

import android.content.Intent
import android.os.Bundle
import com.symeren.android.R
import com.symeren.android.analytics.EventType
import com.symeren.android.data.UserSessionRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.util.getAnalytics
import com.symeren.android.util.getStringPref
import com.symeren.android.util.isNetworkAvailable
import com.symeren.android.util.showToast
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.OnBoardingManager
import com.symeren.android.ui.auth.enter_email.EnterEmailActivity
import com.symeren.android.ui.auth.login_by_email.LoginViaEmailActivity
import com.symeren.android.ui.auth.sign_up.SignUpActivity
import com.symeren.android.ui.main.MainActivity
import com.symeren.android.ui.settings.static_page.StaticPageActivity
import com.symeren.android.ui.widget.ProcessProgressDialog
import kotlinx.android.synthetic.main.activity_welcome.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class WelcomeActivity : BaseActivity(), 
                        SocialNetworksInteractor.InteractorCallback,
                        WelcomeContract.WelcomeView {

    private lateinit var interactor: SocialNetworksInteractor
    private var loadingDialog: ProcessProgressDialog? = null
    private lateinit var presenter: WelcomeContract.WelcomePresenter
    /**
     * Set once a sign-in link is acted on, and saved in onSaveInstanceState. A recreated activity
     * then skips the launch intent it already handled.
     */
    private var deepLinkHandled = false
    // The code of the last social sign-in, handed to EnterEmailActivity when the server asks for an email
    private var socialCode: String? = null
    /**
     * Sent to EnterEmailActivity as its ordinal, together with socialCode. It defaults to FACEBOOK
     * until a social sign-in succeeds.
     */
    private var socialLoginType = SocialNetworksInteractor.LoginType.FACEBOOK

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        loadingDialog = ProcessProgressDialog(this)
        interactor = SocialNetworksInteractor(this, this, this)
        presenter = WelcomePresenter(UserSessionRepository(this), this)
        // A fresh launch has no bundle, so the flag starts false and the intent is checked.
        deepLinkHandled = savedInstanceState?.getBoolean("deep_link_handled") ?: false

        if (!deepLinkHandled) {
            handleAppLink(intent)
        }

        with(welcome_btn_create_account) {
            welcome_btn_create_account.onClick {
                this@WelcomeActivity.getAnalytics().track(EventType.SIGN_UP_EMAIL_CLICK)
                this@WelcomeActivity.startActivity<SignUpActivity>()
            }
        }
        with(welcome_btn_wechat) {
            welcome_btn_wechat.onClick {
                this@WelcomeActivity.getAnalytics().track(EventType.AUTHORIZATION_WECHAT_CLICK)
                if (!isNetworkAvailable()) {
                    showToast(getString(R.string.text_no_internet))
                    return@onClick
                }
                interactor.loginWithWeChat()
            }
        }

        with(welcome_tv_login_by_email) {
            welcome_tv_login_by_email.onClick {
                this@WelcomeActivity.getAnalytics().track(EventType.SIGN_IN_EMAIL_CLICK)
                this@WelcomeActivity.startActivity<LoginViaEmailActivity>()
            }
        }

        with(welcome_btn_facebook) {
            welcome_btn_facebook.onClick {
                this@WelcomeActivity.getAnalytics().track(EventType.AUTHORIZATION_FB_CLICK)
                if (!isNetworkAvailable()) {
                    showToast(R.string.text_no_internet)
                    return@onClick
                }
                interactor.loginWithFacebook()
            }
        }

        with(welcome_tv_privacy) {
            welcome_tv_privacy.onClick { showStaticPage(R.string.text_privacy_policy, R.string.text_url_privacy) }
        }

        with(welcome_tv_terms) {
            welcome_tv_terms.onClick { showStaticPage(R.string.text_terms_of_use, R.string.text_url_terms) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes pending presenter requests so their results do not reach this activity once it
        // is gone.
        presenter.dispose()
        OnBoardingManager.started = false
    }

    private fun showStaticPage(subjectId: Int, urlId: Int) {
        startActivity<StaticPageActivity>(
                "title" to getString(subjectId),
                "url" to getString(urlId))

    }

    override fun showLoading() {
        loadingDialog?.showCancelable(false)
    }

    override fun showWeChatError(errorObject: ErrorObject) {
        // Handles errors from loginWithCredentials for both Facebook and WeChat. EMAIL with
        // subtype BLANK means the server wants an email address, so the stored code and login type
        // go to EnterEmailActivity. For example, after a WeChat sign-in the extras are the WeChat
        // code and ordinal 1. Every other error goes to showError.
        if (errorObject.errorType == ErrorHandler.ErrorType.EMAIL && errorObject.errorSubType == ErrorHandler.ErrorSubType.BLANK) {
            startActivity<EnterEmailActivity>("code" to socialCode, "login_type" to socialLoginType.ordinal)
            return
        }
        showError(errorObject)
    }

    override fun isVersionWarningShown(errorObject: ErrorObject) {
        showError(errorObject)
    }

    private fun showError(errorObject: ErrorObject) {
        // IO errors and EVERYTHING_ELSE get fixed messages; any other type shows the message
        // carried by the error object.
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

    override fun showSuccess() {
        this@WelcomeActivity.getAnalytics().track(EventType.SIGN_IN_EMAIL_SUCCESS)
        openMainScreen()
    }

    // Opens the main screen as a new task, clearing the back stack
    private fun openMainScreen() {
        val intent = intentFor<MainActivity>()
        // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK, so both
        // are needed to drop this screen from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    override fun showEmailSuccess() {
        openMainScreen()
    }

    override fun onFacebookSuccess(accessToken: String) {
        this@WelcomeActivity.getAnalytics().track(EventType.AUTHORIZATION_FB_SUCCESS)
        socialCode = accessToken
        socialLoginType = SocialNetworksInteractor.LoginType.FACEBOOK
        // The Facebook token is passed in the second argument slot, whereas WeChat's code goes in
        // the first; loginWithCredentials hands these slots to registerWithEmail unchanged.
        presenter.loginWithCredentials(null, accessToken, null)
    }

    override fun onFacebookError(error: String?) {
        showToast(getString(R.string.text_fb_login_failure))
    }

    /**
     * A cancelled Facebook login needs no handling because no loading was shown for it.
     */
    override fun onCancel() {
    }

    override fun onWeChatSuccess(code: String) {
        this@WelcomeActivity.getAnalytics().track(EventType.AUTHORIZATION_WECHAT_SUCCESS)
        socialCode = code
        socialLoginType = SocialNetworksInteractor.LoginType.WECHAT
        presenter.loginWithCredentials(code, null, null)
    }

    override fun onWeChatError(messageId: Int) {
        showToast(messageId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding is required for the Facebook login result to reach the interactor's
        // CallbackManager.
        interactor.onActivityResult(requestCode, resultCode, data)
    }

    override fun hideLoading() {
        loadingDialog?.hide()
    }

    override fun onCancel2() {
        hideLoading()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleAppLink(intent)
    }

    // Sign-in link: confirm with its token, or go straight to the main screen if already signed in
    private fun handleAppLink(intent: Intent?) {
        if (intent == null) {
            return
        }
        val action = intent.action
        val appLinkData = intent.data
        // This returns only when the action is not VIEW and there is no data. A VIEW intent
        // without data passes this check and is stopped by the null host check below.
        if (!Intent.ACTION_VIEW.equals(action) && appLinkData == null)
            return

        val host = appLinkData?.host ?: return

        if (!host.equals(getString(R.string.text_link_host_sign_in), ignoreCase = true)) {
            return
        }
        // The link counts as handled even when no confirmation_token is present and nothing else
        // happens.
        deepLinkHandled = true
        // With no saved token, the link's confirmation_token is sent to the presenter. If a token
        // is already saved, the user goes straight to the main screen.
        when (getStringPref(R.string.token_key)) {
            null -> {
                val auth = appLinkData.getQueryParameter("confirmation_token")
                if (auth != null) {
                    presenter.loginWithProvider(auth)
                }
            }
            else -> openMainScreen()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("deep_link_handled", deepLinkHandled)
    }

    override fun onStop() {
        super.onStop()
        // The loading dialog is hidden whenever the screen stops, for example when another app
        // opens during WeChat login.
        hideLoading()
    }
}
