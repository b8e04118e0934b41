/*
 * Loads one page of offers from the repository on an IO thread. It then hands the entries and
 * their pagination, or a mapped error, to the view on the main thread.
 */
package com.symeren.android.ui.main.wallet.offers

import com.symeren.android.data.MainRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.wallet.balance.BalanceEntry
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

class OffersPresenter(
        private val repository: MainRepository,
        val view: OffersContract.OffersView
) : OffersContract.OffersPresenter {

    /**
     * Holds every running request so dispose can cancel them; clear leaves it usable for later
     * requests.
     */
    private val disposables = CompositeDisposable()

    override fun dispose() {
        disposables.clear()
    }

    override fun selectOffer(offset: Int) {
        disposables += repository
            .getOffers(offset)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Pair<List<BalanceEntry>, OffsetPagination>> { pair ->
                val items = pair.first
                val pagination = pair.second
                view.showOffers(items, pagination)
            },
               Consumer<Throwable> {
                   // On failure the pagination passed back is 0 for the first page and offset plus
                   // one otherwise, e.g. offset 20 gives OffsetPagination(21).
                   view.showError(ErrorHandler.fromThrowable(it), OffsetPagination(if (offset == 0) 0 else offset + 1))
               })
    }
}
