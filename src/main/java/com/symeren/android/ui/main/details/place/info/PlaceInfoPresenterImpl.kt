/*
 * Fetches one place by id on an RxJava I/O thread and delivers the result on the Android main
 * thread. On success the response items go to onItemsLoaded. On error, the value
 * ErrorHandler.fromThrowable builds goes to navigateTo. Every load subscription is kept in one
 * CompositeDisposable.
 */
package com.symeren.android.ui.main.details.place.info

import com.symeren.android.data.PlaceRepository
import com.symeren.android.data.api.error.ErrorHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.rxkotlin.plusAssign

class PlaceInfoPresenterImpl(private val mainRepository: PlaceRepository,
                             val view: InfoContract.InfoCallback) : InfoContract.InfoView {

    private val compositeDisposable = CompositeDisposable()

    // Drops every subscription still held by this presenter.
    override fun dispose() {
        compositeDisposable.clear()
    }

    fun loadPlaceDetails(id: Int) {
        val disposable = mainRepository.getPlace(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    view.onItemsLoaded(response.items)
                }, { throwable ->
                    view.navigateTo(ErrorHandler.fromThrowable(throwable))
                })
        // If the subscription were not added here, dispose could not cancel it, and a late
        // response would still reach the callback.
        compositeDisposable += disposable
    }
}
