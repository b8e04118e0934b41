/*
 * Loads one page of a place's albums on the IO scheduler and delivers the result or the error to
 * the view callback on the Android main thread. Each showPage subscription is added to one
 * CompositeDisposable; dispose clears it, which cancels pending requests so no callback reaches
 * the view afterwards.
 */
package com.symeren.android.ui.main.details.place.albums

import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.PlaceRepository
import com.symeren.android.model.feed.FeedResource
import com.symeren.android.model.pagination.OffsetPagination
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class AlbumsPresenter(private val repository: PlaceRepository,
                      val view: AlbumsContract.AlbumsCallback) : AlbumsContract.AlbumsListener {

    private val disposables = CompositeDisposable()

    override fun dispose() {
        disposables.clear()
    }

    override fun showPage(placeId: Int, offset: Int) {
        disposables.add(repository.getPlaceAlbums(placeId, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Pair<ArrayList<FeedResource>,
                        OffsetPagination>>() {
                    override fun onSuccess(pair: Pair<ArrayList<FeedResource>, OffsetPagination>) {
                        // The requested offset is passed back so the view can tell the first page
                        // from later ones.
                        view.onAlbumsLoaded(pair.first, pair.second, offset)
                    }

                    override fun onError(e: Throwable) {
                        // Offset 0 stays 0, and any other offset is incremented; a failed request
                        // at offset 20 gives OffsetPagination(21).
                        val pagination = OffsetPagination(if (offset == 0) offset
                        else offset + 1)
                        view.onError(ErrorHandler.fromThrowable(e), pagination)
                    }
                }))
    }
}
