/*
 * Runs the password change for the recovery screen off the main thread and reports the outcome to
 * the view. resetPassword calls hideLoading before subscribing, then on completion or failure
 * calls showLoading followed by showSuccess or showError, delivered on the main thread. Each
 * subscription goes into a shared CompositeDisposable that dispose clears, so results stop
 * reaching the view after the activity is destroyed.
 */
package com.symeren.android.ui.auth.recover_password

import com.symeren.android.data.UserSessionRepository
import com.symeren.android.data.api.error.ErrorHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.schedulers.Schedulers

internal class RecoverPasswordPresenterImpl(
        private val repository: UserSessionRepository,
        val view: RecoverPasswordContract.RecoverPasswordView) : RecoverPasswordContract.RecoverPasswordPresenter {

    private val disposables = CompositeDisposable()

    override fun dispose() {
        disposables.clear()
    }

    override fun resetPassword(token: String?, password: String, passwordConfirmation: String) {
        view.hideLoading()

        repository
                .changePassword(token, password, passwordConfirmation)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableCompletableObserver() {
                    override fun onComplete() {
                        view.showLoading()
                        view.showSuccess()
                    }

                    override fun onError(e: Throwable) {
                        view.showLoading()

                        // Turns the throwable into the typed error object whose errorType the view
                        // switches on.
                        val errorObject = ErrorHandler.toErrorObject(e)
                        view.showError(errorObject)
                    }

                }).also { disposables.add(it) }
    }
}
