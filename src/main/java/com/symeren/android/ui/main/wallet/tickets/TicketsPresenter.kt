package com.symeren.android.ui.main.wallet.tickets

import com.symeren.android.data.MainRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.model.pagination.OffsetPagination
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

/**
 * Presenter for the wallet tickets list. It loads one page per call to selectTicket and keeps each
 * request in a composite so that dispose can cancel it.
 */
class TicketsPresenter(private val repository: MainRepository,
                       val view: WalletTicketsContract.WalletTicketsView)
    : WalletTicketsContract.WalletTicketsPresenter {

    private val disposables = CompositeDisposable()

    override fun dispose() {
        // Disposes every pending request, so a response still in flight is never passed to the
        // view.
        disposables.clear()
    }

    override fun selectTicket(offset: Int) {
        val disposable = repository.getWalletTickets(offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (list, pagination) ->
                    view.showTickets(list, pagination)
                }, {
                    // The error path still returns a pagination to the view. Offset 0 stays 0, and
                    // any other offset moves one past the one requested, so a failed offset of 20
                    // reports 21.
                    view.showError(ErrorHandler.fromThrowable(it), OffsetPagination(maxOffset = if (offset == 0) 0 else offset + 1))
                })
        disposables += disposable
    }
}
