/*
 * Runs the offer search screen. It puts an OfferAdapter, wrapped in a LoadMoreAdapter, into the
 * RecyclerView and asks OffersSearchPresenter for results, which come back through the
 * SearchOffersView callbacks. The first page arrives through showOffers, which replaces the list;
 * later pages arrive through appendOffers. Both pass the new item count and the presenter's
 * OffsetPagination to the paginator. Errors show either a no-internet placeholder with a retry
 * button or a toast, and the query text comes from the host activity.
 */
package com.symeren.android.ui.main.explore.search.offers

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
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.ui.IndexCallback
import com.symeren.android.ui.decoration.DividerDecoration
import com.symeren.android.ui.decoration.ListEdgeSpacingDecoration
import com.symeren.android.ui.main.details.offer.OfferDetailsActivity
import com.symeren.android.ui.main.explore.search.SearchQueryProvider
import com.symeren.android.ui.main.explore.search.SearchInput
import com.symeren.android.ui.main.explore.search.SearchSelectionListener
import com.symeren.android.ui.main.explore.search.offers.adapter.OfferAdapter
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import com.symeren.android.util.showToast
import org.jetbrains.anko.act
import org.jetbrains.anko.dimen
import org.jetbrains.anko.startActivity

class OffersSearchFragment: Fragment(), SearchOffersContract.SearchOffersView, SearchInput {

    /**
     * These are only set in onActivityCreated, so every call made through them before then is
     * skipped.
     */
    private var presenter: SearchOffersContract.SearchOffersPresenter? = null
    private var adapter: OfferAdapter? = null
    private var paginator: LoadMoreAdapter? = null

    /**
     * Assigned in onCreateView. It supplies the current query for the first load, for retry and
     * for each page request.
     */
    private var searchCallback: SearchQueryProvider? = null

    /**
     * Both getters read the bundle built by newInstance. The fragment must be created that way so
     * the arguments exist.
     */
    override fun getQuery(): String = arguments.getString(ARGS_TITLE)

    /**
     * Restarts the search from the first page. Before onActivityCreated has created the presenter,
     * this does nothing.
     */
    override fun setQuery(query: String) {
        presenter?.search(query)
    }

    override fun getHint(): String = arguments.getString(ARGS_HINT)

