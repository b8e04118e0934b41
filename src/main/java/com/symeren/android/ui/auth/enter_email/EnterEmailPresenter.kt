/*
 * Runs the email registration request off the main thread and reports its outcome to the view.
 * proceedWithEmail shows loading, subscribes to repository.registerWithEmail on the io scheduler
 * and delivers the result on the main thread. On success the token response is saved before
 * showSuccess; on error the throwable is turned into an ErrorObject for the view. Each
 * subscription is kept in a CompositeDisposable so dispose can cancel it.
 */
package com.symeren.android.ui.auth.enter_email

import com.symeren.android.data.UserSessionRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.response.TokenHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

/**
 * Basic implementation of {@EnterEmailContract.EnterEmailPresenter}
 */
class EnterEmailPresenter internal constructor(val repository: UserSessionRepository, val view: EnterEmailContract.EnterEmailView) : EnterEmailContract.EnterEmailPresenter {
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Disposes all pending subscriptions
     */
    override fun dispose() {
        // clear disposes the held subscriptions but leaves the container usable, so a later
        // proceedWithEmail still registers its request.
        disposables.clear()
    }

    override fun proceedWithEmail(facebookCode : String?, weChatCode: String?, email : String?) {
        view.showLoading()

        val operation = repository.registerWithEmail(facebookCode, weChatCode, email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<TokenHolder>() {
                    override fun onSuccess(response: TokenHolder) {
                        // hideLoading runs first on both the success and error paths, so the
                        // overlay closes whatever the outcome.
                        view.hideLoading()

                        repository.saveAuthResponse(response)
                        view.showSuccess()
                    }

                    override fun onError(e: Throwable) {
                        view.hideLoading()
                        view.onSendEmailFailure(ErrorHandler.toErrorObject(e))

                    }

                })

        disposables.add(operation)
    }

}
