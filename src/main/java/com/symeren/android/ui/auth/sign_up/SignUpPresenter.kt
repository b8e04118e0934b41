/*
 * Runs the sign-up request for the view: it subscribes to the repository call on the IO scheduler,
 * delivers results on the main thread, and reports progress, success and failure back through the
 * view. Every subscription is held in one CompositeDisposable, so dispose can cancel pending work.
 */
package com.symeren.android.ui.auth.sign_up

import com.symeren.android.data.UserSessionRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.response.TokenHolder
import com.symeren.android.model.user.User
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Simple presenter for sign up.
 */
class SignUpPresenter(
    val authRepository: UserSessionRepository,
    val view: SignUpContract.SignUpView
) : SignUpContract.SignUpPresenter {
    /**
     * clear() in dispose keeps this container usable, unlike CompositeDisposable.dispose().
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Cleans previous subscribers.
     */
    override fun dispose() {
        disposables.clear()
    }

    /**
     * Tries to sign up with user information.
     *
     * @param user provided by user
     */
    override fun register(user: User) {
        // Loading is shown on subscribe and hidden on terminate, which fires for both success and
        // error but not when the subscription is cleared by dispose. Any throwable is turned by
        // ErrorHandler.fromThrowable into the ErrorObject that the view maps to a message.
        disposables.add(
            authRepository.loginWithUser(user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.showLoading() }
                .doOnTerminate { view.hideLoading() }
                .subscribe({ tokenHolder: TokenHolder ->
                    authRepository.saveAuthResponse(tokenHolder)
                    // The token goes to saveAuthResponse before showSuccess navigates to the main
                    // screen.
                    view.showSuccess()
                }) { throwable: Throwable ->
                    view.showError(
                        ErrorHandler.fromThrowable(
                            throwable
                        )
                    )
                }
        )
    }

}
