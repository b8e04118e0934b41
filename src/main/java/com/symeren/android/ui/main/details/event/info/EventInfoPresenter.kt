/*
 * Loads an event's details from EventRepository and reports the result to the view callback. Each
 * loadEventDetails call fetches on the IO scheduler, delivers on the main thread and adds its
 * subscription to one shared CompositeDisposable.
 */
package com.symeren.android.ui.main.details.event.info

import com.symeren.android.data.EventRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.response.EventInfoItemList
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class EventInfoPresenter(private val mainRepository: EventRepository,
                         val view: EventInfoContract.EventInfoCallback): EventInfoContract.EventInfoPresenter{

    private val disposables = CompositeDisposable()

    /**
     * clear disposes the running loads but keeps the composite usable, so later loadEventDetails
     * calls are still tracked.
     */
    override fun dispose() {
        disposables.clear()
    }

    fun loadEventDetails(id: Int) {
        val disposable: Disposable = mainRepository.getEventDetails(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<EventInfoItemList>() {
                    override fun onSuccess(response: EventInfoItemList) {
                        view.onInfoLoaded(response.items)
                    }

                    override fun onError(e: Throwable) {
                        // Failures are first turned into an ErrorObject, so the view always deals
                        // with error types rather than raw throwables.
                        view.onError(ErrorHandler.fromThrowable(e))
                    }


                })
        disposables.add(disposable)

    }
}
