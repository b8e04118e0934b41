/*
 * Runs the place screen's three network calls (bonus info, a page of offers and an offer
 * purchase). Each call works on the io scheduler and delivers its result on the Android main
 * thread to the callback held in view. Every subscription goes into one CompositeDisposable, so
 * dispose() cancels any call still in flight, and the presenter can still start new calls
 * afterwards. Failures are turned into a value by ErrorHandler.fromThrowable and sent to a
 * callback method that depends on which call failed.
 */
package com.symeren.android.ui.main.details.place.offers

import com.symeren.android.data.PlaceRepository
import com.symeren.android.data.PurchaseRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.response.BonusHolder
import com.symeren.android.model.notices.NoticeMarker
import com.symeren.android.model.pagination.OffsetPagination
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class OffersPresenter(
    private val repository: PlaceRepository,
    private val purchaseRepository: PurchaseRepository,
    val view: OffersContract.OffersCallback
) : OffersContract.OffersView {

    /**
     * Holds every live subscription. clear() in dispose() cancels them but, unlike
     * CompositeDisposable.dispose(), leaves the container able to accept later subscriptions.
     */
    private val disposables = CompositeDisposable()

    override fun dispose() {
        disposables.clear()
    }

    /**
     * A failed bonus load is reported through navigateTo, unlike a failed offer page, which goes
     * to onLoadError.
     */
    fun loadBonus(placeId: Int) {
        val bonusObserver = repository.getPlaceInfo(placeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<BonusHolder>() {
                    override fun onSuccess(bonusResponse: BonusHolder) {
                        view.onNoticeLoaded(bonusResponse.bonus as NoticeMarker)
                    }

                    override fun onError(e: Throwable) {
                        view.navigateTo(ErrorHandler.fromThrowable(e))
                    }
                })
        disposables.add(bonusObserver)
    }

    fun loadOffers(placeId: Int, pageOffset: Int) {
        val offersObserver = repository.getPlaceOffers(placeId, pageOffset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Pair<ArrayList<NoticeMarker>, OffsetPagination>>() {
                    override fun onSuccess(response: Pair<ArrayList<NoticeMarker>, OffsetPagination>) {
                        // The requested pageOffset is passed back unchanged next to the items and
                        // their pagination.
                        view.onOffersLoaded(response.first, response.second, pageOffset)
                    }

                    override fun onError(e: Throwable) {
                        // The pagination returned on failure keeps 0 for a first page and adds one
                        // otherwise. For example, pageOffset 20 gives OffsetPagination(21).
                        view.onLoadError(ErrorHandler.fromThrowable(e),
                                OffsetPagination(if (pageOffset == 0) pageOffset else pageOffset + 1))
                    }
                })
        disposables.add(offersObserver)
    }

    fun purchaseOffer(offerId: Int) {
        // Loading is shown before subscribing and hidden by doOnTerminate on success or error. A
        // call cancelled through dispose() ends neither way, so hideLoading is not called for it.
        view.showLoading()
        val buyOfferObserver = purchaseRepository.buyOffer(offerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate { view.hideLoading() }
                .subscribe({
                    view.onFeedLoaded(it)
                }, {
                    view.onSaveError(ErrorHandler.fromThrowable(it))
                })
        disposables.add(buyOfferObserver)
    }

}
