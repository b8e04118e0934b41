/*
 * Loads a bonus's details on a background thread and hands the results to the view on the main
 * thread. loadData fetches the first page together with the place's bonus record and replaces any
 * running work. setTab fetches one year's page and adds to the running work. Both keep their
 * subscriptions in one shared container, which dispose empties.
 */
package com.symeren.android.ui.main.wallet.bonuses.details

import com.symeren.android.data.MainRepository
import com.symeren.android.data.PlaceRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.response.BonusHolder
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.wallet.record.WalletRecord
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.exceptions.Exceptions
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import java.io.IOException

class BonusDetailsPresenter(private val repository: MainRepository,
                            private val placeRepository: PlaceRepository,
                            val view: BonusDetailsContract.BonusDetailsView
) : BonusDetailsContract.BonusDetailsPresenter {

    private val disposables = CompositeDisposable()

    override fun dispose() {
        disposables.clear()
    }

    override fun loadData(id: Int, refresh: Boolean) {
        // Cancels earlier loadData or setTab requests so that their late results cannot reach the
        // view after this reload.
        disposables.clear()
        if (refresh) {
            view.showLoading()
        }
        val getDetails = repository.getBonusDetails(id, 0)
        val getPlaceInfo = placeRepository.getPlaceInfo(id)
        // zip waits for both requests, and if either one fails the whole load fails and the error
        // branch runs.
        disposables += Single.zip(getDetails, getPlaceInfo,
                BiFunction<Pair<List<Any>, OffsetPagination>, BonusHolder, Triple<List<Any>, OffsetPagination, WalletRecord?>> { (list, pagination), placeBonusesResponse ->
                    Triple(list, pagination, placeBonusesResponse.bonus)
                })
                .subscribeOn(Schedulers.io())
                .observeOn(mainThread())
                .doAfterTerminate {
                    // This runs after either success or error, so the indicator is hidden in both
                    // cases, even when refresh was false.
                    view.hideLoading()
                }
                .subscribe({
                    view.showDetailsWithBonus(it.first, it.second, it.third)
                }, {
                    val error = ErrorHandler.fromThrowable(it)
                    view.isVersionWarningShown(error)
                })
    }

    override fun setTab(id: Int, year: Int) {
        // This does not clear earlier requests, so the results of several calls may each reach the
        // view.
        disposables += repository.getBonusDetails(id, year)
                // Network failures yield an empty page that still advances the pagination
                .onErrorResumeNext { error: Throwable ->
                    if (error !is IOException) {
                        // Other errors are rethrown so they reach the error consumer, and
                        // propagate wraps checked exceptions in a RuntimeException.
                        throw Exceptions.propagate(error)
                    }
                    // For year 2019 this emits an empty list with OffsetPagination(2020).
                    Single.just(Pair<List<Any>, OffsetPagination>(ArrayList<Any>(), OffsetPagination(year + 1)))
                }
                .subscribeOn(Schedulers.io())
                .observeOn(mainThread())
                .subscribe({
                    view.showDetails(it.first, it.second)
                }, {
                    val error = ErrorHandler.fromThrowable(it)
                    view.showRefreshError(error)
                })
    }
}
