/*
 * Ties push registration to the session repository. registerPush subscribes a channel id and
 * stores it; unregisterPush sends the stored token and then clears it. Both run on the io
 * scheduler and report results only through the log.
 */
package com.symeren.android

import android.content.Context
import com.symeren.android.data.UserSessionRepository
import com.symeren.android.data.api.error.ErrorHandler
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.schedulers.Schedulers
import com.symeren.android.app.log.Logger

class PushRegistrar(private val context: Context, val authRepository: UserSessionRepository) {
    fun unregisterPush() {
        val token = authRepository.getAuthToken()
        // With no stored token, nothing is sent and nothing is cleared.
        if (token != null) {
            authRepository.registerPushToken(token)
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : DisposableCompletableObserver() {
                    override fun onError(e: Throwable) {
                        // The token is cleared on failure as well as on success, so a failed call
                        // is not retried later.
                        authRepository.clearStoredToken()
                        Logger.log("Unregister failed ${ErrorHandler.fromThrowable(e).message}")
                    }

                    override fun onComplete() {
                        authRepository.clearStoredToken()
                        Logger.log("Baidu push is successfully unregistered")
                    }

                })
        }
    }

    fun registerPush(channelId: String) {
        // Skips the network call when the stored value already equals this channel id.
        if (authRepository.getAuthToken() == channelId) {
            return
        }
        authRepository.subscribeToChannel(channelId)
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : DisposableCompletableObserver() {
                override fun onError(e: Throwable) {
                    Logger.log("Register failed ${ErrorHandler.fromThrowable(e).message}")
                }

                override fun onComplete() {
                    // The id is saved only on completion, so after a failure the next call with
                    // the same id tries again.
                    authRepository.saveToken(channelId)
                    Logger.log("Baidu push is successfully registered")
                }
            })
    }
}
