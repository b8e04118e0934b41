/*
 * Loads the notification preferences and the friend setting on an IO thread and hands them to the
 * view on the main thread, with progress shown while the load runs. Each subscription goes into a
 * composite, so dispose() cancels any load still in flight. clear() leaves the container usable,
 * so later loads can still be added to it.
 */
package com.symeren.android.ui.settings.notifications

import com.symeren.android.data.ProfileRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.notifications.settings.Preference
import com.symeren.android.model.notifications.settings.Setting
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

class NotificationsPresenter(
    private val repository: ProfileRepository,
    val view: PlaceDetailsPresenterContract.View

) : PlaceDetailsPresenterContract.Presenter {

    private val compositeDisposable = CompositeDisposable()

    override fun dispose() = compositeDisposable.clear()

    override fun loadNotifications() {
        view.showProgress()

        val disposable = repository.getNotifications()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(Action { view.hideProgress() })
            .subscribe(Consumer<Pair<List<Preference>, Setting>> { (pref, settings) ->
                view.showNotifications(pref, settings)
            }, Consumer<Throwable> {
                // The raw throwable is turned into an ErrorObject, which the view switches on by
                // error type.
                view.onError(ErrorHandler.fromThrowable(it))
            })

        // The subscription is kept here so that dispose() can cancel it.
        compositeDisposable += disposable
    }

    override fun canLoad() = repository.isSessionActive()
}
