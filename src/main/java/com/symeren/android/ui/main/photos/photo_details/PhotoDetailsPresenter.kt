/*
 * Fetches one Post by id on the io scheduler and shows it on the main thread, or shows the error
 * converted by ErrorHandler. Each subscription goes into a CompositeDisposable that dispose
 * clears, cancelling pending requests.
 */
package com.symeren.android.ui.main.photos.photo_details

import com.symeren.android.data.MainRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.Post
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PhotoDetailsPresenter(private val repository: MainRepository,
                            val view: PhotoDetailsContract.PhotoDetailsView) : PhotoDetailsContract.PhotoDetailsActions {

    private val disposables = io.reactivex.disposables.CompositeDisposable()

    override fun dispose() {
        disposables.clear()
    }

    override fun updateLiked(integer: Int?, liked: Boolean) {
        // The loading indicator appears only when liked is true. onCancel2 runs through doFinally
        // after success, error or disposal, even when showLoading was skipped.
        if (liked) {
            view.showLoading()
        }

        // The id may be null and is passed to getPhotoDetail as it is.
        disposables.add(repository.getPhotoDetail(integer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.onCancel2() }
                .subscribeWith(object : io.reactivex.observers.DisposableSingleObserver<Post>() {
                    override fun onSuccess(details: Post) {
                        view.showPhoto(details)
                    }

                    override fun onError(e: Throwable) {
                        view.showError(ErrorHandler.fromThrowable(e))
                    }
                }))
    }
}
