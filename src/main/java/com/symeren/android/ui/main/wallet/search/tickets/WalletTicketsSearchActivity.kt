/*
 * Searches the wallet's tickets. Text typed into the search field feeds the presenter, which calls
 * back into the SearchTicketsView methods here to replace the list, append to it or report errors.
 * Results are shown through a TicketsSearchAdapter wrapped by a LoadMoreAdapter, and when the
 * paging adapter asks for another offset, the current text is searched at that offset and the page
 * is appended. onCreate sets up the presenter and both adapters before bindSearchInput runs, since
 * the stream starts emitting once connected.
 */
package com.symeren.android.ui.main.wallet.search.tickets

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.jakewharton.rxbinding2.widget.textChanges
import com.symeren.android.R
import com.symeren.android.data.SearchRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.wallet.ticket.TicketSummary
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.IndexCallback
import com.symeren.android.ui.decoration.GroupSpacingDecoration
import com.symeren.android.ui.main.wallet.qr_details.QrDetailsActivity
import com.symeren.android.ui.main.wallet.search.tickets.adapter.TicketsSearchAdapter
import com.symeren.android.ui.main.wallet.search.tickets.adapter.TicketsSearchDelegate
import com.symeren.android.ui.main.wallet.search.tickets.SearchTicketsContract.SearchTicketsPresenter
import com.symeren.android.ui.main.wallet.search.tickets.SearchTicketsContract.SearchTicketsView
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.util.showToast
import com.symeren.android.util.setEnabledAnimated
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_wallet_tickets_search.*
import org.jetbrains.anko.startActivity

class WalletTicketsSearchActivity : BaseActivity(), SearchTicketsView {

    private lateinit var presenter: SearchTicketsPresenter

    private lateinit var ticketsAdapter: TicketsSearchAdapter

    private lateinit var pagingAdapter: LoadMoreAdapter

    private val ticketClickListener = object : TicketsSearchDelegate.TicketsSearchCallback {
        override fun onItemClick(ticketId: Int) {
            // Opens the ticket's QR details with its id under the "id" extra and a fade-in entry
            // transition.
            startActivity<QrDetailsActivity>("id" to ticketId)
            overridePendingTransition(R.anim.fade_in, 0)
        }
    }

    private val pageLoadListener = object : IndexCallback {
        override fun onIndexSelected(offset: Int) {
            // Sets the pending flag before requesting; appendTickets or showPageError clears it
            // once the page arrives or fails.
            pagingAdapter.setHasMore(true)
            val query = wallet_tickets_search_edt.text.toString()
            presenter.searchTickets(query, offset)
        }
    }

    private fun bindSearchInput() {
        // Published so the clear-icon toggle and the presenter share one text-change subscription;
        // skipInitialValue drops the field's current text at bind time.
        val sharedObservable = wallet_tickets_search_edt.textChanges()
            .skipInitialValue()
            .publish()

        sharedObservable
            .subscribe(Consumer<CharSequence> {
                // The clear button is enabled only while the field has text.
                wallet_tickets_search_iv_clear.setEnabledAnimated(
                    it.isNotEmpty()
                )
            }, ThrowableLogger)

        // Loads the unfiltered list on open, 300 ms after binding because the presenter debounces
        // every query stream; typed queries follow it on the same binding.
        presenter.bindSearchQuery(sharedObservable.startWith("" as CharSequence))

        // Connecting only after both subscribers are attached ensures neither misses an emission.
        sharedObservable.connect()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_tickets_search)
        val repository = SearchRepository(this)
        presenter = SearchPresenterImpl(repository, this)

        ticketsAdapter = TicketsSearchAdapter(this, ticketClickListener)
        pagingAdapter = LoadMoreAdapter(
            ticketsAdapter,
            resources.getDimensionPixelSize(R.dimen.paging_progress_padding),
            resources.getDimensionPixelSize(R.dimen.paging_progress_padding)
        )
        pagingAdapter.setOffsetPaginationListener(pageLoadListener)

        with(wallet_tickets_search_rv) {
            adapter = pagingAdapter
            layoutManager = LinearLayoutManager(baseContext)
            setHasFixedSize(true)
            val spacing = context.resources.getDimensionPixelSize(R.dimen.paging_progress_padding)
            addItemDecoration(GroupSpacingDecoration(spacing))
        }

        wallet_tickets_search_iv_clear.setOnClickListener {
            wallet_tickets_search_edt.setText("")
        }
        wallet_tickets_search_iv_back.setOnClickListener { finish() }

        placeholder_no_internet_btn_retry.setOnClickListener {
            wallet_tickets_search_placeholder_no_internet.visibility = View.GONE
            // Retry searches the current text again from the first page through a new one-value
            // binding, which the presenter still debounces by 300 ms.
            presenter.bindSearchQuery(Observable.just(wallet_tickets_search_edt.text as CharSequence))
        }

        bindSearchInput()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the presenter's query and page requests so their callbacks stop after
        // destruction.
        presenter.dispose()
    }

    override fun isVersionWarningShown(error: ErrorObject) {
        // A failed first-page search hides the empty-result placeholder before showing the error
        // state.
        wallet_tickets_search_tv_placeholder.visibility = View.GONE
        showErrorState(error)
    }

    override fun showPageError(error: ErrorObject, pagination: OffsetPagination) {
        // Clears the pending flag set by pageLoadListener before showing the error.
        pagingAdapter.setHasMore(false)
        showErrorState(error)
    }

    override fun showTickets(listOfTickets: List<TicketSummary>, pagination: OffsetPagination) {
        // An empty result shows the placeholder, and any successful result also hides the offline
        // placeholder.
        wallet_tickets_search_tv_placeholder.visibility =
                if (listOfTickets.isEmpty()) View.VISIBLE else View.GONE
        wallet_tickets_search_placeholder_no_internet.visibility = View.GONE

        ticketsAdapter.setTickets(listOfTickets)
        // Paging state is reset to this page's size plus the returned pagination.
        pagingAdapter.setOffsetPagination(listOfTickets.size, pagination)
    }

    override fun appendTickets(listOfTickets: List<TicketSummary>, pagination: OffsetPagination) {
        pagingAdapter.setHasMore(false)
        ticketsAdapter.appendTickets(listOfTickets)
        // Uses the adapter's total after appending, so 20 existing plus 20 new gives 40 rather
        // than the page size.
        pagingAdapter.setOffsetPagination(ticketsAdapter.itemCount, pagination)
    }

    private fun showErrorState(error: ErrorObject) {
        when (error.errorType) {
            ErrorHandler.ErrorType.IO -> {
                // With nothing listed, an IO error shows the offline placeholder; with tickets
                // already shown, it keeps them and only shows a toast.
                if (ticketsAdapter.itemCount == 0) {
                    wallet_tickets_search_placeholder_no_internet.visibility = View.VISIBLE
                } else {
                    wallet_tickets_search_placeholder_no_internet.visibility = View.GONE
                    showToast(R.string.text_no_internet)
                }
            }
            // Non-IO errors only show a toast: a generic internal-error text here, and the error's
            // own message for any other type.
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> {
                showToast(R.string.text_internal_error)
            }
            else -> {
                showToast(error.message)
            }
        }
    }

}