    /**
     * Depends on onCreateView having run, since it uses the view and searchCallback. The initial
     * search fires last, using the provider's query or an empty string when there is none.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        presenter = OffersSearchPresenter(SearchRepository(activity), this)
        adapter = OfferAdapter(itemClickListener)
        adapter?.let {
            paginator = LoadMoreAdapter(
                it,
                activity.dimen(R.dimen.paging_progress_padding),
                activity.dimen(R.dimen.paging_progress_padding)
            )
            // Page requests from the paginator go to loadMoreListener, which asks the presenter
            // for that page.
            paginator?.setOffsetPaginationListener(loadMoreListener)

            view!!.findViewById<RecyclerView>(R.id.search_offers_rv).apply {
                // Inside apply, this adapter is the RecyclerView's property, not the fragment's
                // field. The list therefore shows the paginator, not the bare OfferAdapter.
                adapter = paginator
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(activity)

                // The same margin dimension feeds both the divider decoration and the edge spacing
                // decoration.
                val margin = context.dimen(R.dimen.list_item_margin_left)
                addItemDecoration(
                    DividerDecoration(
                        margin,
                        ContextCompat.getDrawable(act, R.drawable.divider)!!
                    )
                )
                addItemDecoration(
                    ListEdgeSpacingDecoration(
                        margin
                    )
                )
            }
        }

        // Retry hides the no-internet placeholder and reruns the search from page 0 with the
        // provider's current query.
        view!!.findViewById<TypefaceButton>(R.id.placeholder_no_internet_btn_retry).apply {
            setOnClickListener {
                view!!.findViewById<View>(R.id.search_offers_placeholder_no_internet).visibility = View.GONE
                presenter?.search(searchCallback?.query ?: "")
            }
        }

        presenter?.search(searchCallback?.query ?: "")
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View? {
        // The host activity must implement SearchQueryProvider, or this cast throws.
        searchCallback = activity as SearchQueryProvider
        return container.inflate(R.layout.fragment_offers_search)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showOffers(listOfOffers: List<Offer>, offsetPagination: OffsetPagination) {
        // Hides the no-internet placeholder. The empty-result text is shown only when the first
        // page holds no offers.
        view!!.findViewById<View>(R.id.search_offers_placeholder_no_internet).visibility = View.GONE
        view!!.findViewById<TypefaceTextView>(R.id.search_offers_tv_placeholder).apply {
            visibility = if (listOfOffers.isEmpty()) View.VISIBLE else View.GONE
        }

        adapter?.setItems(listOfOffers)
        // The item count is read after setItems, so the paginator receives the new total.
        paginator?.setOffsetPagination(adapter?.itemCount ?: 0, offsetPagination)
    }

    override fun appendOffers(listOfOffers: List<Offer>, offsetPagination: OffsetPagination) {
        // Clears the flag that loadMoreListener set to true before requesting this page. The new
        // items and the updated count are applied afterwards.
        paginator?.setHasMore(false)
        adapter?.appendItems(listOfOffers)
        paginator?.setOffsetPagination(adapter?.itemCount ?: 0, offsetPagination)
    }

    override fun showError(errorObject: ErrorObject) {
        // Hides the empty-result text before the error is shown as a placeholder or toast.
        view!!.findViewById<TypefaceTextView>(R.id.search_offers_tv_placeholder).apply {
            visibility = View.GONE
        }

        handleError(errorObject)
    }

    override fun showPagedError(errorObject: ErrorObject, offsetPagination: OffsetPagination) {
        // A failed later page resets the paginator flag and re-sends the unchanged item count,
        // together with the pagination the presenter built from the failed page number. The error
        // is then handled like any other.
        paginator?.setHasMore(false)
        paginator?.setOffsetPagination(adapter?.itemCount ?: 0, offsetPagination)

        handleError(errorObject)
    }

    private fun handleError(errorObject: ErrorObject) {
        // An IO error shows the no-internet placeholder only when the adapter exists and holds no
        // items, such as a failed first search. With 20 offers already listed, the same error
        // becomes a toast. EVERYTHING_ELSE errors get a generic internal-error toast, and any
        // other type toasts the error's own message.
        when {
            errorObject.errorType == ErrorHandler.ErrorType.IO -> {
                if (adapter != null && adapter!!.itemCount == 0) {
                    //noInternet placeholder
                    view!!.findViewById<View>(R.id.search_offers_placeholder_no_internet).apply {
                        visibility = View.VISIBLE
                    }
                    return
                }
                showToast(R.string.text_no_internet)
            }

            errorObject.errorType == ErrorHandler.ErrorType.EVERYTHING_ELSE -> {
                showToast(R.string.text_internal_error)
            }
            else -> showToast(errorObject.message)
        }
    }

    private val loadMoreListener = object : IndexCallback {
        override fun onIndexSelected(index: Int) {
            // Sets the paginator flag, then asks for the page index the paginator supplied.
            // Nothing is requested when there is no query provider.
            paginator?.setHasMore(true)
            searchCallback?.let { presenter?.loadPage(it.query, index) }
        }
    }

    private val itemClickListener = object : SearchSelectionListener {
        override fun onResultSelected(itemId: Int) {
            // Opens offer details, passing the chosen id under the "id" extra.
            startActivity<OfferDetailsActivity>("id" to itemId)
        }
    }

    companion object {
        private const val ARGS_TITLE = "title"
        private const val ARGS_HINT = "hint"

        /**
         * Puts the title and hint into the arguments bundle, where getQuery and getHint read them
         * back.
         */
        fun newInstance(title: String, hint: String): OffersSearchFragment {
            val result = OffersSearchFragment()

            val args = Bundle()
            args.putString(ARGS_TITLE, title)
            args.putString(ARGS_HINT, hint)
            result.arguments = args

            return result
        }
    }
}
