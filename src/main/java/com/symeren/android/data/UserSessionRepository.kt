/*
 * Groups session actions: sign-up and the login variants return a TokenHolder from the API helper,
 * while the token, the session flags and the login state live in the shared preferences manager.
 * Within this class only saveAuthResponse writes a TokenHolder to the store, so callers pass the
 * login result to it. Signing out also closes the socket connection.
 */
package com.symeren.android.data

import android.content.Context
import com.symeren.android.data.api.ApiHelper
import com.symeren.android.data.api.response.TokenHolder
import com.symeren.android.model.user.User
import com.symeren.android.util.symerenApplication
import io.reactivex.Single

class UserSessionRepository(context: Context) {
    private val apiHelper: ApiHelper = context.symerenApplication.apiHelper
    private val socketClient = context.symerenApplication.socketClient

    private val sessionStore = context.symerenApplication.spManager

    fun loginWithUser(user: User): Single<TokenHolder> = apiHelper.signUp(user)

    fun loginWithToken(token: String): Single<TokenHolder> =
        apiHelper.loginViaConfirmationToken(token)

    fun loginWithEmail(email: String, password: String): Single<TokenHolder> =
        apiHelper.loginViaEmail(email, password)

    fun registerWithEmail(provider: String?, token: String?, userId: String?): Single<TokenHolder> =
        apiHelper.loginViaSocialNetwork(provider, token, userId)

    /**
     * The socket is disconnected only when the sign-out call completes; if it errors, doOnComplete
     * does not run and the connection stays open.
     */
    fun signOut() = apiHelper.signOut()
        .doOnComplete { socketClient.disconnect() }

    /**
     * The auth token is the value behind the store's Baidu token accessor, the same one saveToken
     * writes and clearStoredToken removes.
     */
    fun getAuthToken(): String? =
        sessionStore.getBaiduToken()

    fun saveAuthResponse(authResponse: TokenHolder) {
        sessionStore.saveAuthResponse(authResponse)
    }

    fun sendPasswordReset(email: String) = apiHelper.resetPassword(email)

    fun changePassword(token: String?, password: String, passwordConfirmation: String) =
        apiHelper.recoverPassword(token, password, passwordConfirmation)

    /**
     * Login state is whatever the store reports as personalized.
     */
    fun isLoggedIn() = sessionStore.isPersonalized()

    fun registerPushToken(baiduToken: String) = apiHelper.unregisterPush(baiduToken)

    fun subscribeToChannel(channelId: String) = apiHelper.registerPush(channelId)

    fun clearStoredToken() = sessionStore.clearBaiduToken()

    fun clearSession() = sessionStore.clearAll()

    fun saveToken(token: String) = sessionStore.saveBaiduToken(token)

    /**
     * Calls the store's clearExceptToken; resetLocalState calls clearToken and clearSession calls
     * clearAll, so the three remove different sets of values.
     */
    fun resetSessionFlags() {
        sessionStore.clearExceptToken()
    }

    fun resetLocalState() {
        sessionStore.clearToken()
    }
}
