/*
 * Loads filter options for the places filter screen from the repository and reports progress,
 * results and errors back to the view. The fetch runs as an RxJava Single whose observer is kept
 * in a CompositeDisposable until dispose. Saving and reading the applied criteria go straight to
 * the repository.
 */
package com.symeren.android.ui.main.explore.filter.places

import com.symeren.android.data.ExploreFilterRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.filter.FilterCriteria
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver

class PlacesFilterPresenterImpl(
    private val repository: ExploreFilterRepository,
    val view: PlacesFilterContract.PlacesFilterView
) : PlacesFilterContract.PlacesFilterPresenter {

    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * clear disposes the held subscriptions but leaves the container usable, so loadPlaces can
     * still add to it afterwards.
     */
    override fun dispose() {
        disposables.clear()
    }

    override fun applyFilter(filter: FilterCriteria) {
        repository.saveFilter(filter)
    }

    /**
     * Progress is turned off before either result is shown, and errors are converted through
     * ErrorHandler before reaching the view.
     */
    override fun loadPlaces() {
        view.showLoading()
        val filterObserver = repository.fetchFilter()
            .subscribeWith(object : DisposableSingleObserver<FilterCriteria>() {

                override fun onSuccess(filter: FilterCriteria) {
                    view.onCancel2()
                    view.showFilter(filter)
                }

                override fun onError(e: Throwable) {
                    view.onCancel2()
                    view.isVersionWarningShown(ErrorHandler.fromThrowable(e))
                }
            })

        // Tracked so that showLoading() can cancel it.
        disposables.add(filterObserver)
    }

    override fun getFilter(): FilterCriteria? {
        return repository.getFilter()
    }
}
