/*
 * Connects the offers view to two repositories: one loads pages of explore offers with the current
 * filter, and the other buys an offer by id. Each request subscribes on the io scheduler, delivers
 * on the main thread and joins one CompositeDisposable that dispose() clears. A doFinally step on
 * each request ends its indicator after success, error or disposal.
 */
package com.symeren.android.ui.main.explore.offers

import com.symeren.android.data.ExploreRepository
import com.symeren.android.data.PurchaseRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.filter.ToggleFilter
import com.symeren.android.model.pagination.OffsetPagination
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

class OffersPresenter(private val repository: ExploreRepository, private val purchaseRepository: PurchaseRepository, val view: OffersContract.OffersView) : OffersContract.OffersPresenter {


    /**
     * clear() disposes every request added so far and leaves the container usable for later
     * requests.
     */
    private val disposables = CompositeDisposable()

    /**
     * The filter is read from the repository on every call, so each load uses whatever filter is
     * stored at that moment.
     */
    override fun getFilter(): ToggleFilter? = repository.getOffersFilter()

    override fun dispose() {
        disposables.clear()
    }

    /**
     * The blocking progress dialog opens before the purchase and closes in doFinally; the view
     * gets the bought offer or the mapped error.
     */
    override fun selectOffer(id: Int) {
        view.showProgress()
        val subscription = purchaseRepository.buyOffer(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(Action { view.hideLoading() })
                .subscribe(Consumer<Offer> { view.showOffer(it) }, Consumer<Throwable> { error -> view.showError(ErrorHandler.fromThrowable(error)) })
        disposables += subscription
    }

    /**
     * Only loads with refresh set show the pull-to-refresh spinner, but every load ends by calling
     * onCancel2.
     */
    override fun loadOffers(offset: Int, filter: ToggleFilter?, refresh: Boolean) {
        if (refresh) {
            view.showLoading()
        }
        // On error, offset 0 is passed on unchanged and any other offset is increased by one, for
        // example 20 becomes OffsetPagination(21).
        val subscription = repository.getExploreOffers(offset, filter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(Action { view.onCancel2() })
                .subscribe(Consumer<Pair<List<Offer>, OffsetPagination>> { (offers, offsetPagination) -> view.showOffers(offers, offsetPagination, offset) },
                        Consumer<Throwable> { error -> view.showLoadError(ErrorHandler.fromThrowable(error), OffsetPagination(if (offset == 0) offset else offset + 1)) })
        disposables += subscription
    }


}
