/*
 * Shows event search results in a paged list and routes user actions to a presenter. The host
 * activity supplies the current query through SearchQueryProvider, captured in onCreateView.
 * onActivityCreated then builds the presenter, wraps SearchEventsAdapter in a LoadMoreAdapter,
 * wires the retry button and runs the first search. The presenter calls back into showEvents,
 * appendEvents, showError and showPagedError, which toggle the placeholder views and keep the
 * LoadMoreAdapter's offset in step with the adapter's item count. Reaching a new index asks the
 * presenter for the next page, and tapping a result opens EventDetailsActivity with its id.
 */
package com.symeren.android.ui.main.explore.search.events

import android.app.Fragment
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.symeren.android.R
import com.symeren.android.data.SearchRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.ui.IndexCallback
import com.symeren.android.ui.decoration.DividerDecoration
import com.symeren.android.ui.decoration.ListEdgeSpacingDecoration
import com.symeren.android.ui.main.details.event.EventDetailsActivity
import com.symeren.android.ui.main.explore.search.SearchQueryProvider
import com.symeren.android.ui.main.explore.search.SearchInput
import com.symeren.android.ui.main.explore.search.SearchSelectionListener
import com.symeren.android.ui.main.explore.search.events.adapter.SearchEventsAdapter
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import com.symeren.android.util.showToast

import org.jetbrains.anko.act
import org.jetbrains.anko.dimen
import org.jetbrains.anko.startActivity

class SearchEventsFragment : Fragment(), SearchInput, SearchEventsContract.SearchEventsView {

    /**
     * Set in onActivityCreated and null before it, so every call through it is skipped until then.
     */
    private var presenter: SearchEventsContract.SearchEventsPresenter? = null
    private var adapter: SearchEventsAdapter? = null
    /**
     * Wraps adapter and is what the RecyclerView actually shows; it reports through pagingListener
     * the index at which the next page is needed.
     */
    private var pagination: LoadMoreAdapter? = null
    private var searchCallback: SearchQueryProvider? = null

    /**
     * Called by the LoadMoreAdapter when more rows are needed; it marks that more is expected and
     * passes the index to loadPage as the offset to fetch.
     */
    private val pagingListener = object : IndexCallback {
        override fun onIndexSelected(index: Int) {
            pagination?.setHasMore(true)
            // Inside apply, query comes from the host's SearchQueryProvider. If there is no
            // callback, no page is requested.
            searchCallback?.apply {
                presenter?.loadPage(query, index)
            }
        }
    }

    /**
     * Opens event details, passing the selected result's id under the "id" extra.
     */
    private val eventClickListener = object : SearchSelectionListener {
        override fun onResultSelected(id: Int) {
            this@SearchEventsFragment.startActivity<EventDetailsActivity>("id" to id)
        }
    }

