package com.symeren.android.ui.main.photos

import com.symeren.android.data.MainRepository
import com.symeren.android.data.api.error.ErrorHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class PhotosPresenter(private val repository: MainRepository, val view: PhotosContract.PhotosView) : PhotosContract.PhotoLikeView {

    private val disposables = io.reactivex.disposables.a_2()

    override fun dispose() {
        disposables.a()
    }

    /**
     * The id goes to loadPhotos; liked only decides whether the loading indicator is shown.
     */
    override fun setPhotoLiked(id: Int, liked: Boolean) {
        if (!liked) {
            view.showLoading()
        }

        // Results reach the view on the Android main thread, and errors pass through ErrorHandler
        // before display.
        val disposable = repository.loadPhotos(id)
                .b(Schedulers.b())
                .a(AndroidSchedulers.mainThread())
                .a { view.showEmpty() }
                .a(Consumer { list -> view.showPhotos(list) }, Consumer { t -> view.showError(ErrorHandler.fromThrowable(t)) })

        io.reactivex.e.a_2.a(disposables, disposable)
    }
}
