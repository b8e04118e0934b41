/*
 * Drives the discover screen. loadData fetches the discover list and forwards either the data or a
 * mapped error to the view. addToWallet buys an offer on the io scheduler and reports the result
 * on the main thread. onResourceClicked routes a clicked position to a view call chosen by
 * resource type, and every subscription goes into one CompositeDisposable that dispose clears.
 */
package com.symeren.android.ui.main.discover

import com.symeren.android.data.DiscoverRepository
import com.symeren.android.data.PurchaseRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.response.DiscoverDataList
import com.symeren.android.model.feed.ResourceType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

class DiscoverPresenter(private val repository: DiscoverRepository,
                        private val purchaseRepository: PurchaseRepository,
                        private val view: DiscoverContract.DiscoverView) : DiscoverContract.DiscoverActions {

    /**
     * Collects every subscription so dispose can cancel them together.
     */
    private val disposables = CompositeDisposable()

    override fun dispose() {
        // clear cancels the current subscriptions but leaves the composite usable, so loadData or
        // addToWallet can subscribe again after dispose.
        disposables.clear()
    }

    override fun addToWallet(offerId: Int) {
        // clearItems shows the view's action progress before the purchase request starts.
        view.clearItems()
        val disposable = purchaseRepository.buyOffer(offerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.showEmpty() }
                .subscribe({ view.onResourceLoaded(it) },
                        { view.onSaveError(ErrorHandler.fromThrowable(it)) })
        disposables += disposable
    }

    fun onResourceClicked(position: Int, resourceType: ResourceType){
         // Each listed type maps to one view call with the same position. ALBUM and PHOTO share
         // onItemChanged, and any other type does nothing.
         when(resourceType){
            ResourceType.ALBUM -> view.onItemChanged(position)
            ResourceType.PHOTO -> view.onItemChanged(position)
            ResourceType.REVIEW -> view.onItemInserted(position)
            ResourceType.OFFER -> view.removeItem(position)
            ResourceType.NEWS -> view.setPosition(position)
            ResourceType.PLACE -> view.onTabSelected(position)
            ResourceType.CLIENT -> view.scrollTo(position)
             ResourceType.COMMENT -> view.refreshItem(position)
             ResourceType.EVENT -> view.onItemRemoved(position)
             else -> { }
        }
    }


    override fun loadData(){
        // No schedulers are set here, so callbacks run on whatever thread the repository's stream
        // emits on.
        val disposable = this.repository.getDiscoverData().subscribe(::onSuccess, ::onError)
        disposables += disposable
    }

    private fun onSuccess(response: DiscoverDataList){
        // onCancel2 runs first in both outcomes, before the data or the error reaches the view.
        view.onCancel2()
        view.onResourcesLoaded(response.discoverData)
    }

    private fun onError(e:Throwable){
        view.onCancel2()
        view.onError(ErrorHandler.fromThrowable(e))
    }

}
