/*
 * Sends a password-reset request through the repository on an IO thread and reports the outcome to
 * the view on the main thread. Each call shows loading first, and both completion and error hide
 * it before showing success or the mapped error.
 */
package com.symeren.android.ui.auth.forgot_password

import com.symeren.android.data.UserSessionRepository
import com.symeren.android.data.api.error.ErrorHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.schedulers.Schedulers

class ForgotPasswordPresenterImpl(private val repository: UserSessionRepository, private val view: ForgotPasswordContract.ForgotPasswordView) : ForgotPasswordContract.ForgotPasswordPresenter {

    private val disposables = CompositeDisposable()

    /**
     * clear disposes every pending request but leaves the container usable, so the view's
     * callbacks stop firing once the screen is destroyed.
     */
    override fun dispose() {
        disposables.clear()
    }

    override fun sendResetEmail(email: String) {
        view.showLoading()

        val observer = object : DisposableCompletableObserver() {
            override fun onComplete() {
                view.hideLoading()
                view.showSuccess()
            }

            override fun onError(e: Throwable) {
                view.hideLoading()
                view.showError(ErrorHandler.toErrorObject(e))
            }
        }

        repository.sendPasswordReset(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer)

        disposables.add(observer)
    }
}
