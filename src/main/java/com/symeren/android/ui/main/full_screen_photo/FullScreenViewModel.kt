/*
 * Exposes repository calls for the full-screen photo screen as Singles that do their work on the
 * io scheduler and deliver results on the Android main thread. Subscribers may keep their
 * subscriptions in disposables, which is cleared when the ViewModel is cleared.
 */
package com.symeren.android.ui.main.full_screen_photo

import android.arch.lifecycle.ViewModel
import com.symeren.android.data.MainRepository
import com.symeren.android.model.feed.OfferSummary
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single

class FullScreenViewModel(private val repository: MainRepository) : ViewModel() {

  val disposables = io.reactivex.disposables.CompositeDisposable()

  fun loadPhotos(page: Int): Single<ArrayList<OfferSummary>> {
    return repository.loadPhotos(page)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
  }

  fun savePhoto(url: String): Single<String> {
    return repository.getCachedPhotoFile(url)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
  }

  override fun onCleared() {
    super.onCleared()
    disposables.clear()
  }
}
