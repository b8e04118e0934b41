/*
 * Presenter for an event's offers screen that starts each repository request on the io scheduler
 * and hands its result or error to the view on the Android main thread. Every subscription goes
 * into one CompositeDisposable, so dispose stops all pending requests together. Errors are first
 * converted by ErrorHandler and then passed to an error callback that matches the request. A
 * purchase is wrapped by the show and hide callbacks.
 */
package com.symeren.android.ui.main.details.event.offer

import com.symeren.android.data.EventRepository
import com.symeren.android.data.PurchaseRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.pagination.OffsetPagination
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class EventOffersPresenterImpl(private val repository : EventRepository,
                               private val purchaseRepository : PurchaseRepository,
                               val view : OfferContract.OfferCallback)
    : OfferContract.OfferPresenter {

    /**
     * clear() disposes the held subscriptions but leaves the container usable, so loads can start
     * again after dispose.
     */
    private val disposables = CompositeDisposable()


    // Drops every running subscription of this presenter.
    override fun dispose() {
        disposables.clear()
    }

    override fun loadEventBonus(eventId: Int) {
        disposables.add(repository.getEvent(eventId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.onBonusLoaded(it.bonus)
                }, {
                    val error = ErrorHandler.fromThrowable(it)
                    view.onBonusError(error)
                }))
    }

    override fun loadEventOffers(eventId: Int, offset: Int) {
        disposables.add(repository.getEventOffers(eventId, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The repository result is a pair. Both parts and the requested offset go to
                    // the view, so it can tell a first page from a later one.
                    view.onOffersLoaded(it.first, it.second, offset)
                }, {
                    val error = ErrorHandler.fromThrowable(it)
                    // The error carries a pagination built from offset plus one, so a failed load
                    // at offset 0 reports 1.
                    view.onOffersError(error, OffsetPagination(offset.plus(1)))
                }))
    }

    override fun loadOffer(offerId: Int) {
        // The view is told before the request starts, so it shows even while the purchase is still
        // running.
        view.onOffersShown()
        disposables.add(purchaseRepository.buyOffer(offerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate {
                    view.onOffersHidden()
                }
                .subscribe({ bought ->
                    view.onOfferLoaded(bought)
                }, {
                    val error = ErrorHandler.fromThrowable(it)
                    view.onOffersFailed(error)
                }))
    }
}
