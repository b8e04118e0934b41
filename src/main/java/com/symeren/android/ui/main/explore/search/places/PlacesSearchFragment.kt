/*
 * Shows place search results in a paged list and reacts to what its presenter reports.
 * onCreateView takes the query provider from the host activity. onActivityCreated then builds the
 * presenter, wraps PlaceAdapter in a LoadMoreAdapter, wires the retry button and runs the first
 * search. The presenter calls back into showPlaces, appendPlaces, showError and showPagedError.
 * These toggle the empty and offline placeholders and feed the item count and pagination to the
 * load-more wrapper, whose page requests go through pagingListener to loadPage.
 */
package com.symeren.android.ui.main.explore.search.places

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
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.place.Business
import com.symeren.android.ui.IndexCallback
import com.symeren.android.ui.decoration.DividerDecoration
import com.symeren.android.ui.decoration.ListEdgeSpacingDecoration
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.explore.search.SearchQueryProvider
import com.symeren.android.ui.main.explore.search.SearchInput
import com.symeren.android.ui.main.explore.search.SearchSelectionListener
import com.symeren.android.ui.main.explore.search.places.adapter.PlaceAdapter
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import com.symeren.android.util.showToast
import org.jetbrains.anko.act
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class PlacesSearchFragment : Fragment(), SearchInput, SearchPlacesContract.SearchPlacesView {

    /**
     * Null until onActivityCreated, so an earlier setQuery is skipped by the safe call.
     */
    private var presenter: SearchPlacesContract.SearchPlacesPresenter? = null
    private var adapter: PlaceAdapter? = null
    private var loadMoreHelper: LoadMoreAdapter? = null
    private var searchCallback: SearchQueryProvider? = null

    /**
     * Called by the load-more wrapper with the page index to fetch; it marks more as available
     * before requesting and uses the provider's current query rather than a stored one.
     */
    private val pagingListener = object : IndexCallback {
        override fun onIndexSelected(index: Int) {
            loadMoreHelper?.setHasMore(hasMore = true)
            searchCallback?.let { presenter?.loadPage(it.getQuery(), index) }
        }
    }

    /**
     * The selected id is passed to PlaceDetailsActivity under the "placeId" extra.
     */
    private val placeClickListener = object : SearchSelectionListener {
        override fun onResultSelected(placeId: Int) {
            startActivity<PlaceDetailsActivity>("placeId" to placeId)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The layout is already inflated here, so the view lookups below resolve; the presenter
        // keeps this fragment as its view.
        presenter = PlacesSearchPresenter(SearchRepository(activity), this)
        this.adapter = PlaceAdapter(placeClickListener)
        this.adapter?.let { adapter ->
            val statusPadding = activity.dimen(R.dimen.paging_progress_padding)
            val navPadding = activity.dimen(R.dimen.paging_progress_padding)
            loadMoreHelper = LoadMoreAdapter(adapter, statusPadding, navPadding)
            loadMoreHelper?.setOffsetPaginationListener(pagingListener)

            view.findViewById<RecyclerView>(R.id.search_places_rv).apply {
                // The wrapper becomes the list's adapter, so PlaceAdapter is reached only through
                // it.
                this.adapter = loadMoreHelper
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(activity)
                // dividers + spacing
                val margin = context.dimen(R.dimen.list_item_margin_left)
                addItemDecoration(DividerDecoration(margin, ContextCompat.getDrawable(act, R.drawable.divider)!!))
                addItemDecoration(ListEdgeSpacingDecoration(margin))
            }
        }

        // retry
        view.findViewById<TypefaceButton>(R.id.placeholder_no_internet_btn_retry).onClick {
            // Hides the offline placeholder before retrying; an empty query is sent when no
            // provider is set.
            view.findViewById<View>(R.id.search_places_placeholder_no_internet).visibility = View.GONE
            presenter?.search(searchCallback?.getQuery() ?: "")
        }

        presenter?.search(searchCallback?.getQuery() ?: "")
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup, savedInstanceState: Bundle?): View? {
        // Throws ClassCastException if the host activity does not implement
        // SearchQueryProvider.
        searchCallback = activity as SearchQueryProvider
        return container.inflate(R.layout.fragment_places_search)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the presenter's subscriptions so pending requests stop delivering results.
        presenter?.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showPlaces(listOfPlaces: List<Business>, offsetPagination: OffsetPagination) {
        // A fresh result hides the offline placeholder, and the empty-results text shows only for
        // an empty list.
        view.findViewById<View>(R.id.search_places_placeholder_no_internet).visibility = View.GONE
        view.findViewById<TypefaceTextView>(R.id.search_places_tv_placeholder).visibility =
                if (listOfPlaces.isEmpty()) View.VISIBLE else View.GONE
        adapter?.setItems(listOfPlaces)

        // The count is read after setItems, so 20 places passes 20 as the current total.
        loadMoreHelper?.setOffsetPagination(adapter?.itemCount ?: 0, offsetPagination)
    }

    /**
     * Hides the empty-results text, then lets handleError choose between the offline placeholder
     * and a toast.
     */
    override fun showError(errorObject: ErrorObject) {
        view.findViewById<TypefaceTextView>(R.id.search_places_tv_placeholder).visibility = View.GONE
        handleError(errorObject)
    }

    override fun showPagedError(errorObject: ErrorObject, offsetPagination: OffsetPagination) {
        // Turns off the load-more indicator; the pagination received is page + 1 from the
        // presenter, and the count is unchanged.
        loadMoreHelper?.setHasMore(hasMore = false)
        loadMoreHelper?.setOffsetPagination(adapter?.itemCount ?: 0, offsetPagination)
        handleError(errorObject)
    }

    override fun appendPlaces(listOfPlaces: List<Business>, offsetPagination: OffsetPagination) {
        // The total passed on is the count after the append, so 20 existing places plus 10 new
        // gives 30.
        loadMoreHelper?.setHasMore(hasMore = false)
        adapter?.appendItems(listOfPlaces)
        loadMoreHelper?.setOffsetPagination(adapter?.itemCount ?: 0, offsetPagination)
    }

    override fun setQuery(query: String) {
        // Each new query restarts from page 0 in the presenter.
        presenter?.search(query)
    }

    override fun getQuery(): String {
        return arguments.getString("title")
    }

    override fun getHint(): String {
        return arguments.getString("hint")
    }

    private fun handleError(errorObject: ErrorObject) {
        // IO errors with an empty list show the full-screen offline placeholder and return without
        // a toast, while with items on screen they toast text_no_internet. EVERYTHING_ELSE toasts
        // text_internal_error, and any other type toasts the error's own message.
        val errorMsg = when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                if (adapter?.itemCount == 0) {
                    view.findViewById<View>(R.id.search_places_placeholder_no_internet).visibility = View.VISIBLE
                    return
                }
                R.string.text_no_internet
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> R.string.text_internal_error
            else -> {
                showToast(errorObject.message)
                return
            }
        }
        showToast(errorMsg)
    }

    companion object {
        /**
         * Stores title and hint in the arguments, which getQuery and getHint read back.
         */
        fun newInstance(title: String, hint: String): PlacesSearchFragment {
            val fragment = PlacesSearchFragment()
            val args = Bundle()
            args.putString("title", title)
            args.putString("hint", hint)
            fragment.arguments = args
            return fragment
        }
    }
}
