/*
 * Shows a paged list of explore events in a RecyclerView and routes the user's actions on each row
 * to dialogs, activities and the ActionInteractor. onActivityCreated builds the dialogs, the
 * interactor, an ExploreEventsPresenter and an EventListAdapter wrapped in a LoadMoreAdapter, then
 * starts a first-page load. The presenter answers through showLoading, hideLoading, showEvents and
 * showError. LoadMoreAdapter asks for further pages through loadMoreListener, while swipe refresh
 * and the retry button reload from offset zero. Event-bus listeners registered in
 * onActivityCreated and unregistered in onDestroy keep the rows' comment counts, ticket status and
 * contents current.
 */
package com.symeren.android.ui.main.explore.events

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
import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.data.api.error.ErrorHandler.ErrorType
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.observer.EventListeners
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.interactor.ReportResultHandler
import com.symeren.android.model.comment.ResourceChange
import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.request.RequestInfo
import com.symeren.android.model.wallet.ticket.TicketSummary
import com.symeren.android.ui.IndexCallback
import com.symeren.android.ui.decoration.GroupSpacingDecoration
import com.symeren.android.ui.dialogs.ActionBottomSheetDialog
import com.symeren.android.ui.dialogs.QrCodeDialog
import com.symeren.android.ui.dialogs.WalletAddedDialog
import com.symeren.android.ui.main.TabItem
import com.symeren.android.ui.main.comments.CommentsActivity
import com.symeren.android.ui.main.details.event.EventDetailsActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.explore.events.adapter.EventListAdapter
import com.symeren.android.ui.main.feed.adapter.FeedAdapterCallback
import com.symeren.android.ui.main.tickets.TicketsCategoriesActivity
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.ui.report.ReportActivity
import com.symeren.android.util.eventBus
import com.symeren.android.util.inflate
import com.symeren.android.util.scrollToTop
import com.symeren.android.util.showToast
import kotlinx.android.synthetic.main.fragment_explore_events.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class ExploreEventsFragment : android.app.Fragment(), ActionInteractor.LikesCallback, ActionInteractor.RequestListener, TabItem, EventsContract.EventsView {

    companion object {

        /**
         * Stores the title and icon resource under "title" and "drawable", the keys getTitle and
         * getIconRes read back, so the fragment must be created here for those getters to find
         * their arguments.
         */
        fun newInstance(title: String, drawable: Int): ExploreEventsFragment {
            val f = ExploreEventsFragment()
            val b = Bundle()
            b.putString("title", title)
            b.putInt("drawable", drawable)
            f.arguments = b
            return f
        }
    }

    override fun getTitle(): String = arguments.getString("title")

    override fun getIconRes(): Int = arguments.getInt("drawable")

    /**
     * Created once in onActivityCreated; the same dialog instance is reused for every row action.
     */
    private var shareDialog: ActionBottomSheetDialog? = null
    private var resultHandler: ReportResultHandler? = null

    private lateinit var infoDialog: QrCodeDialog
    private lateinit var confirmDialog: WalletAddedDialog

    /**
     * Holds the event rows; the RecyclerView is given the LoadMoreAdapter that wraps it, not this
     * adapter directly.
     */
    private var feedAdapter: EventListAdapter? = null
    private var presenter: EventsContract.EventsPresenter? = null
    private var paginationAdapter: LoadMoreAdapter? = null
    private var repeatInteractor: ActionInteractor? = null

    private val commentListener = object : EventListeners.CommentListener {
        override fun onEvent(data: ResourceChange) {
            // Comment changes on other resource types are ignored, so only event rows get their
            // counts changed.
            if (data.resourceType != ResourceType.EVENT) return
            feedAdapter?.changeCount(data.itemId, data.changeType)
        }
    }

    private val ticketListener = object : EventListeners.TicketEventListener {
        override fun onEvent(data: TicketSummary) {
            val event = data.event
            feedAdapter?.setTicketStatus(event.itemId, event.ticketButtonStatus)
        }
    }

    /**
     * Replaces the matching row's data whenever a FeedEvent is posted; updateFeedItem posts
     * FeedEvent objects on this same bus.
     */
    private val feedItemListener = object : EventListeners.FeedEventObserver {
        override fun onEvent(data: FeedEvent) {
            feedAdapter?.updateEvent(data)
        }
    }

    private val reportListener = object : ActionBottomSheetDialog.ActionDialogCallback {
        override fun onShare(url: String) {
            activity.share(url, "")
        }

        override fun onReport(id: Int, type: String) {
            // The result returns through onActivityResult to resultHandler, which calls
            // resourceListener once a report is submitted.
            startActivityForResult<ReportActivity>(ReportActivity.REQUEST_CODE, "id" to id, "type" to type)
        }
    }

    private val resourceListener = object : ReportResultHandler.ReportCallback {
        override fun onReportSubmitted(action: Int, resourceType: String) {
            // The action value is used as the id of the event row to remove.
            feedAdapter?.removeEvent(action)
        }

    }

    private val loadMoreListener = object : IndexCallback {
        override fun onIndexSelected(index: Int) {
            // The more-rows flag is raised before the request; showEvents and showError both lower
            // it again. Passing false for refresh means the presenter does not show the spinner.
            paginationAdapter?.setHasMore(true)
            presenter?.loadEvents(index, presenter?.getFilter(), false)
        }
    }

    private val feedListener = object : FeedAdapterCallback {
        override fun onItemClick(eventId: Int) {
            activity.startActivity<TicketsCategoriesActivity>("id" to eventId)

        }

        override fun onResourceClick(eventId: Int, resourceType: ResourceType) {
            activity.startActivity<CommentsActivity>("id" to eventId, "ordinal" to resourceType.ordinal)
        }

        override fun onItemAction(eventId: Int, type: String, shareUrl: String) {
            // Showing a dialog fragment that is already added throws, so a second tap while the
            // sheet is open is ignored.
            if (shareDialog?.isAdded == true) return
            shareDialog?.setContent(eventId, type, shareUrl)
            // The host activity must be an AppCompatActivity, or this cast throws.
            shareDialog?.show((activity as AppCompatActivity).supportFragmentManager, shareDialog?.tag)
        }

        override fun onItemLongClick(eventId: Int) {
            activity.startActivity<EventDetailsActivity>("id" to eventId)
        }

        override fun onItemMenuClick(placeId: Int) {
            activity.startActivity<PlaceDetailsActivity>("placeId" to placeId)
        }
    }

    private fun registerListeners() {
        // Called once from onActivityCreated and undone in onDestroy, so the three listeners stay
        // subscribed for the fragment's whole life.
        eventBus().register(ticketListener, feedItemListener, commentListener)
    }

    private fun unregisterListeners() {
        eventBus().unregister(ticketListener, feedItemListener, commentListener)
    }

    override fun showLoading() {
        explore_events_refresh?.isRefreshing = true
    }

    override fun hideLoading() {
        if (explore_events_refresh?.isRefreshing == true) explore_events_refresh?.isRefreshing = false
    }

    /**
     * Offset 0 replaces the list and sizes pagination from the new page alone; other offsets
     * append and use the whole adapter count, so 20 rows plus a page of 10 gives 30.
     */
    override fun showEvents(list: ArrayList<FeedEvent>, offsetPagination: OffsetPagination, offset: Int) {
        if (offset == 0) {
            paginationAdapter?.setHasMore(false)
            explore_events_refresh?.isRefreshing = false
            feedAdapter?.setEvents(list)
            paginationAdapter?.setOffsetPagination(list.size, offsetPagination)
        } else {
            paginationAdapter?.setHasMore(false)
            feedAdapter?.addEvents(list)
            paginationAdapter?.setOffsetPagination(feedAdapter?.itemCount ?: 0, offsetPagination)
        }
    }

    /**
     * Pagination is recorded from the current row count and the offset the presenter built, so a
     * later load-more can resume after a failed page.
     */
    override fun showError(errorObject: ErrorObject, offsetPagination: OffsetPagination) {
        paginationAdapter?.setHasMore(false)
        paginationAdapter?.setOffsetPagination(feedAdapter?.itemCount ?: 0, offsetPagination)
        showError(errorObject)
    }

    private fun showError(errorObject: ErrorObject) {
        explore_events_refresh?.isRefreshing = false
        when (errorObject.errorType) {
            // An IO error with no rows shows the full-screen no-internet placeholder; with rows
            // shown it is only a toast. A null adapter makes the comparison false, so it also
            // falls to the toast.
            ErrorType.IO -> if (feedAdapter?.itemCount == 0) {
                explore_events_placeholder_no_internet?.visibility = View.VISIBLE
            } else {
                showToast(R.string.text_no_internet)
            }
            // Any error type other than IO and EVERYTHING_ELSE shows the message carried in the
            // error object.
            ErrorType.EVERYTHING_ELSE -> showToast(R.string.text_internal_error)
            else -> showToast(errorObject.message)
        }
    }

    override fun onLiked(id: Int, type: ResourceType) {
        updateFeedItem(id, true)
    }

    override fun onDisliked(id: Int, type: ResourceType) {
        updateFeedItem(id, false)
    }

    /**
     * The third argument equals liked here, but is inverted in onDislikeFailed.
     */
    override fun onLikeFailed(id: Int, errorObject: ErrorObject, liked: Boolean, type: ResourceType) {
        if (liked) {
            feedAdapter?.setLikedState(id, liked, true)
        } else {
            feedAdapter?.setLikedState(id, liked, false)
        }
    }

    override fun onDislikeFailed(id: Int, errorObject: ErrorObject, liked: Boolean, type: ResourceType) {
        if (liked) {
            feedAdapter?.setLikedState(id, liked, false)
        } else {
            feedAdapter?.setLikedState(id, liked, true)
        }
    }

    private fun updateFeedItem(id: Int, liked: Boolean) {
        // Looks up the first FeedEvent row with this id and returns silently if none matches or
        // the adapter is null; the row object itself is changed, then posted on the bus.
        val event = feedAdapter?.getItems()?.filterIsInstance<FeedEvent>()?.find { it.itemId == id } ?: return
        event.dislikedFlag = liked
        eventBus().post(event)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        registerListeners()
        infoDialog = QrCodeDialog()
        confirmDialog = WalletAddedDialog()
        shareDialog = ActionBottomSheetDialog()
        // The report callback must be set before the dialog can be shown from a row action.
        shareDialog?.setActionCallback(reportListener)
        resultHandler = ReportResultHandler(resourceListener)
        repeatInteractor = ActionInteractor(NotificationSettingsRepository(activity))
        repeatInteractor?.setLikesCallback(this)
        // The fragment is passed as the view, so the presenter's results come back to the
        // EventsView methods above.
        presenter = ExploreEventsPresenter(ExploreRepository(activity), this)
        feedAdapter = EventListAdapter(activity, feedListener, this)
        feedAdapter?.let {
            // Wraps the event adapter so pagination rows and load-more requests are added around
            // the event rows.
            paginationAdapter = LoadMoreAdapter(it)
            paginationAdapter?.setOffsetPaginationListener(loadMoreListener)
            explore_events_rv.apply {
                adapter = paginationAdapter
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(activity)
                addItemDecoration(GroupSpacingDecoration(dimen(R.dimen.feed_item_padding)))
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            }
        }
        // Retry passes refresh true, so the spinner is shown; the swipe listener passes false and
        // leaves the indicator to the swipe itself.
        placeholder_no_internet_btn_retry.setOnClickListener { updateExploreEvents(0, true) }
        explore_events_refresh
            .setOnRefreshListener { updateExploreEvents(0, false) }
        // First load on creation, shown with the spinner.
        updateExploreEvents(0, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding the result lets ReportResultHandler match ReportActivity's request code and
        // trigger resourceListener.
        resultHandler?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * With a null container the safe call returns null and no view is created.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = container?.inflate(R.layout.fragment_explore_events)

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the presenter's subscriptions here stops view callbacks after the fragment is
        // destroyed.
        presenter?.dispose()
        unregisterListeners()
    }

    override fun onStop() {
        super.onStop()
        // Clears the refresh indicator so it is not left spinning when the fragment comes back.
        hideLoading()
    }

    // Always reloads from the first page
    override fun updateExploreEvents(offset: Int, refresh: Boolean) {
        // The placeholder is hidden before each reload; if the load fails again with an IO error
        // and no rows, showError shows it again.
        explore_events_placeholder_no_internet.visibility = View.GONE
        presenter?.loadEvents(0, presenter?.getFilter(), refresh)
    }

    override fun onRequest(request: RequestInfo) {
        // Row requests are passed straight to the ActionInteractor built in onActivityCreated.
        repeatInteractor?.submitRequest(request)
    }

    fun scrollToTop() {
        // Logs instead of scrolling when the list view does not exist.
        explore_events_rv?.scrollToTop() ?: Logger.log("Explore events RV is null")
    }
}
