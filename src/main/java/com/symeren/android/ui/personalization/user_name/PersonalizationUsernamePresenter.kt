/*
 * Saves the chosen username by calling the repository's followUser on the IO scheduler and
 * reporting back on the main thread. The view shows loading before the call. Placed after
 * observeOn, doOnTerminate hides it on the main thread on both success and failure, before
 * onComplete or onError runs.
 */
package com.symeren.android.ui.personalization.user_name

import com.symeren.android.data.RecommendationRepository
import com.symeren.android.data.api.error.ErrorHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.schedulers.Schedulers

class PersonalizationUsernamePresenter(
    private val repository: RecommendationRepository,
    val view: UserNameContract.UserNameView
) : UserNameContract.UserNamePresenter {

    private val disposables = CompositeDisposable()

    /**
     * Clearing cancels an in-flight save, after which neither the hide nor a terminal callback
     * reaches the view.
     */
    override fun dispose() {
        disposables.clear()
    }

    fun saveUserName(userName: String) {
        view.showLoading()
        disposables.add(
            repository.followUser(userName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate { view.hideLoading() }
                .subscribeWith(object : DisposableCompletableObserver() {
                    override fun onComplete() {
                        view.onNameSaved()
                    }

                    override fun onError(e: Throwable) {
                        view.showErrorMessage(ErrorHandler.toErrorObject(e))
                    }
                })
        )
    }

}
