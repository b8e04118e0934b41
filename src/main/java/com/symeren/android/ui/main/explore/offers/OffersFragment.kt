/*
 * Shows a paged, pull-to-refresh list of offers in an explore tab and turns taps on the list into
 * detail screens, dialogs, sharing, reporting and purchases. onActivityCreated builds the dialogs,
 * the presenter and the adapter wrapped in a LoadMoreAdapter, then starts the first load at offset
 * 0. The presenter answers on the main thread through the view methods, which update the adapter,
 * the pagination state, the placeholders and the spinners. Offers arriving through onEvent go to
 * the adapter's updateOffer, and a submitted report removes its offer from the list.
 */
package com.symeren.android.ui.main.explore.offers

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.symeren.android.app.log.Logger
import com.symeren.android.R
import com.symeren.android.data.ExploreRepository
import com.symeren.android.data.PurchaseRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.observer.EventListeners
import com.symeren.android.interactor.ReportResultHandler
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.ui.IndexCallback
import com.symeren.android.ui.dialogs.ActionBottomSheetDialog
import com.symeren.android.ui.dialogs.QrCodeDialog
import com.symeren.android.ui.dialogs.WalletAddedDialog
import com.symeren.android.ui.decoration.GroupSpacingDecoration
import com.symeren.android.ui.main.TabItem
import com.symeren.android.ui.main.comments.CommentsActivity
import com.symeren.android.ui.main.details.offer.OfferDetailsActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.explore.offers.adapter.OffersAdapter
import com.symeren.android.ui.main.feed.adapter.FeedAdapterFullCallback
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.ui.report.ReportActivity
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.util.eventBus
import com.symeren.android.util.scrollToTop
import com.symeren.android.util.showToast
import kotlinx.android.synthetic.main.fragment_explore_offers.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class OffersFragment : Fragment(), EventListeners.LoadResultListener, TabItem, OffersContract.OffersView {

    /**
     * Wraps offersAdapter and is the adapter the RecyclerView actually shows; it is null until
     * onActivityCreated, so the safe calls before then do nothing.
     */
    private var paginator: LoadMoreAdapter? = null
    private var presenter: OffersContract.OffersPresenter? = null
    private var offersAdapter: OffersAdapter? = null
    private var infoDialog: QrCodeDialog? = null
    private var offerDialog: WalletAddedDialog? = null
    private var interactor: ReportResultHandler? = null
    private var shareDialog: ActionBottomSheetDialog? = null
    private var progressDialog: ProcessProgressDialog? = null

    /**
     * Reads the "title" key that newInstance stores; getIconRes reads "drawable" the same way.
     */
    override fun getTitle(): String {
        return arguments.getString("title")
    }

    override fun getIconRes(): Int {
        return arguments.getInt("drawable")
    }

    companion object {
        /**
         * The keys put here must match the ones read in getTitle and getIconRes.
         */
        fun newInstance(title: String, icon: Int): OffersFragment {
            val f = OffersFragment()
            val b = Bundle()
            b.putString("title", title)
            b.putInt("drawable", icon)
            f.arguments = b

            return f
        }
    }

    override fun showLoading() {
        explore_offers_refresh?.isRefreshing = true
    }

    /**
     * Hides the no-internet placeholder before reloading; if the load fails again with an IO error
     * while the list is still empty, handleError shows it again.
     */
    override fun updateExploreOffers(offset: Int, refresh: Boolean) {
        explore_offers_placeholder_no_internet.visibility = View.GONE
        presenter?.loadOffers(offset, presenter?.filter, refresh)
    }

    override fun showError(errorObject: ErrorObject) {
        handleError(errorObject)
    }

    /**
     * The presenter builds offsetPagination from the failed offset, and the current adapter count
     * is recorded with it, so the items already shown stay counted.
     */
    override fun showLoadError(errorObject: ErrorObject, offsetPagination: OffsetPagination) {
        explore_offers_tv_placeholder_empty_offers?.visibility = View.GONE
        paginator?.setHasMore(false)
        paginator?.setOffsetPagination(offersAdapter?.itemCount ?: 0, offsetPagination)
        handleError(errorObject)
    }

    /**
     * The bought offer is posted to the event bus before the wallet dialog goes through
     * dismissIfShown and is shown again.
     */
    override fun showOffer(offer: Offer) {
        eventBus().post(offer)
        offerDialog?.dismissIfShown()
        offerDialog?.show(fragmentManager, offerDialog?.tag)
    }

    /**
     * `hasMore` is cleared on every result; only `paginationListener` sets it again. Offset 0
     * replaces the list. Any other offset appends to it, and pagination then counts the whole
     * adapter (for example, 20 shown plus 10 new gives 30).
     */
    override fun showOffers(listOfOffers: List<Offer>, offsetPagination: OffsetPagination, offset: Int) {
        // The empty placeholder appears only when the first page is empty; an empty appended page
        // keeps the existing list and hides it.
        explore_offers_tv_placeholder_empty_offers?.visibility = if (listOfOffers.isEmpty() && offset == 0) View.VISIBLE else View.GONE
        paginator?.setHasMore(false)
        if (offset == 0) {
            offersAdapter?.setOffers(listOfOffers)
            paginator?.setOffsetPagination(listOfOffers.size, offsetPagination)
        } else {
            offersAdapter?.appendOffers(listOfOffers)
            paginator?.setOffsetPagination(offersAdapter?.itemCount ?: 0, offsetPagination)
        }
    }

    /**
     * Reached from the presenter's doFinally after every load, on success and on error, and from
     * onStop; it only turns the spinner off if it is on.
     */
    override fun onCancel2() {
        if (explore_offers_refresh?.isRefreshing ?: false) {
            explore_offers_refresh?.isRefreshing = false
        }
    }

    override fun onEvent(data: Offer) {
        offersAdapter?.updateOffer(data)
    }

    /**
     * Shown as non-cancelable while a purchase runs; the presenter's doFinally calls hideLoading
     * to close it.
     */
    override fun showProgress() {
        progressDialog?.showCancelable(false)
    }

    override fun hideLoading() {
        progressDialog?.hide()
    }

    fun scrollToTop() {
        explore_offers_rv?.scrollToTop() ?: Logger.log("Explore offers RV is null")
    }

    /**
     * Order matters here: the presenter, adapter and paginator must exist before the
     * updateExploreOffers call at the end, because the result is delivered into them. The bus
     * registration here is undone in onDestroy.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        progressDialog = ProcessProgressDialog(activity)
        eventBus().register(this)

        infoDialog = QrCodeDialog()
        offerDialog = WalletAddedDialog()
        shareDialog = ActionBottomSheetDialog().apply {
            setActionCallback(reportListener)
        }
        interactor = ReportResultHandler(interactorListener)

        presenter = OffersPresenter(ExploreRepository(activity), PurchaseRepository(activity), this)

        offersAdapter = OffersAdapter(activity, adapterListener)
        offersAdapter?.let {
            paginator = LoadMoreAdapter(it)
            paginator?.setOffsetPaginationListener(paginationListener)
            // Change animations are turned off so that updateOffer redraws an item in place
            // without the cross-fade RecyclerView gives to item changes.
            explore_offers_rv.apply {
                adapter = paginator
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(activity)
                addItemDecoration(
                        GroupSpacingDecoration(
                                context.getResources().getDimensionPixelSize(R.dimen.feed_item_padding)
                        )
                )
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            }
        }

        // Retry passes refresh = true so the spinner is shown. The swipe listener passes false
        // because SwipeRefreshLayout already shows its own spinner after the gesture.
        placeholder_no_internet_btn_retry.onClick {
            updateExploreOffers(0, true)
        }
        explore_offers_refresh.setOnRefreshListener {
            updateExploreOffers(0, false)
        }
        updateExploreOffers(0, true)
    }

    /**
     * ReportResultHandler gets the result of ReportActivity, started from reportListener, and
     * calls interactorListener when a report is submitted.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        interactor?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_explore_offers, container, false)
    }

    /**
     * Clears the presenter's subscriptions so that no result is delivered into a destroyed
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.dispose()
        eventBus().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Only the spinner stops here; a request in flight keeps running until onDestroy disposes it.
     */
    override fun onStop() {
        super.onStop()
        onCancel2()
    }


    /**
     * Called by the LoadMoreAdapter with the index to load from, which is passed on as the offset.
     */
    private val paginationListener = object : IndexCallback {
        override fun onIndexSelected(index: Int) {
            paginator?.setHasMore(true)
            // `refresh` is false so page loads don't show the pull-to-refresh spinner; `hasMore`
            // is set before the request goes out.
            presenter?.loadOffers(index, presenter?.filter, false)
        }
    }

    /**
     * An IO error with an empty list shows the full-screen no-internet placeholder. With items
     * already shown, it keeps the list and shows a toast instead. EVERYTHING_ELSE shows a generic
     * message, and any other type shows the error's own message.
     */
    private fun handleError(errorObject: ErrorObject) {
        val resId: Int
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                if (offersAdapter?.itemCount == 0) {
                    explore_offers_placeholder_no_internet?.visibility = View.VISIBLE
                } else {
                    explore_offers_placeholder_no_internet?.visibility = View.GONE
                    resId = R.string.text_no_internet
                    showToast(resId)
                }
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> {
                resId = R.string.text_internal_error
                showToast(resId)
            }
            else -> showToast(errorObject.message)
        }
    }

    /**
     * Routes list interactions: a plain item click opens the place, a long click opens offer
     * details, and the menu click buys the offer through the presenter.
     */
    private val adapterListener = object : FeedAdapterFullCallback {
        override fun onItemClick(placeId: Int) {
            startActivity<PlaceDetailsActivity>("placeId" to placeId)
        }

        override fun onResourceClick(id: Int, resourceType: ResourceType) {
            startActivity<CommentsActivity>("id" to id, "ordinal" to resourceType.ordinal)
        }

        override fun onItemAction(id: Int, type: String, shareUrl: String) {
            // A DialogFragment that is already added cannot be shown again, so a second tap while
            // the sheet is open is ignored. The cast to AppCompatActivity requires the host to be
            // one.
            if (shareDialog?.isAdded == true) return
            shareDialog?.setContent(id, type, shareUrl)
            shareDialog?.show((activity as AppCompatActivity).supportFragmentManager, shareDialog?.tag)
        }

        override fun onLinkClick(title: String?, url: String?) {
            infoDialog?.setContent(title, url)
            infoDialog?.show(fragmentManager, infoDialog?.tag)
        }

        override fun onItemLongClick(id: Int) {
            startActivity<OfferDetailsActivity>("id" to id)
        }

        override fun onItemMenuClick(id: Int) {
            presenter?.selectOffer(id)
        }
    }

    private val reportListener = object : ActionBottomSheetDialog.ActionDialogCallback {
        override fun onShare(url: String) {
            share(url)
        }

        // The request code lets onActivityResult pass the result on to ReportResultHandler.
        override fun onReport(id: Int, type: String) {
            startActivityForResult<ReportActivity>(ReportActivity.REQUEST_CODE,
                    "id" to id,
                    "type" to type
            )
        }
    }

    private val interactorListener = object : ReportResultHandler.ReportCallback {
        override fun onReportSubmitted(id: Int, resourceType: String) {
            // Drops the reported offer from the list without reloading.
            offersAdapter?.removeOffer(id)
        }
    }


}
