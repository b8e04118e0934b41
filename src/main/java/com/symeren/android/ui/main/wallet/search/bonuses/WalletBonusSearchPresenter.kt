/*
 * Fetches bonuses from MainRepository on the IO scheduler and delivers them to the view on the
 * main thread. Failures are turned into an ErrorObject by ErrorHandler and passed to
 * isVersionWarningShown.
 */
package com.symeren.android.ui.main.wallet.search.bonuses

import com.symeren.android.data.MainRepository
import com.symeren.android.data.api.error.ErrorHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class WalletBonusSearchPresenter(private val repository: MainRepository, val view: BonusesContract.BonusesView) : BonusesContract.BonusesPresenter {
    private val disposables = CompositeDisposable()

    override fun dispose() {
        // clear disposes pending loads so no result reaches a destroyed view, yet the set still
        // accepts later loads.
        disposables.clear()
    }

    override fun loadBonuses() {
        repository.getBonuses()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { view.showBonuses(it) },
                { t -> view.isVersionWarningShown(ErrorHandler.fromThrowable(t)) }
            ).apply { disposables.add(this) }
    }
}
