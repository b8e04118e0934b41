/*
 * Shows the user's wallet tickets in a paged, pull-to-refresh list split into an upcoming and a
 * past section. onActivityCreated builds the presenter and a TicketsAdapter wrapped in a
 * LoadMoreAdapter, then requests offset 0; results come back through showTickets or showError.
 * renderTickets merges kept tickets with new ones, splits them by endMillis against the current
 * time, sorts each part by expiryTime and puts a title item at its head. The upcomingTickets and
 * pastTickets buffers are shared across renders, and the SwipeRefreshLayout's refreshing flag
 * decides whether the tickets already shown are kept or replaced. A ticket event from the event
 * bus either updates a matching ticket or is rendered as one more page.
 */
package com.symeren.android.ui.main.wallet.tickets

import com.symeren.android.app.log.Logger
import android.app.Fragment
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.data.MainRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.observer.EventListeners
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.wallet.ticket.TicketInfo
import com.symeren.android.model.wallet.ticket.TicketSummary
import com.symeren.android.model.wallet.ticket.TicketTitle
import com.symeren.android.ui.IndexCallback
import com.symeren.android.ui.decoration.GroupSpacingDecoration
import com.symeren.android.ui.main.TabItem
import com.symeren.android.ui.main.TabVisibilityListener
import com.symeren.android.ui.main.details.event.EventDetailsActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.wallet.qr_details.QrDetailsActivity
import com.symeren.android.ui.main.wallet.tickets.WalletTicketsContract.WalletTicketsPresenter
import com.symeren.android.ui.main.wallet.tickets.WalletTicketsContract.WalletTicketsView
import com.symeren.android.ui.main.wallet.tickets.adapter.TicketAdapterDelegate
import com.symeren.android.ui.main.wallet.tickets.adapter.TicketsAdapter
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.util.eventBus
import com.symeren.android.util.inflate
import com.symeren.android.util.showToast
import com.symeren.android.util.scrollToTop
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class TicketsFragment : Fragment(), TabItem, WalletTicketsView {
    private var presenter: WalletTicketsPresenter? = null
    private var adapter: TicketsAdapter? = null
    private var pagination: LoadMoreAdapter? = null
    /**
     * Working buffers for one render only: renderTickets clears them first, then refills them from
     * the adapter and the new page.
     */
    private val upcomingTickets: MutableList<TicketInfo> = mutableListOf()
    private val pastTickets: MutableList<TicketInfo> = mutableListOf()
    private var listener: TabVisibilityListener? = null

    /**
     * Handles clicks from the ticket adapter delegates by opening the matching details screen,
     * passing the id under the extra key that screen reads.
     */
    private val itemClickListener = object : TicketAdapterDelegate.TicketCallback {
        override fun onShowQrClicked(id: Int) {
            activity.apply {
                startActivity<QrDetailsActivity>("id" to id)
                // fade_in replaces the enter animation of the QR screen, and 0 means no exit
                // animation.
                overridePendingTransition(R.anim.fade_in, 0)
            }
        }

        override fun onPlaceClicked(placeId: Int) {
            activity.startActivity<PlaceDetailsActivity>("placeId" to placeId)
        }

        override fun onItemClicked(id: Int) {
            activity.startActivity<EventDetailsActivity>("id" to id)
        }
    }

    /**
     * Called with the offset to fetch next. hasMore is set back to true before loading, because
     * showTickets and showError both set it to false.
     */
    private val paginationListener = object : IndexCallback {
        override fun onIndexSelected(index: Int) {
            pagination?.setHasMore(true)
            loadTickets(index)
        }
    }

    private val eventListener = object : EventListeners.TicketEventListener {
        override fun onEvent(data: TicketSummary) {
            // Events that arrive before the adapter exists are dropped.
            val currentAdapter = adapter ?: return
            // Tickets are matched by shortTicketInfo.code; title items are skipped because they
            // are not TicketSummary.
            val ticket = currentAdapter.getItems()
                    .filterIsInstance<TicketSummary>()
                    .find { it.shortTicketInfo.code == data.shortTicketInfo.code }
            if (ticket == null) {
                // A ticket not shown yet is appended as a new page
                val currentPagination = pagination ?: return
                val tickets = listOf(data)
                // With no pagination yet the offset is the page size, 1. Otherwise it is one past
                // the last one: a maxOffset of 19 gives 20. renderTickets then keeps the existing
                // items, since the adapter is not empty.
                val offset = when (val oldOffset = currentPagination.getOffsetPagination()) {
                    null -> OffsetPagination(tickets.size)
                    else -> OffsetPagination(oldOffset.maxOffset + 1)
                }
                renderTickets(tickets, offset)
            } else adapter?.updateTicketPack(data)
        }
    }

    /**
     * Logs instead of scrolling when the view or the list is not there.
     */
    fun scrollToTop() {
        view?.findViewById<RecyclerView>(R.id.wallet_tickets_rv)?.apply {
            this.scrollToTop()
        } ?: Logger.log("Wallet tickets RV is null")
    }

    /**
     * Expects the fragment's view to exist. It hides the no-internet placeholder so a retry does
     * not leave it on screen over the results.
     */
    fun loadTickets(offset: Int) {
        view.findViewById<View>(R.id.wallet_tickets_placeholder_no_internet).apply {
            visibility = View.GONE
        }
        presenter?.selectTicket(offset)
    }

    private fun renderTickets(
        tickets: List<TicketInfo>,
        offsetPagination: OffsetPagination
    ) {
        // A result that arrives after the view is gone is ignored.
        if (view == null) return
        view.findViewById<View>(R.id.wallet_tickets_placeholder_empty_tickets).apply {
            // The item count is taken before setItems, so the placeholder shows only when nothing
            // arrived and nothing will be kept (list empty or being refreshed).
            visibility =
                if (tickets.isEmpty() && (adapter?.itemCount == 0 ||
                        view.findViewById<SwipeRefreshLayout>(R.id.wallet_tickets_refresh).isRefreshing)
                ) View.VISIBLE else View.GONE
        }
        // Worked case: 3 tickets shown, no refresh, and a page of 2 arrives. The 3 are put back in
        // the buffers, the 2 are added, and 5 are rendered. During a refresh the buffers stay
        // empty, so only the new page is shown.
        upcomingTickets.clear()
        pastTickets.clear()
        // When loading further pages, the tickets already shown are kept
        if (adapter?.itemCount != 0 && !view.findViewById<SwipeRefreshLayout>(R.id.wallet_tickets_refresh).isRefreshing) {
            upcomingTickets.addAll(filterUpcoming(adapter?.getItems() ?: emptyList()))
            pastTickets.addAll(filterPast(adapter?.getItems() ?: emptyList()))
        }
        // Cleared only after both checks above, because both of them read this flag.
        view.findViewById<SwipeRefreshLayout>(R.id.wallet_tickets_refresh).isRefreshing =
            false
        val items = mutableListOf<TicketInfo>()
        val upcomingSection = buildUpcomingSection(tickets)
        val pastSection = buildPastSection(tickets)
        items.addAll(upcomingSection)
        items.addAll(pastSection)
        adapter?.setItems(items)
        // Only TicketSummary items are counted, not titles. For example, 5 tickets and 2 titles
        // report 5.
        pagination?.setOffsetPagination(
            items.filterIsInstance<TicketSummary>().size,
            offsetPagination
        )
    }

    /**
     * Adds the upcoming tickets to the buffer. With none, it returns the empty buffer, so no title
     * is shown. Otherwise it returns a sorted copy with the "upcoming" title at index 0.
     */
    private fun buildUpcomingSection(tickets: List<TicketInfo>): List<TicketInfo> {
        upcomingTickets.addAll(filterUpcoming(tickets))
        if (upcomingTickets.isEmpty()) return upcomingTickets
        return sortByDate(upcomingTickets).apply {
            add(0, TicketTitle(getString(R.string.text_upcoming)))
        }
    }

    /**
     * A ticket is upcoming while endMillis is later than now. Non-TicketSummary items are dropped,
     * so the adapter's item list, titles included, can be passed in.
     */
    private fun filterUpcoming(tickets: List<TicketInfo>): List<TicketInfo> {
        return tickets.asSequence()
            .filterIsInstance<TicketSummary>()
            .filter { it.endMillis > System.currentTimeMillis() }
            .toList()
    }

    /**
     * The complement of filterUpcoming: tickets that end now or earlier.
     */
    private fun filterPast(tickets: List<TicketInfo>): List<TicketInfo> {
        return tickets.asSequence()
            .filterIsInstance<TicketSummary>()
            .filter { it.endMillis <= System.currentTimeMillis() }
            .toList()
    }

    /**
     * Same as buildUpcomingSection, but for past tickets under the "past" title.
     */
    private fun buildPastSection(tickets: List<TicketInfo>): List<TicketInfo> {
        pastTickets.addAll(filterPast(tickets))
        if (pastTickets.isEmpty()) return pastTickets
        return sortByDate(pastTickets).apply {
            add(0, TicketTitle(getString(R.string.text_past)))
        }
    }

    private fun extractTickets(tickets: List<TicketInfo>) =
        tickets.filterIsInstance<TicketSummary>()

    /**
     * The latest expiryTime comes first. The result is a new mutable list, so a title can be put
     * at its head.
     */
    private fun sortByDate(tickets: List<TicketInfo>) =
        tickets.sortedWith(compareByDescending { it.expiryTime })
            .toMutableList()

    override fun showTickets(
        list: ArrayList<TicketInfo>,
        offsetPagination: OffsetPagination
    ) {
        // Turns off the load-more state before the new items are set.
        pagination?.setHasMore(false)
        renderTickets(list, offsetPagination)
    }

    /**
     * Keeps the pagination offset at the current ticket count so a later load can carry on. It
     * stops the refresh and hides the empty placeholder before choosing how to report the error.
     */
    override fun showError(errorObject: ErrorObject, offsetPagination: OffsetPagination) {
        if (view == null) return
        pagination?.setHasMore(false)
        pagination?.setOffsetPagination(
            extractTickets(adapter?.getItems() ?: emptyList()).size,
            offsetPagination
        )

        view.findViewById<SwipeRefreshLayout>(R.id.wallet_tickets_refresh).apply {
            isRefreshing = false
        }

        view.findViewById<View>(R.id.wallet_tickets_placeholder_empty_tickets).apply {
            visibility = View.GONE
        }

        @StringRes
        val stringRes: Int
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                // With nothing listed, an IO error shows the full no-internet placeholder, with
                // its retry button, instead of a toast.
                if (adapter?.itemCount == 0) {
                    view.findViewById<View>(R.id.wallet_tickets_placeholder_no_internet).apply {
                        visibility = View.VISIBLE
                    }
                    return
                }
                stringRes = R.string.text_no_internet
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> stringRes = R.string.text_internal_error
            else -> {
                showToast(errorObject.message)
                return
            }
        }
        showToast(stringRes)
    }

    /**
     * Reads the values that newInstance stored under the same keys.
     */
    override fun getTitle(): String = arguments.getString("title")
    override fun getIconRes() = arguments.getInt("drawable")

    /**
     * Order matters here. The list and its adapters must exist before the first loadTickets, and
     * the refresh flag is set first so the first result goes through the refresh path.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Paired with the unregister call in onDestroy.
        eventBus().register(eventListener)

        presenter = TicketsPresenter(MainRepository(activity), this)

        adapter = TicketsAdapter(activity, itemClickListener)
        adapter?.let {
            // The RecyclerView gets the LoadMoreAdapter, which wraps the ticket adapter, so paging
            // goes through paginationListener.
            pagination = LoadMoreAdapter(
                it,
                activity.dimen(R.dimen.paging_progress_padding),
                activity.dimen(R.dimen.paging_progress_padding)
            )
            pagination?.setOffsetPaginationListener(paginationListener)

            view.findViewById<RecyclerView>(R.id.wallet_tickets_rv).apply {
                adapter = pagination
                layoutManager = LinearLayoutManager(activity)
                setHasFixedSize(true)
                addItemDecoration(
                    GroupSpacingDecoration(
                        context.dimen(R.dimen.tickets_items_padding),
                        context.dimen(R.dimen.tickets_padding_first_item)
                    )
                )
            }
        }

        view.findViewById<SwipeRefreshLayout>(R.id.wallet_tickets_refresh).apply {
            // A pull-to-refresh reloads from offset 0. The refreshing flag is on at this point, so
            // renderTickets replaces the list instead of adding to it.
            setOnRefreshListener { loadTickets(0) }
        }

        view.findViewById<TypefaceButton>(R.id.placeholder_no_internet_btn_retry).apply {
            onClick {
                // Sets refreshing first so the result replaces the list, as a pull-to-refresh
                // would.
                view.findViewById<SwipeRefreshLayout>(R.id.wallet_tickets_refresh).apply {
                    isRefreshing = true
                }
                loadTickets(0)
            }
        }

        view.findViewById<TypefaceButton>(R.id.placeholder_empty_tickets_btn_explore).apply {
            // Tells the host activity through TabVisibilityListener. If the activity does not
            // implement it, nothing happens.
            onClick { listener?.onVisible() }
        }

        view.findViewById<SwipeRefreshLayout>(R.id.wallet_tickets_refresh).apply {
            isRefreshing = true
        }

        loadTickets(0)
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Null when the host activity does not implement TabVisibilityListener.
        listener = activity as? TabVisibilityListener
        return container?.inflate(R.layout.fragment_wallet_tickets)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the presenter's work and removes the event listener, so no more results or events
        // reach this fragment.
        presenter?.dispose()
        eventBus().unregister(eventListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Stores title and icon under "title" and "drawable", the keys that getTitle and
         * getIconRes read.
         */
        fun newInstance(
            title: String,
            @DrawableRes icon: Int
        ) = TicketsFragment().apply {
            arguments = with(Bundle()) {
                putString("title", title)
                putInt("drawable", icon)
                this
            }
        }
    }
}
