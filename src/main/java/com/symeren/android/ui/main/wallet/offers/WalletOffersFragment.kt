/*
 * Shows the wallet's offers as one list split into pending and non-pending groups, and pages more
 * in on demand. onActivityCreated wires a presenter, a WalletOffersAdapter wrapped by a
 * LoadMoreAdapter, and the refresh and retry controls, then loads offset 0. The presenter answers
 * through showOffers or showError, and showOffers2 merges each page with what the adapter holds
 * unless a pull-to-refresh is running. Offers from the event bus are updated in place or appended
 * as a one-item page.
 */
package com.symeren.android.ui.main.wallet.offers

import android.app.Fragment
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.symeren.android.app.log.Logger
import com.symeren.android.R
import com.symeren.android.data.MainRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.observer.EventListeners
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.wallet.balance.AlertItem
import com.symeren.android.model.wallet.balance.BalanceEntry
import com.symeren.android.ui.IndexCallback
import com.symeren.android.ui.decoration.GroupSpacingDecoration
import com.symeren.android.ui.dialogs.QrCodeDialog
import com.symeren.android.ui.main.TabItem
import com.symeren.android.ui.main.TabVisibilityListener
import com.symeren.android.ui.main.details.offer.OfferDetailsActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.wallet.offers.adapter.WalletOffersAdapter
import com.symeren.android.ui.main.wallet.offers.adapter.WalletOffersBodyDelegate
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.util.eventBus
import com.symeren.android.util.inflate
import com.symeren.android.util.scrollToTop
import com.symeren.android.util.showToast
import kotlinx.android.synthetic.main.fragment_wallet_offers.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class WalletOffersFragment : Fragment(), EventListeners.LoadResultListener, TabItem, OffersContract.OffersView {

    override fun getTitle(): String
        = arguments.getString("title")

    override fun getIconRes(): Int
        = arguments.getInt("drawable")

    private var presenter: OffersContract.OffersPresenter? = null
    private var dialog: QrCodeDialog? = null
    /**
     * Wraps the adapter, is what the RecyclerView shows, and reports the offset to load next
     * through pageListener.
     */
    private var pagingHelper: LoadMoreAdapter? = null
    private var adapter: WalletOffersAdapter? = null
    /**
     * Set in onCreateView when the activity implements TabVisibilityListener; the explore button
     * calls it.
     */
    private var host: TabVisibilityListener? = null

    companion object Factory {
        fun newInstance(title: String, drawableRes: Int): WalletOffersFragment {
            val fragment = WalletOffersFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putInt("drawable", drawableRes)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Working lists rebuilt by showOffers2 on every page, one for pending entries and one for the
     * rest, each preceded by its header once non-empty.
     */
    private val activeOffers = mutableListOf<BalanceEntry>()

    private val archivedOffers = mutableListOf<BalanceEntry>()

    private val adapterListener = object : WalletOffersBodyDelegate.WalletOffersBodyCallback {
        override fun onPlaceClick(id: Int) {
            startActivity<PlaceDetailsActivity>("placeId" to id)
        }

        override fun onQrCodeClick(title: String, code: String) {
            dialog?.setContent(title, code)
            dialog?.show(fragmentManager, dialog?.tag)
        }

        override fun onOfferClick(id: Int) {
            startActivity<OfferDetailsActivity>("id" to id)
        }
    }

    /**
     * Forwards the index from the paging wrapper to retry as the offset to load.
     */
    private val pageListener = object : IndexCallback {
        override fun onIndexSelected(index: Int) {
            retry(index)
        }
    }


    /**
     * Adds a page's pending entries to activeOffers, inserting the header first when the group had
     * nothing yet, and returns a copy sorted by amount, largest first; activeOffers itself stays
     * in insertion order.
     */
    private fun mergeActive(items: List<BalanceEntry>): List<BalanceEntry> {
        val active = filterActive(items)

        if (activeOffers.isEmpty() && active.isNotEmpty()) {
            activeOffers.add(0, AlertItem(getString(R.string.text_active), true))
        }

        activeOffers.addAll(active)
        return sortByDate(activeOffers)
    }

    private fun mergeArchived(items: List<BalanceEntry>): List<BalanceEntry> {
        val archived = filterArchived(items)

        if (archivedOffers.isEmpty() && archived.isNotEmpty()) {
            archivedOffers.add(0, AlertItem(getString(R.string.text_archived), false))
        }

        archivedOffers.addAll(archived)
        return sortByDate(archivedOffers)
    }

    /**
     * Rebuilds the adapter list from a new page and updates paging; returns early when the
     * fragment's view is gone.
     */
    private fun showOffers2(listOfItems: List<BalanceEntry>,
                            pagination: OffsetPagination) {
        if (view == null) return

        // The empty placeholder appears only when the new page is empty and the current list is
        // empty or being replaced. A single new item or a kept one keeps it hidden.
        wallet_offers_placeholder_empty_offers.visibility =
                if (listOfItems.isEmpty() && (adapter?.itemCount == 0 || wallet_offers_refresh.isRefreshing)) View.VISIBLE else View.GONE

        // Both groups start over on every call so kept entries and headers are not added twice.
        activeOffers.clear()
        archivedOffers.clear()

        // Already loaded entries are kept unless the list is being refreshed
        if (adapter?.itemCount != 0 && !wallet_offers_refresh.isRefreshing) {

            // Kept entries are split again by isPending; a kept group is then non-empty, so
            // mergeActive and mergeArchived add no second header to it.
            val items = adapter?.items ?: emptyList<BalanceEntry>()

            activeOffers.addAll(filterActive(items))
            archivedOffers.addAll(filterArchived(items))
        }
        // Cleared only after the checks above, which use it to tell a refresh from a next-page
        // load.
        wallet_offers_refresh.isRefreshing = false

        val finalList = mutableListOf<BalanceEntry>()
        val activeEntries = mergeActive(listOfItems)
        val archivedEntries = mergeArchived(listOfItems)

        finalList.addAll(activeEntries)
        finalList.addAll(archivedEntries)

        adapter?.setItems(finalList)

        // Only Offer instances count toward the loaded total, so headers and other entry types do
        // not shift the next offset, e.g. 2 headers and 5 offers report 5.
        val offers = filterFeedItems(finalList)
        val loadedItemCount = offers.size

        pagingHelper?.setOffsetPagination(loadedItemCount, pagination)
    }

    private fun filterActive(items: List<BalanceEntry>): List<BalanceEntry> {
        return items.filter { it.isPending }
    }

    private fun filterArchived(items: List<BalanceEntry>): List<BalanceEntry> {
        return items.filterNot { it.isPending }
    }

    private fun filterFeedItems(items: List<BalanceEntry>): List<Offer> {
        return items.filterIsInstance<Offer>()
    }

    /**
     * Orders by amount, largest first; the sort is stable, so equal amounts keep their order.
     */
    private fun sortByDate(items: List<BalanceEntry>): List<BalanceEntry> {
        return items.sortedByDescending { it.amount }
    }

    fun scrollToTop() {
        wallet_offers_rv?.scrollToTop() ?: Logger.log("Wallet offers RV is null")
    }

    /**
     * Used by the initial load, pull-to-refresh, the retry button and the paging wrapper.
     */
    fun retry(offset: Int) {
        wallet_offers_placeholder_no_internet.visibility = View.GONE
        presenter?.selectOffer(offset)
    }

    /**
     * Stops paging, keeps pagination based on the current Offer count, ends the spinner and hides
     * the empty placeholder before choosing how to report the error.
     */
    override fun showError(errorObject: ErrorObject, offsetPagination: OffsetPagination) {
        if (view == null) return
        pagingHelper?.setHasMore(false)
        val items = adapter?.items ?: emptyList<BalanceEntry>()
        pagingHelper?.setOffsetPagination(filterFeedItems(items).size, offsetPagination)
        wallet_offers_refresh.isRefreshing = false

        wallet_offers_placeholder_empty_offers.visibility = View.GONE

        val type = errorObject.errorType

        val toastMessage = when (type) {
            ErrorHandler.ErrorType.IO -> {
                // With nothing on screen the no-internet placeholder replaces the toast; with
                // items kept, a toast is shown instead.
                if (adapter?.itemCount == 0) {
                    wallet_offers_placeholder_no_internet.visibility = View.VISIBLE
                    return
                } else {
                    wallet_offers_placeholder_no_internet.visibility = View.GONE
                    R.string.text_no_internet
                }
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> R.string.text_internal_error
            else -> {
                showToast(errorObject.message)
                return
            }
        }

        showToast(toastMessage)
    }

    override fun showOffers(listOfOffers: List<BalanceEntry>,
                            offsetPagination: OffsetPagination) {
        pagingHelper?.setHasMore(false)
        showOffers2(listOfOffers, offsetPagination)
    }

    /**
     * An offer already listed, matched by id, is updated in place; an unknown one is appended
     * through showOffers2 as a single-entry page.
     */
    override fun onEvent(data: Offer) {
        adapter?.let {
            val cached = it.items?.mapNotNull { it as? Offer }
                            ?.firstOrNull { it.id == data.id }

            if (cached == null) {
                pagingHelper?.let {
                    val listOfItems = listOf<BalanceEntry>(data)
                    // With no pagination yet the next offset is 1, the size of the one-item page;
                    // otherwise it is maxOffset plus one, e.g. 9 gives 10.
                    val pagination = if (it.getOffsetPagination() == null) {
                        OffsetPagination(listOfItems.size)
                    } else {
                        OffsetPagination(it.getOffsetPagination()!!.maxOffset + 1)
                    }
                    showOffers2(listOfItems, pagination)
                }
                return
            }

            it.updateOffer(data)
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Registered here and unregistered only in onDestroy, so events can arrive after the view
        // is destroyed; showOffers2 checks for that.
        eventBus().register(this)
        dialog = QrCodeDialog()

        presenter = OffersPresenter(MainRepository(activity), this)
        adapter = WalletOffersAdapter(activity, adapterListener)

        adapter?.let {
            pagingHelper = LoadMoreAdapter(it,
                    activity.dimen(R.dimen.paging_progress_padding), activity.dimen(R.dimen.paging_progress_padding))
            pagingHelper?.setOffsetPaginationListener(pageListener)
            with(wallet_offers_rv) {
                adapter = pagingHelper
                layoutManager = LinearLayoutManager(activity)
                setHasFixedSize(true)
                addItemDecoration(GroupSpacingDecoration(context.dimen(R.dimen.tickets_items_padding),
                        context.dimen(R.dimen.tickets_padding_first_item)))
            }
        }

        wallet_offers_refresh.setOnRefreshListener {
            retry(0)
        }

        placeholder_no_internet_btn_retry.onClick {
            // Setting the spinner makes showOffers2 replace the list rather than extend it.
            wallet_offers_refresh.isRefreshing = true
            retry(0)
        }

        placeholder_empty_offers_btn_explore.onClick {
            host?.onVisible()
        }

        wallet_offers_refresh.isRefreshing = true
        retry(0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View? {
        // host stays null when the activity is not a TabVisibilityListener, and the explore button
        // then does nothing.
        host = activity as? TabVisibilityListener
        return container.inflate(R.layout.fragment_wallet_offers)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending requests so no result is delivered to the destroyed fragment.
        presenter?.dispose()
        eventBus().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
