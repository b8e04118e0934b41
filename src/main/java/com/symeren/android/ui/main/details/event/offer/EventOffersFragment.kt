/*
 * Shows the offers for one event as a paged list under a bonus header, along with share, QR,
 * report and bonus dialogs. onActivityCreated reads the event id and builds the presenter, dialogs
 * and adapters. It wraps the offers adapter in a LoadMoreAdapter and asks for the first page.
 * Results come back to the presenter callbacks here, which fill or extend the adapter. The
 * adapter's offer count becomes the offset that pagingListener uses for the next page. Offer and
 * comment changes arrive through event bus listeners, which are registered in onActivityCreated
 * and removed in onDestroy.
 */
package com.symeren.android.ui.main.details.event.offer

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.symeren.android.R
import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.data.EventRepository
import com.symeren.android.data.PurchaseRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.model.comment.ResourceChange
import com.symeren.android.model.event.EventRange as BonusOfferItem
import com.symeren.android.model.event.EventMarker as OfferItem
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.request.RequestInfo
import com.symeren.android.model.wallet.record.WalletRecord as WalletBonus
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.interactor.ActionInteractor.LikesCallback
import com.symeren.android.interactor.ActionInteractor.RequestListener
import com.symeren.android.interactor.ReportResultHandler
import com.symeren.android.interactor.ReportResultHandler.ReportCallback
import com.symeren.android.ui.IndexCallback
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.ui.decoration.GroupSpacingDecoration
import com.symeren.android.ui.dialogs.ActionBottomSheetDialog
import com.symeren.android.ui.dialogs.ActionBottomSheetDialog.ActionDialogCallback
import com.symeren.android.ui.dialogs.QrCodeDialog
import com.symeren.android.ui.dialogs.WalletAddedDialog
import com.symeren.android.ui.main.comments.CommentsActivity
import com.symeren.android.ui.main.details.DetailsView
import com.symeren.android.ui.main.details.event.EventDetailsMvp
import com.symeren.android.ui.main.details.event.offer.OfferContract.OfferCallback
import com.symeren.android.ui.main.details.offer.OfferDetailsActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.feed.adapter.FeedAdapterFullCallback
import com.symeren.android.ui.report.ReportActivity
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.util.eventBus
import com.symeren.android.util.showToast
import com.symeren.android.observer.EventListeners.CommentListener
import com.symeren.android.observer.EventListeners.LoadResultListener
import com.symeren.android.ui.main.details.event.offer.adapter.EventOffersAdapter
import com.symeren.android.app.log.Logger
import kotlinx.android.synthetic.main.fragment_event_details_offers.*

import org.jetbrains.anko.dimen
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Every collaborator field is nullable and assigned in onActivityCreated. Until then, each `?.`
 * call on it does nothing, so early callbacks are dropped rather than failing.
 */
