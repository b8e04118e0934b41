/*
 * Loads pages of recommended places and saves chosen places for tags through
 * RecommendationRepository. Each request runs on the io scheduler and delivers its result to the
 * view on the Android main thread. Both operations first convert Tag objects to their tagId
 * integers and add their subscription to one CompositeDisposable, which dispose clears so
 * callbacks stop after the view goes away. The view's onCancel2 and showEmpty calls bracket a
 * request whenever a dialog is wanted.
 */
package com.symeren.android.ui.personalization.recommended_places

import com.symeren.android.data.RecommendationRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.base2.Tag
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.place.Business
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class RecommendedPlacesPresenterImpl(val personalizeRepository: RecommendationRepository,
                                     val view: RecommendedPlacesContract.RecommendedPlacesView)
    : RecommendedPlacesContract.RecommendedPlacesPresenter {

    private val disposables = CompositeDisposable()

    override fun dispose() {
        // clear disposes the current subscriptions but, unlike dispose, leaves the composite
        // usable for later requests.
        disposables.clear()
    }

    override fun getRecommendedPlaces(offset: Int, selectedTags: ArrayList<Tag>, showLoading: Boolean) {

        val tags = ArrayList<Int>()
        selectedTags.forEach { tags.add(it.tagId) }

        // Only the initial load shows the dialog; paging requests pass false.
        if (showLoading) {
            view.onCancel2()
        }

        val disposable = personalizeRepository.getRecommendedPlaces(offset, tags)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Pair<ArrayList<Business>, OffsetPagination>>() {

                    override fun onSuccess(pair: Pair<ArrayList<Business>, OffsetPagination>) {

                        if (showLoading) {
                            view.showEmpty()
                        }

                        view.showPlaces(pair.first, pair.second)
                    }

                    override fun onError(e: Throwable) {

                        if (showLoading) {
                            view.showEmpty()
                        }

                        val errorObject = ErrorHandler.toErrorObject(e)
                        // Keeps offset 0 as it is and adds one to any other offset; e.g. a failed
                        // request at offset 20 passes 21.
                        view.showPageError(errorObject, OffsetPagination(if (offset == 0) offset else offset + 1))
                    }
                })
        disposables.add(disposable)
    }


    override fun saveTagPreferences(listOfPlaces: ArrayList<Int>, selectedTags: ArrayList<Tag>) {

        val tags = ArrayList<Int>()
        selectedTags.forEach { tags.add(it.tagId) }

        // The dialog is shown for every save, unlike page loads.
        view.onCancel2()

        val disposable = personalizeRepository.saveTagsForPlaces(listOfPlaces, tags)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableCompletableObserver() {

                    override fun onComplete() {
                        view.showEmpty()
                        // The repository cache is cleared before the view moves on through
                        // showLoading.
                        personalizeRepository.clearCache()
                        view.showLoading()
                    }

                    override fun onError(e: Throwable) {
                        view.showEmpty()
                        // The dialog is hidden first, then the error is reported as a toast
                        // through isVersionWarningShown.
                        view.isVersionWarningShown(ErrorHandler.toErrorObject(e))
                    }
                })
        disposables.add(disposable)
    }
}
