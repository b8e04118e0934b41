/*
 * Runs the sign-in requests for the welcome screen and reports their outcome to WelcomeView. Each
 * request shows loading, runs on the IO scheduler, saves the auth response before delivering it on
 * the main thread, and always hides loading at the end. All subscriptions are collected so that
 * dispose() can cancel them.
 */
package com.symeren.android.ui.auth.welcome

import com.symeren.android.data.UserSessionRepository
import com.symeren.android.data.api.error.ErrorHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

class WelcomePresenter(val authRepository: UserSessionRepository,
                       val view: WelcomeContract.WelcomeView
                      ) : WelcomeContract.WelcomePresenter {

    private val disposables = CompositeDisposable()

    override fun dispose() {
        disposables.dispose()
    }

    override fun loginWithProvider(token: String) {
        view.showLoading()
        // The old session is cleared before the new response is saved, all on the IO thread ahead
        // of observeOn. Errors are routed to isVersionWarningShown.
        val disposable = authRepository.loginWithToken(token)
                .doOnSuccess(Consumer { authResponse ->
                    authRepository.clearSession()
                    authRepository.saveAuthResponse(authResponse)
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(Action { view.hideLoading() })
                .subscribe({ view.showSuccess() },
                        { error -> view.isVersionWarningShown(ErrorHandler.fromThrowable(error)) })

        disposables += disposable
    }

    override fun loginWithCredentials(email: String?, password: String?, confirmPassword: String?) {
        view.showLoading()
        // Errors from this request go to showWeChatError, which checks for the missing-email case.
        val disposable = authRepository.registerWithEmail(email, password, confirmPassword)
                .doOnSuccess(Consumer { authResponse ->
                    authRepository.saveAuthResponse(authResponse)
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(Action { view.hideLoading() })
                .subscribe({ view.showEmailSuccess() },
                        { error -> view.showWeChatError(ErrorHandler.fromThrowable(error)) })

        // If dispose() has already run, CompositeDisposable disposes a newly added subscription
        // immediately.
        disposables += disposable
    }
}
