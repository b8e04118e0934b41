/*
 * Runs offer purchase and offer detail requests on the io scheduler and reports progress, results
 * and errors back to the view on the main thread. Every subscription goes into one
 * CompositeDisposable, so dispose cancels all pending requests at once, and any request added
 * after dispose is disposed immediately.
 */
package com.symeren.android.ui.main.details.offer

import com.symeren.android.data.MainRepository
import com.symeren.android.data.PurchaseRepository
import com.symeren.android.data.api.error.ErrorHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

class OfferPresenterImpl(
        private val repository: MainRepository,
        private val purchaseRepository: PurchaseRepository,
        private var view: OfferContract.OfferView
) : OfferContract.OfferPresenter {

    private val disposables = CompositeDisposable()

    fun getView(): OfferContract.OfferView = view

    override fun dispose() {
        disposables.dispose()
    }

    override fun buyOffer(id: Int) {
        view.showProgress()
        // doOnTerminate hides progress on both success and error, before the subscribe callbacks
        // run; if the request is disposed before it ends, it does not fire and progress stays
        // shown.
        disposables += purchaseRepository.buyOffer(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate { getView().hideProgress() }
                .subscribe({ response ->
                    getView().onOfferAddedToWallet(response)
                }, { error ->
                    getView().showError(ErrorHandler.fromThrowable(error))
                })
    }

    override fun loadOfferDetails(id: Int) = loadOfferDetails(id, false)

    override fun loadOfferDetails(id: Int, silent: Boolean) {
        // A silent load shows no progress, yet hideProgress is still called when the request ends.
        if (!silent) view.showProgress()
        disposables += repository.getOfferDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate { getView().hideProgress() }
                .subscribe({ response ->
                    getView().showOffer(response)
                }, { error ->
                    getView().showLoadError(ErrorHandler.fromThrowable(error))
                })
    }

}
