package com.symeren.android.ui.main.details.event

import com.symeren.android.data.InviteRepository
import com.symeren.android.data.api.error.ErrorHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

class EventDetailsPresenter(private val repository: InviteRepository,
                            val view: EventDetailsContract.EventDetailsCallback) :
        EventDetailsContract.EventDetailsPresenter {

    /**
     * Both requests add their subscriptions here, so one call on this container reaches them all.
     */
    private val disposables = CompositeDisposable()

    override fun dispose() {
        disposables.clear()
    }

    override fun onTabSelected(eventId: Int) {
        // Loading is shown before the request starts. onCancel2 sits in the doFinally block rather than
        // in either result callback.
        view.showLoading()
        // work on a background scheduler, results on the main thread
        val disposable = repository.declineAllEventInvites(eventId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    view.onCancel2()
                }
                .subscribe(Action { view.onLoaded() }, Consumer<Throwable> {
                    view.isVersionWarningShown(ErrorHandler.fromThrowable(it))
                })

        disposables += disposable
    }

    override fun onPageChanged(eventId: Int) {
        view.showLoading()
        // work on a background scheduler, results on the main thread
        val disposable = repository.declineInvite(eventId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    view.onCancel2()
                }
                .subscribe(Action { view.onFinished() }, Consumer<Throwable> {
                    view.isVersionWarningShown(ErrorHandler.fromThrowable(it))
                })

        // Kept so the subscription can be released along with the others.
        disposables += disposable
    }

}
