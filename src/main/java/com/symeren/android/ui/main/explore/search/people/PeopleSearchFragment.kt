/*
 * Shows people search results in a paged list and forwards searches and page requests to a
 * presenter, which reports back through the view methods here. The query comes from the hosting
 * activity's SearchQueryProvider. onActivityCreated builds the presenter, wraps the results
 * adapter in a LoadMoreAdapter that the RecyclerView displays, and runs the first search. Results,
 * appended pages and errors toggle two placeholders, an empty-results text and a no-internet
 * panel, and update the paging wrapper with the new item count.
 */
package com.symeren.android.ui.main.explore.search.people

import android.app.Fragment
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.user.User
import com.symeren.android.ui.IndexCallback
import com.symeren.android.ui.decoration.DividerDecoration
import com.symeren.android.ui.decoration.ListEdgeSpacingDecoration
import com.symeren.android.ui.main.explore.search.SearchQueryProvider
import com.symeren.android.ui.main.explore.search.SearchInput
import com.symeren.android.ui.main.explore.search.SearchSelectionListener
import com.symeren.android.ui.main.explore.search.people.adapter.PeopleSearchAdapter
import com.symeren.android.ui.main.profile.public_profile.PublicProfileActivity
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.data.SearchRepository
import com.symeren.android.util.inflate
import com.symeren.android.util.showToast
import org.jetbrains.anko.ctx
import org.jetbrains.anko.dimen
import org.jetbrains.anko.find
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class PeopleSearchFragment : Fragment(), SearchInput, SearchPeopleContract.SearchPeopleView {

    /**
     * All four stay null until onCreateView or onActivityCreated sets them, which is why every use
     * goes through a safe call.
     */
    private var presenter: SearchPeopleContract.SearchPeoplePresenter?
            = null
    private var adapter: PeopleSearchAdapter?
            = null
    private var pagingController: LoadMoreAdapter?
            = null
    private var activityCallback: SearchQueryProvider?
            = null

    // Reading returns the title argument; assigning starts a search for the given text.
    override fun getQuery(): String = arguments.getString("title")

    /**
     * Until onActivityCreated creates the presenter, the call does nothing and returns Unit.
     */
    override fun setQuery(value: String) = presenter?.search(value) ?: Unit

    override fun getHint(): String = arguments.getString("hint")

    /**
     * Chooses between an inline placeholder and a toast. An IO error with no rows reveals the
     * no-internet panel and shows no toast. An IO error with rows shows the no-internet text. The
     * catch-all type shows the internal-error text, and any other type shows the error's own
     * message.
     */
    private fun showErrorMessage(errorObject: ErrorObject) {
        var messageRes = 0

        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                // If the adapter is null, the comparison is false and the toast branch runs.
                if (adapter?.itemCount == 0) {
                    view!!.find<View>(R.id.search_people_placeholder_no_internet).visibility = View.VISIBLE
                    return
                } else {
                    messageRes = R.string.text_no_internet
                }
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> messageRes = R.string.text_internal_error
            else -> {
                showToast(errorObject.message)
                return
            }
        }

        showToast(messageRes)
    }

    override fun showError(errorObject: ErrorObject) {
        // Hides the empty-results text so it is not shown alongside the error.
        view!!.find<TypefaceTextView>(R.id.search_people_tv_placeholder).visibility = View.GONE

        showErrorMessage(errorObject)
    }

    override fun showPagedError(errorObject: ErrorObject, offsetPagination: OffsetPagination) {
        // Clears has-more, then hands over the pagination the presenter sends for a failed page,
        // which is the failed page number plus one.
        pagingController?.setHasMore(false)
        pagingController?.setOffsetPagination(adapter?.itemCount ?: 0, offsetPagination)

        showErrorMessage(errorObject)
    }

    override fun showUsers(listOfUsers: List<User>, offsetPagination: OffsetPagination) {
        view!!.find<View>(R.id.search_people_placeholder_no_internet).visibility = View.GONE

        // An empty result list shows the empty-results text; otherwise the text stays hidden.
        view!!.find<TypefaceTextView>(R.id.search_people_tv_placeholder)
                .visibility = if (listOfUsers.isEmpty()) View.VISIBLE else View.GONE

        adapter?.setUsers(listOfUsers)
        // The count is read after setUsers, so it includes the rows just set.
        pagingController?.setOffsetPagination(adapter?.itemCount ?: 0, offsetPagination)
    }

    override fun appendUsers(listOfUsers: List<User>, offsetPagination: OffsetPagination) {
        // Has-more is cleared before rows are added, and the pagination uses the count that
        // includes the new page; for example, 20 rows plus 10 give 30.
        pagingController?.setHasMore(false)
        adapter?.addUsers(listOfUsers)
        pagingController?.setOffsetPagination(adapter?.itemCount ?: 0, offsetPagination)
    }

    /**
     * Called by the paging wrapper with a page index. Has-more is set before the request, and no
     * request is made while the query provider is null.
     */
    private val pagingListener = object : IndexCallback {
        override fun onIndexSelected(index: Int) {
            pagingController?.setHasMore(true)

            activityCallback?.run {
                presenter?.loadPage(query, index)
            }
        }
    }

    private val profileClickListener = object : SearchSelectionListener {
        // The received value is forwarded unchanged as the userId extra of the profile screen.
        override fun onResultSelected(index: Int) {
            startActivity<PublicProfileActivity>("userId" to index)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Relies on the view inflated in onCreateView, which the framework creates before this
        // callback runs.
        val repository = SearchRepository(activity)
        presenter = SearchPeoplePresenter(repository, this)

        adapter = PeopleSearchAdapter(profileClickListener)
        adapter?.let {
            // The wrapper, not the search adapter, becomes the RecyclerView's adapter; both
            // padding arguments use the same dimension.
            pagingController = LoadMoreAdapter(it,
                    activity.dimen(R.dimen.paging_progress_padding),
                    activity.dimen(R.dimen.paging_progress_padding))
            pagingController?.setOffsetPaginationListener(pagingListener)

            view!!.find<RecyclerView>(R.id.search_people_rv).apply {
                adapter = pagingController

                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(activity)

                // The list's left item margin serves both as the divider inset and as the edge
                // spacing.
                val dividerStart = context.dimen(R.dimen.list_item_margin_left)
                val dividerDrawable = ContextCompat.getDrawable(ctx, R.drawable.divider)!!
                val dividerDecoration = DividerDecoration(dividerStart, dividerDrawable)
                val edgeDecoration = ListEdgeSpacingDecoration(dividerStart)

                addItemDecoration(dividerDecoration)
                addItemDecoration(edgeDecoration)
            }
        }

        // Retry hides the no-internet panel and repeats a first-page search with the current
        // query, or with an empty string when no provider is set.
        view!!.find<TypefaceButton>(R.id.placeholder_no_internet_btn_retry).onClick {
            view!!.find<View>(R.id.search_people_placeholder_no_internet).visibility = View.GONE
            presenter?.search(activityCallback?.query ?: "")
        }

        // The initial search falls back to an empty query when there is no provider.
        presenter?.search(activityCallback?.query ?: "")
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup, savedInstanceState: Bundle?): View? {
        // The hosting activity must implement SearchQueryProvider, or this cast throws
        // ClassCastException.
        activityCallback = activity as SearchQueryProvider
        return container.inflate(R.layout.fragment_people_search)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the presenter's subscriptions so no results are delivered after the fragment is
        // destroyed.
        presenter?.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {

        /**
         * Stores title and hint in the arguments bundle that getQuery and getHint read; a fragment
         * created any other way has no such arguments.
         */
        fun newInstance(title: String, hint: String): PeopleSearchFragment {
            val fragment = PeopleSearchFragment()
            val args = Bundle()
            args.putString("title", title)
            args.putString("hint", hint)
            fragment.arguments = args

            return fragment
        }
    }

}
