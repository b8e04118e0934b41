package com.symeren.android.ui.settings.change_password

import com.symeren.android.data.ProfileRepository
import com.symeren.android.data.api.error.ErrorHandler

internal class ChangePasswordPresenter(private val repository: ProfileRepository,
                                       val view: ChangePasswordViewContract)
    : ChangePasswordPresenterContract {

    /**
     * Holds the running request so that dispose() can end it with the screen.
     */
    private val disposables = io.reactivex.disposables.a_2()

    override fun dispose() {
        disposables.a()
    }

    override fun changePassword(currentPassword: String, password: String, passwordConfirmation: String) {
        // Shows the progress dialog before subscribing; both observer callbacks hide it again.
        view.enableForm()
        disposables.a(
                repository.changePassword(currentPassword, password, passwordConfirmation)
                        .b(io.reactivex.f.a_2.b())
                        .a(io.reactivex.a.b.a_2.a())
                        .c(ChangePasswordObserver())
        )
    }

    private inner class ChangePasswordObserver : io.reactivex.observers.c() {

        override fun onComplete() {
            // Progress is hidden first, so the success dialog does not appear behind it.
            view.hideProgress()
            view.onChangePasswordSuccess()
        }

        override fun onError(e: Throwable) {
            view.hideProgress()
            // Errors are turned into an ErrorObject so the view can choose a message by error
            // type.
            val errorObject = ErrorHandler.handle(e)
            view.isVersionWarningShown(errorObject)
        }
    }
}
