/*
 * Runs a password change request from the repository on the IO scheduler, delivers its outcome on
 * the Android main thread and forwards it to the view. Each subscription is kept in a
 * CompositeDisposable so that dispose can cancel requests still in flight.
 */
package com.symeren.android.ui.settings.change_password

import com.symeren.android.data.ProfileRepository
import com.symeren.android.data.api.error.ErrorHandler

internal class ChangePasswordPresenter(private val repository: ProfileRepository,
                                       val view: ChangePasswordViewContract)
    : ChangePasswordPresenterContract {

    private val disposables = io.reactivex.disposables.CompositeDisposable()

    override fun dispose() {
        disposables.clear()
    }

    /**
     * The view is told first, so progress shows before any result can arrive.
     */
    override fun changePassword(currentPassword: String, password: String, passwordConfirmation: String) {
        view.enableForm()
        disposables.add(
                repository.changePassword(currentPassword, password, passwordConfirmation)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeWith(ChangePasswordObserver())
        )
    }

    /**
     * An inner class, so it can reach the presenter's view. Both outcomes hide the progress before
     * reporting.
     */
    private inner class ChangePasswordObserver : io.reactivex.observers.DisposableCompletableObserver() {

        override fun onComplete() {
            view.hideProgress()
            view.onChangePasswordSuccess()
        }

        override fun onError(e: Throwable) {
            view.hideProgress()
            // The Throwable is turned into an ErrorObject, whose errorType decides which toast the
            // view shows.
            val errorObject = ErrorHandler.fromThrowable(e)
            view.isVersionWarningShown(errorObject)
        }
    }
}
