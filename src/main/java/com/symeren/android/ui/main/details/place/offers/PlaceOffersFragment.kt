/*
 * Shows one place's offers in a RecyclerView, with a cashback header above them and a load-more
 * row from LoadMoreAdapter below. Loading goes through OffersPresenter: loadOffers asks for the
 * bonus (first page only) and for one page of offers, and the answers come back through the
 * OffersCallback methods, which fill PlaceOffersAdapter and update the paging state. Offer and
 * comment changes arrive on the event bus, which is joined in onActivityCreated and left in
 * onDestroy. Actions on an offer open dialogs or other activities, and a report's result returns
 * through onActivityResult and ReportResultHandler to onReportSubmitted.
 */
package com.symeren.android.ui.main.details.place.offers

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
import com.symeren.android.app.log.Logger
import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.data.PlaceRepository
import com.symeren.android.data.PurchaseRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.interactor.ReportResultHandler
import com.symeren.android.model.comment.ResourceChange
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.notices.NoticeMarker
import com.symeren.android.model.notices.TimeOfDay as PlaceOffersHeader
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.request.RequestInfo
import com.symeren.android.model.wallet.record.WalletRecord
import com.symeren.android.observer.EventListeners.CommentListener
import com.symeren.android.observer.EventListeners.LoadResultListener
import com.symeren.android.ui.IndexCallback
import com.symeren.android.ui.decoration.GroupSpacingDecoration
import com.symeren.android.ui.dialogs.ActionBottomSheetDialog
import com.symeren.android.ui.dialogs.QrCodeDialog
import com.symeren.android.ui.dialogs.WalletAddedDialog
import com.symeren.android.ui.main.comments.CommentsActivity
import com.symeren.android.ui.main.details.DetailsView
import com.symeren.android.ui.main.details.offer.OfferDetailsActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsHost
import com.symeren.android.ui.main.details.place.offers.adapter.PlaceOffersAdapter
import com.symeren.android.ui.main.feed.adapter.FeedAdapterFullCallback
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.ui.report.ReportActivity
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.util.eventBus
import com.symeren.android.util.inflate
import com.symeren.android.util.showToast
import kotlinx.android.synthetic.main.fragment_place_details_offers.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * The Offers tab of a place: a cashback header followed by the place's offers, paged by offset.
 * "Get offer" buys the offer, "Show QR" opens its code.
 */