    companion object {
        /**
         * Packs title and hint into the arguments that getQuery and getHint read back; a fragment
         * created without them throws in those getters.
         */
        fun newInstance(title: String, hint: String): SearchEventsFragment {
            val fragment = SearchEventsFragment()
            val bundle = Bundle()
            bundle.apply {
                putString("title", title)
                putString("hint", hint)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val repository = SearchRepository(activity)
        // The presenter receives this fragment as its view, so its results come back through the
        // show and append methods below.
        presenter = SearchEventsPresenter(repository, this)

        adapter = SearchEventsAdapter(eventClickListener)
        val loadingToFooterPadding = activity.dimen(R.dimen.paging_progress_padding)
        val footerToLoadingPadding = activity.dimen(R.dimen.paging_progress_padding)

        // adapter must already be set here, because the wrapper takes it as a non-null value.
        pagination = LoadMoreAdapter(
                adapter!!, loadingToFooterPadding, footerToLoadingPadding)
        pagination?.setOffsetPaginationListener(pagingListener)

        view!!.findViewById<RecyclerView>(
                R.id.search_events_rv
        ).apply {
            // Inside apply, adapter is the RecyclerView's property, so the list shows the
            // LoadMoreAdapter wrapper and not the fragment's own adapter field.
            adapter = pagination
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)

            // The same list_item_margin_left size is given to both the divider and the edge
            // spacing decoration.
            val imageSize = context.dimen(R.dimen.list_item_margin_left)
            val divider = DividerDecoration(
                    imageSize,
                    ContextCompat.getDrawable(act, R.drawable.divider)!!)
            val spacingDecoration = ListEdgeSpacingDecoration(imageSize)
            addItemDecoration(divider)
            addItemDecoration(spacingDecoration)
        }

        val button = view!!.findViewById<TypefaceButton>(
                R.id.placeholder_no_internet_btn_retry
        )
        // Retry hides the no-internet placeholder and runs a fresh search from offset 0 with the
        // host's query, or an empty string if there is no callback.
        button.setOnClickListener {
            view!!.findViewById<View>(
                    R.id.search_events_placeholder_no_internet
            ).visibility = View.GONE
            presenter?.search(searchCallback?.query ?: "")
        }

        presenter?.search(searchCallback?.query ?: "")
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup, savedInstanceState: Bundle?): View {
        // This is set here because onCreateView runs before onActivityCreated. The cast throws if
        // the host activity does not implement SearchQueryProvider.
        searchCallback = activity as SearchQueryProvider
        return container.inflate(R.layout.fragment_events_search)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.dispose() // So that the call gets disposed
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns the title argument rather than the host's query; it throws if the arguments or the
     * title key are missing.
     */
    override fun getQuery(): String {
        return arguments?.getString("title")!!
    }

    /**
     * Starts a new search, which replaces the rows and cancels requests still in flight.
     */
    override fun setQuery(query: String) {
        presenter?.search(query)
    }

    override fun getHint(): String {
        return arguments?.getString("hint")!!
    }

    /**
     * Hides the empty-results text, then routes the error by its type.
     */
    override fun showError(errorObject: ErrorObject) {
        view!!.findViewById<TypefaceTextView>(
                R.id.search_events_tv_placeholder
        ).visibility = View.GONE
        handleError(errorObject)
    }

    /**
     * Marks that no more pages are expected and resets the offset from the rows shown, e.g. 20
     * rows and a failed request for page 20 give setOffsetPagination(20, OffsetPagination(21)).
     */
    override fun showPagedError(errorObject: ErrorObject, offsetPagination: OffsetPagination) {
        pagination?.apply {
            setHasMore(false)
            setOffsetPagination(this@SearchEventsFragment.adapter?.itemCount ?: 0, offsetPagination)
        }
        handleError(errorObject)
    }

    /**
     * IO errors depend on whether rows are shown: an empty list gets the full-screen no-internet
     * placeholder with its retry button, otherwise a toast leaves the rows visible. Internal
     * errors get a generic toast, and any other type shows the error's own message.
     */
    private fun handleError(errorObject: ErrorObject) {
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> {
                showToast(R.string.text_internal_error)
            }

            ErrorHandler.ErrorType.IO -> {
                if (adapter?.itemCount == 0) { // show placeholder
                    view!!.findViewById<View>(
                            R.id.search_events_placeholder_no_internet
                    ).visibility = View.VISIBLE
                } else { // show with toast
                    showToast(R.string.text_no_internet)
                }
            }

            else -> {
                showToast(errorObject.message)
            }
        }
    }

    /**
     * Replaces all rows with a fresh first page: the no-internet placeholder is hidden, the empty
     * text shows only for an empty list, and the offset is set from the new count, e.g. 15 events
     * give setOffsetPagination(15, offsetPagination).
     */
    override fun showEvents(listOfEvents: List<FeedEvent>, offsetPagination: OffsetPagination) {
        view!!.findViewById<View>(
                R.id.search_events_placeholder_no_internet
        ).visibility = View.GONE

        view!!.findViewById<TypefaceTextView>(
                R.id.search_events_tv_placeholder
        ).visibility = if (listOfEvents.isNotEmpty()) View.GONE else View.VISIBLE

        adapter?.setItems(listOfEvents)
        pagination?.setOffsetPagination(adapter?.itemCount ?: 0, offsetPagination)
    }

    /**
     * Adds a page after the existing rows; setHasMore(false) clears the flag that pagingListener
     * set, and the offset is recomputed from the total, e.g. 20 rows plus 10 new give 30.
     */
    override fun appendEvents(listOfEvents: List<FeedEvent>, offsetPagination: OffsetPagination) {
        pagination?.setHasMore(false)
        adapter?.addItems(listOfEvents)
        pagination?.setOffsetPagination(adapter?.itemCount ?: 0, offsetPagination)
    }
}
