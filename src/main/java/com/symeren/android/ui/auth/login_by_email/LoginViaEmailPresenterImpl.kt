/*
 * Runs the email login through the repository on an IO thread and delivers the token result to the
 * view on the main thread. Every call shows loading, and both outcomes hide it first.
 */
package com.symeren.android.ui.auth.login_by_email

import com.symeren.android.data.UserSessionRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.response.TokenHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class LoginViaEmailPresenterImpl(private val repository: UserSessionRepository, private val view: LoginByEmailContract.LoginByEmailView) : LoginByEmailContract.LoginByEmailPresenter {

    private val disposables = CompositeDisposable()

    override fun dispose() {
        disposables.clear()
    }

    override fun loginWithEmail(email: String, password: String) {
        view.showLoading()

        val observer = object : DisposableSingleObserver<TokenHolder>() {
            override fun onSuccess(response: TokenHolder) {
                view.hideLoading()
                // The returned tokens are stored before showSuccess, so the session is saved by
                // the time the main screen is launched.
                repository.saveAuthResponse(response)
                view.showSuccess()
            }

            override fun onError(e: Throwable) {
                view.hideLoading()
                view.showError(ErrorHandler.toErrorObject(e))
            }
        }

        repository.loginWithEmail(email, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer)

        // Adding the observer lets dispose cancel an in-flight login, after which neither callback
        // reaches the view.
        disposables.add(observer)
    }
}
