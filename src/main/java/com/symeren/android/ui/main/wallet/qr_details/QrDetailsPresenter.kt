/*
 * Loads the QR tickets for an id from the repository on the io scheduler and delivers the list, or
 * the error mapped by ErrorHandler, to the view on the main thread. Pending loads are held in a
 * CompositeDisposable until the view calls dispose.
 */
package com.symeren.android.ui.main.wallet.qr_details

import com.symeren.android.data.MainRepository
import com.symeren.android.data.api.error.ErrorHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class QrDetailsPresenter(private val repository: MainRepository, val view: QrDetailsContract.QrDetailsView) : QrDetailsContract.QrDetailsPresenter {

    private val disposables = CompositeDisposable()

    override fun dispose() {
        // clear cancels pending loads but leaves the container usable, so later loadTickets calls
        // still work.
        disposables.clear()
    }

    override fun loadTickets(id: Int, showLoading: Boolean) {
        if (showLoading) view.showLoading()
        disposables.add(repository.getTicketQrCodes(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate { view.onCancel2() }
                .subscribe(
                        { view.showTickets(it) },
                        { view.isVersionWarningShown(ErrorHandler.fromThrowable(it)) })
        )
    }
}

/**
 * loadTickets with the spinner shown, through the contract's default (bit 2 of the mask stands for
 * the omitted showLoading).
 */
fun QrDetailsContract.QrDetailsPresenter.loadTickets(id: Int) =
        QrDetailsContract.QrDetailsPresenter.Defaults.loadTickets(this, id, false, 2, null)
