/*
 * Runs the two email requests for the change-email screen and forwards their results to the view.
 * Each request shows loading, runs the repository Single on the IO scheduler and delivers on the
 * main thread. It hides loading in doFinally, whether the request succeeds, fails or is disposed.
 * Every subscription goes into one CompositeDisposable, which dispose clears.
 */
package com.symeren.android.ui.main.profile.change_email

import com.symeren.android.data.AuthRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.user.User
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class ChangeEmailPresenterImpl(private val repository: AuthRepository, val view: ChangeEmailContract.ChangeEmailView) : ChangeEmailContract.ChangeEmailActions {
    /**
     * Holds every request started here so dispose can act on all of them together.
     */
    private val disposables = CompositeDisposable()

    override fun dispose() {
        // clear disposes all held requests but leaves the container usable, so later requests can
        // still be added.
        disposables.clear()
    }

    /**
     * Unlinks the given login type; success goes to showEmailUpdated, and errors are converted by
     * ErrorHandler before reaching showVerifyError.
     */
    override fun requestEmailChange(loginType: String) {
        view.showLoading()
        disposables.add(repository.unlinkAuthMethod(loginType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally({ view.onCancel() })
                .subscribeWith(object : DisposableSingleObserver<User>() {
                    override fun onSuccess(user: User) {
                        view.showEmailUpdated(user)
                    }

                    override fun onError(e: Throwable) {
                        view.showVerifyError(ErrorHandler.toErrorObject(e))
                    }
                })
        )
    }

    /**
     * Links the email with the password; success goes to showEmailChanged and converted errors to
     * isVersionWarningShown.
     */
    override fun verifyEmailChange(email: String, password: String) {
        view.showLoading()
        disposables.add(repository.linkAuthMethod(email, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally({ view.onCancel() })
                .subscribeWith(object : DisposableSingleObserver<User>() {
                    override fun onSuccess(user: User) {
                        view.showEmailChanged(user)
                    }

                    override fun onError(e: Throwable) {
                        view.isVersionWarningShown(ErrorHandler.toErrorObject(e))
                    }
                }))
    }

}