class EventOffersFragment : Fragment(),
        OfferCallback, ReportCallback, LikesCallback, RequestListener, EventDetailsMvp {

    /**
     * Set by the host through setView; used to report refresh, close and retry back to the details
     * screen.
     */
    private var detailsView: DetailsView? = null
    private var progressView: ProcessProgressDialog? = null
    private var presenter: EventOffersPresenterImpl? = null
    private var offersAdapter: EventOffersAdapter? = null
    private var pagingHelper: LoadMoreAdapter? = null
    /**
     * Stays 0 until onActivityCreated reads the "eventId" argument.
     */
    private var eventId = 0
    private var detailsDialog: QrCodeDialog? = null
    private var shareDialog: ActionBottomSheetDialog? = null
    private var interactor: ReportResultHandler? = null
    private var offersInteractor: ActionInteractor? = null
    private var bonusDialog: WalletAddedDialog? = null

    companion object Factory {
        /**
         * The keys "eventId" and "title" must match the ones read in getTitle and
         * onActivityCreated.
         */
        fun newInstance(eventId: Int, title: String): EventOffersFragment {
            val fragment = EventOffersFragment()
            val args = Bundle()
            args.putInt("eventId", eventId)
            args.putString("title", title)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getTitle(): String {
        // Needs arguments set by newInstance; with no arguments Bundle this call fails.
        return arguments.getString("title")
    }

    override fun setView(onRefreshDataFinishedCallback: DetailsView) {
        this.detailsView = onRefreshDataFinishedCallback
    }

    /**
     * Reloads the bonus and the first page for the details host. Before onActivityCreated the
     * presenter is null, so nothing happens.
     */
    override fun onAttach() {
        loadOffers(0)
    }

    override fun onRequest(request: RequestInfo) {
        offersInteractor?.submitRequest(request)
    }

    /**
     * Receives Offer objects posted on the event bus, including the ones this fragment posts in
     * setOfferChecked and onOfferLoaded, and refreshes the matching row.
     */
    private val eventListener = object : LoadResultListener {
        override fun onEvent(data: Offer) {
            offersAdapter?.updateOffer(data)
        }
    }

    /**
     * Updates an offer's comment count from the item id and change type of each bus event.
     */
    private val commentListener = object : CommentListener {
        override fun onEvent(data: ResourceChange) {
            offersAdapter?.updateOfferCount(data.itemId, data.changeType)
        }
    }

    private val offerListener = object : FeedAdapterFullCallback {
        override fun onItemClick(placeId: Int) {
            startActivity<PlaceDetailsActivity>("placeId" to placeId)
        }

        override fun onResourceClick(id: Int, resourceType: ResourceType) {
            startActivity<CommentsActivity>("id" to id, "ordinal" to resourceType.ordinal)
        }

        override fun onItemAction(id: Int, type: String, shareUrl: String) {
            // Showing a DialogFragment that is already added throws IllegalStateException, so a
            // second tap while the sheet is open is ignored.
            if (shareDialog?.isAdded == true) return
            shareDialog?.setContent(id, type, shareUrl)
            // The cast requires the host activity to be an AppCompatActivity. The QR dialog below
            // uses the platform fragmentManager instead.
            shareDialog?.show((activity as AppCompatActivity).supportFragmentManager, shareDialog?.tag)
        }

        override fun onLinkClick(link: String?, type: String?) {
            detailsDialog?.setContent(link, type)
            detailsDialog?.show(fragmentManager, detailsDialog?.tag)
        }

        override fun onItemLongClick(offerId: Int) {
            startActivity<OfferDetailsActivity>("id" to offerId)
        }

        override fun onItemMenuClick(offerId: Int) {
            // Loads the full offer; the result arrives in onOfferLoaded, which broadcasts it and
            // opens the bonus dialog.
            presenter?.loadOffer(offerId)
        }

    }

    private val reportListener = object : ActionDialogCallback {
        override fun onShare(url: String) {
            share(url)
        }

        override fun onReport(id: Int, type: String) {
            // The result of the report screen returns through onActivityResult, which hands it to
            // the report handler.
            startActivityForResult<ReportActivity>(ReportActivity.REQUEST_CODE, "id" to id, "type" to type)
        }
    }

    private val pagingListener = object : IndexCallback {
        // Called with the offset of the next page. setHasMore(true) shows the loading row first,
        // and onOffersLoaded or onOffersError turns it off again.
        override fun onIndexSelected(index: Int) {
            pagingHelper?.setHasMore(true)
            loadOffers(index)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Read before any load, since loadOffers passes eventId to the presenter.
        eventId = arguments.getInt("eventId")
        subscribeToUpdates()
        offersInteractor = ActionInteractor(NotificationSettingsRepository(activity))
        offersInteractor?.setLikesCallback(this)
        // The presenter reports back through this fragment's OfferCallback and details methods.
        presenter = EventOffersPresenterImpl(EventRepository(activity), PurchaseRepository(activity), this)
        progressView = ProcessProgressDialog(activity)
        detailsDialog = QrCodeDialog()
        bonusDialog = WalletAddedDialog()
        shareDialog = ActionBottomSheetDialog()
        shareDialog?.setActionCallback(reportListener)
        interactor = ReportResultHandler(this)
        offersAdapter = EventOffersAdapter(activity, offerListener, this)
        offersAdapter?.let {
            // The same padding goes above and below the paging progress row.
            val padding = activity.dimen(R.dimen.paging_progress_padding)
            pagingHelper = LoadMoreAdapter(it, padding, padding)
            pagingHelper?.setOffsetPaginationListener(pagingListener)
            // This synthetic view exists only after onCreateView has inflated the layout, which is
            // why wiring happens here rather than in onCreate.
            val eventOffersRv = event_offers_rv
            eventOffersRv.adapter = pagingHelper
            eventOffersRv.layoutManager = LinearLayoutManager(activity)
            eventOffersRv.setHasFixedSize(true)
            val padding1 = eventOffersRv.context.dimen(R.dimen.tickets_items_padding)
            val padding2 = eventOffersRv.context.dimen(R.dimen.tickets_padding_first_item)
            eventOffersRv.addItemDecoration(GroupSpacingDecoration(padding1, padding2))
            (eventOffersRv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        // Index 0 makes onOffersLoaded replace the adapter contents instead of appending.
        loadOffers(0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_event_details_offers, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is disposed here as well as in onDestroyView, and the bus listeners are
        // released so they stop updating a dead adapter.
        presenter?.dispose()
        unsubscribeFromUpdates()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Running loads are disposed with the view; onActivityCreated starts a new load when the view returns.
        presenter?.dispose()
    }

    override fun onOffersShown() {
        // Shows a non-cancelable progress dialog while offers load; onOffersHidden hides it.
        progressView?.showCancelable(false)
    }

    override fun onOffersHidden() {
        progressView?.hide()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed on; the handler was built with this fragment as its
        // ReportCallback.
        interactor?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onOffersLoaded(listOfOffers: List<OfferItem>, pagination: OffsetPagination, index: Int) {
        // The placeholder shows only when the first page comes back empty. An empty later page
        // keeps the rows already shown.
        event_details_offers_placeholder.visibility =
                if (listOfOffers.isEmpty() && index == 0) View.VISIBLE else View.GONE
        detailsView?.onRefresh()
        // Removes the loading row before the new items are set.
        pagingHelper?.setHasMore(false)
        // Passes true for the first page and false for later ones.
        offersAdapter?.setOffers(listOfOffers, index == 0)
        // Offset for the next page. On the first page it is the size of the list just received. On
        // later pages it is the adapter's offer count after appending, header excluded. For
        // example, 20 offers, then 20 more, gives 20 and then 40.
        pagingHelper?.setOffsetPagination(if (index == 0) listOfOffers.size else offersAdapter?.getOffers()?.filterIsInstance<Offer>()?.size ?: 0, pagination)
    }

    override fun onBonusError(errorObject: ErrorObject) {

    }

    /**
     * Only shows a toast; paging state is left as it was.
     */
    override fun onOffersFailed(errorObject: ErrorObject) {
        showError(errorObject)
    }

    /**
     * Resets paging so the failed page can be asked for again. For example, a failure after 40
     * offers keeps the offset at 40.
     */
    override fun onOffersError(errorObject: ErrorObject, offsetPagination: OffsetPagination) {
        detailsView?.onClose()
        pagingHelper?.setHasMore(false)
        pagingHelper?.setOffsetPagination(offersAdapter?.getOffers()?.filterIsInstance<Offer>()?.size ?: 0, offsetPagination)
        val errorMessage = when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                // With nothing loaded and no placeholder showing, the host is asked to offer a
                // retry instead of showing a toast.
                if (offersAdapter?.itemCount == 0 && event_details_offers_placeholder.visibility == View.GONE) {
                    detailsView?.onRetry()
                    return
                }
                R.string.text_no_internet
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> { R.string.text_internal_error }
            else -> {
                // For error types other than IO and EVERYTHING_ELSE, the error's own message is
                // shown.
                showToast(errorObject.message)
                return
            }
        }
        showToast(errorMessage)
    }

    override fun onBonusLoaded(bonus: OfferItem) {
        // Only a WalletBonus becomes the header, rebuilt from its limit and count. Any other item
        // is logged and ignored.
        if (bonus is WalletBonus) {
            val bonusItem = BonusOfferItem(bonus.limit, bonus.count)
            offersAdapter?.updateHeader(bonusItem)
        } else {
            Logger.log("DisplayableOfferItem is not a bonus $bonus")
        }
    }

    override fun onLiked(offerId: Int, type: ResourceType) {
        // Marks the offer liked in the adapter's list and broadcasts it through setOfferChecked.
        setOfferChecked(offerId, true)
    }

    override fun onDisliked(offerId: Int, type: ResourceType) {
        setOfferChecked(offerId, false)
    }

    override fun onOfferLoaded(offer: Offer) {
        // The post reaches eventListener, which updates the row. The dialog is dismissed first so
        // it is never added twice.
        eventBus().post(offer)
        bonusDialog?.dismissIfShown()
        bonusDialog?.show(fragmentManager, bonusDialog?.tag)
    }

    override fun onReportSubmitted(id: Int, resourceType: String) {
        // Drops the reported offer from the list once the report is confirmed.
        offersAdapter?.removeOffer(id)
    }

    /**
     * Here the third argument equals liked. onDislikeFailed passes the opposite.
     */
    override fun onLikeFailed(id: Int, errorObject: ErrorObject, liked: Boolean, type: ResourceType) {
        if (liked) {
            offersAdapter?.updateOfferState(id, liked, true)
        } else {
            offersAdapter?.updateOfferState(id, liked, false)
        }
    }

    /**
     * For example, liked = true gives updateOfferState(id, true, false), the reverse of the flag
     * onLikeFailed passes.
     */
    override fun onDislikeFailed(id: Int, errorObject: ErrorObject, liked: Boolean, type: ResourceType) {
        if (liked) {
            offersAdapter?.updateOfferState(id, liked, false)
        } else {
            offersAdapter?.updateOfferState(id, liked, true)
        }
    }

    /**
     * Looks only at Offer items, which skips the header, and takes the first whose rawId matches.
     * It changes likedState on that object and posts it. With no match, nothing happens.
     */
    private fun setOfferChecked(offerId: Int, checked: Boolean) {
        offersAdapter
                ?.getOffers()
                ?.filterIsInstance<Offer>()
                ?.firstOrNull { it.rawId == offerId }?.let {
            it.likedState = checked
            eventBus().post(it)
        }
    }

    private fun loadOffers(index: Int) {
        // The bonus is asked for on every page load, not only the first. Both calls do nothing
        // while the presenter is null.
        presenter?.loadEventBonus(eventId)
        presenter?.loadEventOffers(eventId, index)
    }

    private fun showError(error: ErrorObject) {
        // IO and EVERYTHING_ELSE map to fixed string resources; any other type shows the server's
        // message.
        val errorMessage = when (error.errorType) {
            ErrorHandler.ErrorType.IO -> R.string.text_no_internet
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> R.string.text_internal_error
            else -> {
                showToast(error.message)
                return
            }
        }
        showToast(errorMessage)
    }

    private fun subscribeToUpdates() {
        // The listeners are vals, so unsubscribeFromUpdates removes the same instances registered
        // here.
        eventBus().register(eventListener, commentListener)
    }

    private fun unsubscribeFromUpdates() {
        eventBus().unregister(eventListener, commentListener)
    }
}
