/*
 * Fetches one page of a place's news on the io scheduler and delivers it to the view on the
 * Android main thread. The requested offset is passed back with each result. Every request is
 * added to one CompositeDisposable, and dispose clears them all.
 */
package com.symeren.android.ui.main.details.place.reviews

import com.symeren.android.data.PlaceRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.feed.FeedItem
import com.symeren.android.model.pagination.OffsetPagination
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

/**
 * Loads the news of a place page by page and hands them to the view.
 */
class PlaceNewsPresenter(private val repository: PlaceRepository, val view: ReviewsContract.ReviewsCallback) : ReviewsContract.ReviewsListener {

    private val disposables: CompositeDisposable = CompositeDisposable()

    override fun dispose() {
        // clear disposes the current subscriptions but keeps the container usable, so showPage
        // still works after this call.
        disposables.clear()
    }

    override fun showPage(placeId: Int, offset: Int) {

        // Each call adds its own subscription, so overlapping requests for different offsets can
        // both deliver their results.
        disposables.add(repository.getPlaceNews(placeId, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Pair<List<FeedItem>, OffsetPagination>>() {
                    override fun onSuccess(pair: Pair<List<FeedItem>, OffsetPagination>) {
                        view.onReviewsLoaded(pair.first, pair.second, offset)
                    }

                    override fun onError(e: Throwable) {
                        // On failure the pagination gets offset 0 when the request was for 0, and
                        // offset + 1 otherwise: 0 gives 0, and 20 gives 21.
                        view.onError(ErrorHandler.fromThrowable(e),
                                OffsetPagination(if (offset == 0) offset else offset + 1))
                    }
                }))
    }
}
