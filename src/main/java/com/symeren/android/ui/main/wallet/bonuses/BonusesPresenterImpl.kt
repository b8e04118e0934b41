/*
 * Fetches bonus records from MainRepository on the IO scheduler and delivers them on the Android
 * main thread, to showBonuses on success or to showError after ErrorHandler maps the throwable.
 * All subscriptions go into one CompositeDisposable, which dispose() clears.
 */
package com.symeren.android.ui.main.wallet.bonuses

import com.symeren.android.data.MainRepository
import com.symeren.android.data.api.error.ErrorHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class BonusesPresenterImpl(private val repository: MainRepository, val view: BonusesContract.BonusesView) :
        BonusesContract.BonusesPresenter {

    private val disposables = CompositeDisposable()

    override fun dispose() {
        // clear() disposes the current subscriptions but leaves the container usable for later
        // refreshes.
        disposables.clear()
    }

    override fun refreshBonuses() {
        // Each refresh adds a new subscription without cancelling earlier ones, so overlapping
        // refreshes can each call the view.
        disposables.add(
                repository.getBonuses().
                        subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    view.showBonuses(it)
                                },
                                {
                                    view.showError(ErrorHandler.fromThrowable(it))
                                }
                        )
        )
    }
}