class PlaceOffersFragment : Fragment(), OffersContract.OffersCallback, ReportResultHandler.ReportCallback,
        ActionInteractor.LikesCallback, ActionInteractor.RequestListener, PlaceDetailsHost {

    /**
     * Created in onActivityCreated and disposed in onDestroy; it is null before that, which is why
     * every use here goes through a safe call.
     */
    private var presenter: OffersPresenter? = null
    /**
     * Holds the header and the loaded offers; the RecyclerView shows it only through the
     * LoadMoreAdapter that wraps it.
     */
    private var adapter: PlaceOffersAdapter? = null
    private var pagingAdapter: LoadMoreAdapter? = null
    /**
     * Set by the host through navigateTo; told onRefresh after a page loads, onClose on a load
     * error and onRetry when an empty list fails on IO.
     */
    private var refreshCallback: DetailsView? = null
    private var resultInteractor: ReportResultHandler? = null
    private var interactor: ActionInteractor? = null
    private var progressView: ProcessProgressDialog? = null
    private var actionDialog: ActionBottomSheetDialog? = null
    private var qrDialog: QrCodeDialog? = null
    private var walletDialog: WalletAddedDialog? = null

    /**
     * Read from the arguments in onCreate, 0 when absent; used for every load and to skip opening
     * the place already on screen.
     */
    private var placeId: Int = 0

    override fun getTitle(): String = arguments.getString("title")

    /**
     * This overload only stores the host's callback; the ErrorObject overload below shows an error
     * instead.
     */
    override fun navigateTo(onRefreshDataFinishedCallback: DetailsView) {
        refreshCallback = onRefreshDataFinishedCallback
    }

    /**
     * Reloads from the first page.
     */
    override fun dismiss() {
        // Offset 0 also asks for the header again through loadOffers.
        loadOffers(0)
    }

    // ****** Interface: OffersCallback *************************************************************
    override fun onOffersLoaded(offers: List<NoticeMarker>, pagination: OffsetPagination, offset: Int) {
        // The placeholder shows only when the first page is empty; an empty later page leaves the
        // list as it is.
        place_details_offers_placeholder.visibility = if (offers.isEmpty() && offset == 0) View.VISIBLE else View.GONE
        refreshCallback?.onRefresh()
        // Hides the load-more progress row that pagingListener turned on before the load.
        pagingAdapter?.setHasMore(false)
        // Offset 0 replaces the offers (the header stays), any other offset appends.
        adapter?.setOffers(offers, offset == 0)
        // Only Offer items are counted, so the header is left out: with the header and 20 offers
        // this gives 20, the count handed to the paging adapter.
        val offersCount = adapter?.items?.filterIsInstance<Offer>()?.size ?: 0
        pagingAdapter?.setOffsetPagination(offersCount, pagination)
    }

    /**
     * A bought offer comes back with its code; the bus spreads it to every list that shows it.
     */
    override fun onFeedLoaded(offer: Offer) {
        eventBus().post(offer)
        // Dismissing first lets the same dialog instance be shown again even when it is still up.
        walletDialog?.dismissIfShown()
        walletDialog?.show(fragmentManager, walletDialog?.tag)
    }

    override fun navigateTo(errorObject: ErrorObject) {
        showError(errorObject)
    }

    override fun onLoadError(errorObject: ErrorObject, pagination: OffsetPagination) {
        refreshCallback?.onClose()
        pagingAdapter?.setHasMore(false)
        // Recounted from the offers already shown, since the failed page added none.
        pagingAdapter?.setOffsetPagination(adapter?.items?.filterIsInstance<Offer>()?.size ?: 0, pagination)
        // With nothing loaded and the placeholder hidden, the host offers a retry instead of a
        // toast.
        if (errorObject.errorType == ErrorHandler.ErrorType.IO && adapter?.itemCount == 0 &&
                place_details_offers_placeholder.visibility == View.GONE) {
            refreshCallback?.onRetry()
            return
        }
        // Any other failure, or an IO failure while items or the placeholder are showing, gets a
        // toast.
        showError(errorObject)
    }

    /**
     * The place's bonus becomes the header: its limit is the cashback percent and its count the
     * bonuses.
     */
    override fun onNoticeLoaded(noticeMarker: NoticeMarker) {
        if (noticeMarker is WalletRecord) {
            adapter?.setHeader(PlaceOffersHeader(noticeMarker.limit, noticeMarker.count))
        } else {
            // Any other type leaves the header as it was and is only logged.
            Logger.log("Place bonus is not a wallet record $noticeMarker")
        }
    }

    override fun showLoading() {
        // hideLoading and onStop are what close it again.
        progressView?.showCancelable(false)
    }

    override fun hideLoading() {
        progressView?.hide()
    }

    override fun onSaveError(errorObject: ErrorObject) {
        showError(errorObject)
    }

    // ****** Interface: LikesCallback, RequestListener, ReportCallback *****************************
    override fun onLiked(id: Int, resourceType: ResourceType) {
        // Like and dislike results come from ActionInteractor, which has this fragment as its
        // LikesCallback since onActivityCreated.
        updateLikeState(id, true)
    }

    override fun onDisliked(id: Int, resourceType: ResourceType) {
        updateLikeState(id, false)
    }

    /**
     * On a failed like the third argument follows isTaken; in onDislikeFailed below it is the
     * opposite.
     */
    override fun onLikeFailed(id: Int, error: ErrorObject, isTaken: Boolean, resourceType: ResourceType) {
        if (isTaken) {
            adapter?.updateOfferStatus(id, isTaken, true)
        } else {
            adapter?.updateOfferStatus(id, isTaken, false)
        }
    }

    override fun onDislikeFailed(id: Int, error: ErrorObject, isTaken: Boolean, resourceType: ResourceType) {
        if (isTaken) {
            adapter?.updateOfferStatus(id, isTaken, false)
        } else {
            adapter?.updateOfferStatus(id, isTaken, true)
        }
    }

    override fun onRequest(request: RequestInfo) {
        interactor?.submitRequest(request)
    }

    override fun onReportSubmitted(id: Int, type: String) {
        // Reached through ReportResultHandler after ReportActivity returns; the reported offer is
        // removed from this list only.
        adapter?.removeOffer(id)
    }

    // ******* //
    // Override
    // ******* //

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        placeId = arguments.getInt("placeId", 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null container the safe call gives null and no view is made.
        return container?.inflate(R.layout.fragment_place_details_offers)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        progressView = ProcessProgressDialog(activity)
        // Joined here and left in onDestroy, so offers changed elsewhere update this list while
        // the fragment lives.
        subscribeEvents()

        qrDialog = QrCodeDialog()
        walletDialog = WalletAddedDialog()
        actionDialog = ActionBottomSheetDialog()
        actionDialog?.setActionCallback(dialogListener)

        resultInteractor = ReportResultHandler(this)
        interactor = ActionInteractor(NotificationSettingsRepository(activity))
        interactor?.setLikesCallback(this)

        // The dialogs, interactors, presenter and adapters must all exist before loadOffers(0) at
        // the end, because the callbacks it sets off reach them through these fields.
        presenter = OffersPresenter(PlaceRepository(activity), PurchaseRepository(activity), this)

        // offerListener gets the item clicks; this fragment is passed to the adapter as well.
        adapter = PlaceOffersAdapter(activity, offerListener, this)
        adapter?.let { offersAdapter ->
            val padding = activity.dimen(R.dimen.paging_progress_padding)
            pagingAdapter = LoadMoreAdapter(offersAdapter, padding, padding).apply {
                // pagingListener runs when the list asks for the next index.
                setOffsetPaginationListener(pagingListener)
            }
            place_details_offers_rv.apply {
                // Inside apply, adapter is the RecyclerView's property, so the fragment's adapter
                // field keeps the PlaceOffersAdapter while the list shows the wrapping
                // LoadMoreAdapter.
                adapter = pagingAdapter
                layoutManager = LinearLayoutManager(activity)
                setHasFixedSize(true)
                addItemDecoration(GroupSpacingDecoration(resources.getDimensionPixelOffset(R.dimen.feed_item_padding)))
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            }
        }

        // First page and header; later pages come through pagingListener.
        loadOffers(0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ReportResultHandler gets every result; it was built with this fragment as its
        // ReportCallback.
        resultInteractor?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onStop() {
        super.onStop()
        // Closes the progress dialog so it does not stay up while the screen is away.
        hideLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the presenter drop its running work before the bus listeners are removed.
        presenter?.dispose()
        unsubscribeEvents()
    }

    // **************************************************************************************************************
    // Bind listeners
    // **************************************************************************************************************

    private val offerUpdateListener = object : LoadResultListener {
        override fun onEvent(data: Offer) {
            adapter?.updateOffer(data)
        }
    }

    private val commentListener = object : CommentListener {
        override fun onEvent(data: ResourceChange) {
            // updateLikeCount moves the offer's comment counter (its likeCount is the comments).
            if (data.resourceType == ResourceType.OFFER) {
                adapter?.updateLikeCount(data.itemId, data.changeType)
            }
        }
    }

    private fun subscribeEvents() {
        // Registered as one pair; unsubscribeEvents removes the same pair, so the two calls must
        // stay in step.
        eventBus().register(offerUpdateListener, commentListener)
    }

    private fun unsubscribeEvents() {
        eventBus().unregister(offerUpdateListener, commentListener)
    }

    private val offerListener = object : FeedAdapterFullCallback {
        override fun onLinkClick(hash: String?, name: String?) {
            // The QR dialog is given the hash and name as they come, either of which may be null.
            qrDialog?.setContent(hash, name)
            qrDialog?.show(fragmentManager, qrDialog?.tag)
        }

        override fun onItemClick(placeId: Int) {
            // Opening the place already on screen is skipped.
            if (this@PlaceOffersFragment.placeId == placeId) return
            startActivity<PlaceDetailsActivity>("placeId" to placeId)
        }

        override fun onResourceClick(id: Int, resourceType: ResourceType) {
            // The resource type goes as its ordinal, so the receiver must read it with the same
            // enum order.
            startActivity<CommentsActivity>("id" to id, "ordinal" to resourceType.ordinal)
        }

        override fun onItemAction(id: Int, type: String, shareUrl: String) {
            // Skips a second show while the sheet is already added, such as on a fast double tap.
            if (actionDialog?.isAdded == true) return
            actionDialog?.setContent(id, type, shareUrl)
            // The sheet goes on the activity's support fragment manager, so the host must be an
            // AppCompatActivity; fragmentManager here is the platform one.
            actionDialog?.show((activity as AppCompatActivity).supportFragmentManager, actionDialog?.tag)
        }

        override fun onItemLongClick(offerId: Int) {
            startActivity<OfferDetailsActivity>("id" to offerId)
        }

        override fun onItemMenuClick(offerId: Int) {
            // Buying is left to the presenter; the offer id is all it is given.
            presenter?.purchaseOffer(offerId)
        }
    }

    private val dialogListener = object : ActionBottomSheetDialog.ActionDialogCallback {
        override fun onReport(id: Int, type: String) {
            // The result comes back through onActivityResult with ReportActivity.REQUEST_CODE.
            startActivityForResult<ReportActivity>(ReportActivity.REQUEST_CODE, "id" to id, "type" to type)
        }

        override fun onShare(url: String) {
            activity.share(url)
        }
    }

    private val pagingListener = object : IndexCallback {
        override fun onIndexSelected(index: Int) {
            // Turns the load-more row on; onOffersLoaded and onLoadError turn it off again.
            pagingAdapter?.setHasMore(true)
            loadOffers(index)
        }
    }

    /**
     * The header (the place's bonus) is asked for with the first page only.
     */
    private fun loadOffers(offset: Int) {
        if (offset == 0) presenter?.loadBonus(placeId)
        presenter?.loadOffers(placeId, offset)
    }

    /**
     * Sets the like flag of the first offer with this id and posts the offer on the bus.
     */
    private fun updateLikeState(id: Int, liked: Boolean) {
        // When no offer has that id, the list and the bus are left untouched.
        adapter?.items?.filterIsInstance<Offer>()?.firstOrNull { it.rawId == id }?.let {
            it.likedState = liked
            eventBus().post(it)
        }
    }

    private fun showError(errorObject: ErrorObject) {
        // IO and EVERYTHING_ELSE get fixed texts; every other type shows errorObject.message.
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> showToast(R.string.text_no_internet)
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> showToast(R.string.text_internal_error)
            else -> showToast(errorObject.message)
        }
    }

    companion object Factory {
        /**
         * The keys must match those read in onCreate and getTitle.
         */
        fun newInstance(placeId: Int, title: String): PlaceOffersFragment {
            val fragment = PlaceOffersFragment()
            val args = Bundle()
            args.putInt("placeId", placeId)
            args.putString("title", title)
            fragment.arguments = args
            return fragment
        }
    }
}
