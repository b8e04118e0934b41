/*
 * Loads photos for an id on the io scheduler and hands the list, or an error converted by
 * ErrorHandler, to the view on the main thread. Each subscription is added to one
 * CompositeDisposable, which dispose clears.
 */
package com.symeren.android.ui.main.photos

import com.symeren.android.data.MainRepository
import com.symeren.android.data.api.error.ErrorHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.rxkotlin.plusAssign

class PhotosPresenter(private val repository: MainRepository, val view: PhotosContract.PhotosView) : PhotosContract.PhotoLikeView {

    /**
     * clear() disposes the subscriptions it holds but leaves the container usable, so
     * setPhotoLiked still works after dispose.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    override fun dispose() {
        disposables.clear()
    }

    override fun setPhotoLiked(id: Int, liked: Boolean) {
        // The loading indicator appears only when liked is false. doFinally still calls showEmpty
        // after success, error or disposal.
        if (!liked) {
            view.showLoading()
        }

        val disposable = repository.loadPhotos(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.showEmpty() }
                .subscribe(Consumer { list -> view.showPhotos(list) }, Consumer { t -> view.isVersionWarningShown(ErrorHandler.fromThrowable(t)) })

        disposables += disposable
    }
}
