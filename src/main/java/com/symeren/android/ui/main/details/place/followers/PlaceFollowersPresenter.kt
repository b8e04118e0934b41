package com.symeren.android.ui.main.details.place.followers

import com.symeren.android.data.FollowRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.pagination.OffsetPagination
import io.reactivex.observers.e

class PlaceFollowersPresenter(
        private val repository: FollowRepository,
        val view: FollowersContract.FollowersCallback)
    : FollowersContract.FollowersListener {

    private val disposables = io.reactivex.disposables.a_2()

    /**
     * loadingInProgress only decides whether view.showLoading() runs before the request starts.
     */
    override fun loadFollowers(placeId: Int, offset: Int, loadingInProgress: Boolean) {
        if (loadingInProgress)
            view.showLoading()

        val subscription = repository
                .getPlaceFollowers(placeId, offset)
                .b(io.reactivex.f.a_2.b())
                .a(io.reactivex.a.b.a_2.a())
                .a(io.reactivex.b.a_2 { view.onCancel() })
                .c(object : e<Pair<List<Any>, OffsetPagination>>() {
                    public override fun a(pair: Pair<List<Any>, OffsetPagination>) {
                        // The offset is passed back so the view can tell the first page from later
                        // ones.
                        view.onFollowersLoaded(pair.first, pair.second, offset)
                    }

                    public override fun onError(e: Throwable) {
                        // A failed first page keeps offset 0 and later pages report offset + 1.
                        // For example, a failure at offset 20 gives OffsetPagination(21).
                        val offsetPagination = OffsetPagination(if (offset == 0) offset else offset + 1)
                        view.onError(ErrorHandler.toErrorObject(e), offsetPagination)
                    }
                })
        disposables.a(subscription)
    }

    // Cancels the running requests.
    override fun showLoading() {
        disposables.a()
    }
}
