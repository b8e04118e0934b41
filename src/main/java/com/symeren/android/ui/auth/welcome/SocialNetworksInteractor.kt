/*
 * Drives third-party sign-in for a host activity. Facebook login goes through the SDK's
 * LoginManager, and its result comes back through the activity's onActivityResult into a
 * CallbackManager. WeChat login goes through WeChatLoginHelper, which reports a status. Both paths
 * end in InteractorCallback: the Facebook callbacks on success, error or cancel, and
 * onWeChatSuccess or onWeChatError with a string resource id. ClickCallbacks is used only for the
 * WeChat path, to show loading before the request and to dismiss it on every outcome.
 */
package com.symeren.android.ui.auth.welcome

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.symeren.android.R
import com.symeren.android.ui.ActivityResultHandler
import com.symeren.android.ui.ClickCallbacks
import com.symeren.android.wxapi.WeChatLoginHelper

class SocialNetworksInteractor(private val activity: AppCompatActivity, val callback: InteractorCallback,
                               val view: ClickCallbacks) : ActivityResultHandler() {

    private val callbackManager: CallbackManager
    private val facebookCallback: FacebookCallback<LoginResult>
    private val weChatHelper: WeChatLoginHelper

    /**
     * The getter builds a new list on each read; these are the read permissions requested at
     * Facebook login.
     */
    private val permissions: List<String>
        get() = listOf("public_profile", "email")

    interface InteractorCallback {

        fun onFacebookSuccess(accessToken: String)

        fun onFacebookError(error: String?)

        fun onCancel()

        fun onWeChatSuccess(code: String)

        fun onWeChatError(messageId: Int)
    }

    enum class LoginType {
        FACEBOOK, WECHAT, EMAIL
    }

    /**
     * The Facebook callback is registered once per interactor on the shared LoginManager, bound to
     * this instance's callbackManager. It fires only for results forwarded through
     * onActivityResult below.
     */
    init {
        callbackManager = CallbackManager.Factory.create()
        weChatHelper = WeChatLoginHelper.getInstance(activity)
        facebookCallback = object : FacebookCallback<LoginResult> {

            override fun onCancel() {
                callback.onCancel()
            }

            override fun onError(error: FacebookException?) {
                callback.onFacebookError(error?.message)
            }

            override fun onSuccess(result: LoginResult) {
                val accessToken = result.accessToken
                callback.onFacebookSuccess(accessToken.token)
            }
        }

        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback)
    }

    fun loginWithFacebook() {
        // Starts the Facebook login UI; no loading indicator is shown for this path.
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions)
    }

    /**
     * Must be called from the host activity's onActivityResult. Without it, facebookCallback never
     * receives a success, error or cancel.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    fun loginWithWeChat() {
        view.showLoading()
        weChatHelper.login(
                object : WeChatLoginHelper.LoginCallback {
                    // A null status and each of the five listed statuses first call
                    // view.onCancel2() so the loading shown in loginWithWeChat is dismissed. A
                    // null status then stops with no InteractorCallback call, and each non-success
                    // status maps to its own message resource.
                    override fun onLoginResult(loginStatus: WeChatLoginHelper.LoginStatus?, token: String?) {
                        if (loginStatus == null) {
                            view.onCancel2()
                            return
                        }
                        when (loginStatus) {
                            WeChatLoginHelper.LoginStatus.SUCCESS -> {
                                view.onCancel2()
                                // SUCCESS must come with a non-null token, since !! throws
                                // otherwise.
                                callback.onWeChatSuccess(token!!)
                            }
                            WeChatLoginHelper.LoginStatus.FAILURE -> {
                                view.onCancel2()
                                callback.onWeChatError(R.string.text_internal_error)
                            }
                            WeChatLoginHelper.LoginStatus.DENIED -> {
                                view.onCancel2()
                                callback.onWeChatError(R.string.text_app_wechat_login_denied)
                            }
                            WeChatLoginHelper.LoginStatus.CANCELLED -> {
                                view.onCancel2()
                                callback.onWeChatError(R.string.text_app_wechat_login_cancelled)
                            }
                            WeChatLoginHelper.LoginStatus.APP_NOT_INSTALLED -> {
                                view.onCancel2()
                                callback.onWeChatError(R.string.text_app_not_installed)
                            }
                        }
                    }
                }
        )
    }
}
