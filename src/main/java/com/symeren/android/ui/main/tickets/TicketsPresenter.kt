/*
 * Runs ticket category loads and purchases from PurchaseRepository on the io scheduler and
 * delivers the results to the view on the main thread. Every subscription goes into one
 * CompositeDisposable, which dispose clears. selectTab runs between showLoading and onCancel2, and
 * onTicketAction runs between showPurchaseProgress and hidePurchaseProgress. Failures become
 * ErrorObjects through ErrorHandler.fromThrowable.
 */
package com.symeren.android.ui.main.tickets

import com.symeren.android.data.PurchaseRepository
import com.symeren.android.data.api.error.ErrorHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

class TicketsPresenter(
        private val purchaseRepository: PurchaseRepository,
        val view: TicketsContract.TicketsView
) : TicketsContract.TicketsPresenter {

    private val disposables = CompositeDisposable()

    override fun dispose() {
        // clear disposes the pending requests but leaves the container usable, so later calls
        // still subscribe.
        disposables.clear()
    }

    override fun selectTab(placeId: Int) {
        view.showLoading()
        disposables += purchaseRepository.getTicketCategories(placeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.onCancel2() }
                .subscribe(
                        Consumer {
                            view.showTicketList(it)
                        }
                        , Consumer {
                    view.showRefreshError(ErrorHandler.fromThrowable(it))
                })
    }

    /**
     * buttonId is the ticket category id, and a null inviteId means the purchase is not tied to an
     * invite.
     */
    override fun onTicketAction(eventId: Int, buttonId: Int, inviteId: Int?) {
        view.showPurchaseProgress()
        disposables += purchaseRepository.buyTicket(eventId, buttonId, inviteId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.hidePurchaseProgress() }
                .subscribe(
                        Consumer {
                            view.showTickets(it)
                        }
                        , Consumer {
                    // Purchase errors are reported through isVersionWarningShown.
                    view.isVersionWarningShown(ErrorHandler.fromThrowable(it))
                })
    }
}
