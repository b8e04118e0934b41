/*
 * Loads pages of explore places for the view from ExploreRepository on an IO thread and delivers
 * the result, error and finish callbacks on the main thread. Each request is held in one
 * CompositeDisposable, which dispose clears.
 */
package com.symeren.android.ui.main.explore.places

import com.symeren.android.data.ExploreRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.filter.FilterCriteria
import com.symeren.android.model.pagination.OffsetPagination
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

class PlacesPresenter(
    private val repository: ExploreRepository,
    val view: PlacesContract.PlacesView
) : PlacesContract.PlacesPresenter {

    private val disposables = CompositeDisposable()

    override fun dispose() {
        // clear rather than dispose, so later loadPlaces calls can still add subscriptions.
        disposables.clear()
    }

    override fun loadPlaces(page: Int, filter: FilterCriteria?, refresh: Boolean) {
        if (refresh) view.showLoading()

        // doFinally runs after success, error or disposal and stops the spinner. An error reports
        // pagination 0 for page 0 and page+1 otherwise; for example, page 3 gives 4.
        disposables += repository.getExplorePlaces(page, filter)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(Action { view.onCancel2() })
            .subscribe(Consumer { (businesses, paging) -> view.showPlaces(businesses, paging) },
                Consumer { error ->
                    view.showError(
                        ErrorHandler.fromThrowable(error),
                        OffsetPagination(if (page == 0) page else page + 1)
                    )
                }
            )
    }

    override fun getFilter(): FilterCriteria? {
        return repository.getFilter()
    }

}
