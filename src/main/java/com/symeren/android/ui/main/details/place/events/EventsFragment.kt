/*
 * Shows a place's events as a paged list and keeps those rows current while the screen is open.
 * EventsPresenter loads each page and reports back through onEventsLoaded or onError, and the
 * LoadMoreAdapter wrapped around the TimelineAdapter asks for the next page through
 * pagingListener. Event-bus listeners update rows that change elsewhere, such as ticket status,
 * comment counts and whole events. Like and dislike results come back from ActionInteractor. The
 * bus subscription starts in onActivityCreated and ends in onDestroy, which also cancels pending
 * loads.
 */
package com.symeren.android.ui.main.details.place.events

import android.app.Fragment
import android.os.Bundle
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.observer.EventListeners.CommentListener
import com.symeren.android.observer.EventListeners.FeedEventObserver
import com.symeren.android.observer.EventListeners.TicketEventListener
import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.data.PlaceRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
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
import com.symeren.android.ui.main.comments.CommentsActivity
import com.symeren.android.ui.main.details.DetailsView
import com.symeren.android.ui.main.details.event.EventDetailsActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsHost
import com.symeren.android.ui.main.feed.adapter.FeedAdapterCallback
import com.symeren.android.ui.main.details.place.timeline2.TimelineAdapter
import com.symeren.android.ui.main.tickets.TicketsCategoriesActivity
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.ui.report.ReportActivity
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.util.eventBus
import com.symeren.android.util.inflate
import com.symeren.android.util.showToast
import kotlinx.android.synthetic.main.fragment_place_details_events.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class EventsFragment : Fragment(), ReportResultHandler.ReportCallback, ActionInteractor.LikesCallback,
    ActionInteractor.RequestListener, EventsContract.EventsCallback, PlaceDetailsHost {

    /**
     * Holds the events; it is wrapped by pagingAdapter, which is the adapter actually set on the
     * RecyclerView.
     */
    private var adapter: TimelineAdapter? = null
    private var pagingAdapter: LoadMoreAdapter? = null
    private var presenter: EventsContract.EventsListener? = null

    /**
     * Supplied by the host through navigateTo(DetailsView); it stays null until then, so refresh,
     * close and retry signals are dropped before that call.
     */
    private var refreshCallback: DetailsView? = null
    private var resultInteractor: ReportResultHandler? = null
    private var interactor: ActionInteractor? = null
    private var loadingDialog: ProcessProgressDialog? = null
    private var actionDialog: ActionBottomSheetDialog? = null
    private var infoDialog: WalletAddedDialog? = null
    private var sheetDialog: QrCodeDialog? = null


    /**
     * Read from the arguments in onCreate; it is 0 when none was passed.
     */
    private var placeId: Int = 0
    /**
     * Requires the arguments to be set, as newInstance does; without them this call fails.
     */
    override fun getTitle(): String = arguments.getString("title")

    override fun onStop() {
        super.onStop()
        hideLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears any page request still in flight so that no result reaches this fragment after it
        // is destroyed.
        presenter?.dispose()
        // Pairs with subscribeEvents in onActivityCreated, so the bus drops its references to this
        // fragment's listeners.
        unsubscribeEvents()
    }

    // ****** Interface: LikesCallback **************************************************************
    override fun onLiked(itemId: Int, type: ResourceType) {
        updateLikeState(itemId, true)
    }

    override fun onDisliked(itemId: Int, type: ResourceType) {
        updateLikeState(itemId, false)
    }

    /**
     * The third argument follows liked here. onDislikeFailed below passes the opposite value for
     * the same liked.
     */
    override fun onLikeFailed(itemId: Int, errorObject: ErrorObject, liked: Boolean, type: ResourceType) {
        if (liked) {
            adapter?.updateLikeState(itemId, liked, true)
        } else
            adapter?.updateLikeState(itemId, liked, false)
    }

    override fun onDislikeFailed(itemId: Int, errorObject: ErrorObject, liked: Boolean, type: ResourceType) {
        if (liked) {
            adapter?.updateLikeState(itemId, liked, false)
        } else {
            adapter?.updateLikeState(itemId, liked, true)
        }
    }

    // *************** Interface: ReportCallback ****************************************************
    override fun onReportSubmitted(itemId: Int, resourceType: String) {
        // ReportResultHandler calls this once ReportActivity reports success, and the reported
        // event is then taken off the list.
        adapter?.removeEvent(itemId)
    }

    // ****** Interface: EventsCallback, RequestListener ********************************************
    override fun onError(errorObject: ErrorObject, offsetPagination: OffsetPagination) {
        // Turns off the loading footer that pagingListener turned on for this request.
        pagingAdapter?.setHasMore(false)
        // The pagination value comes from the presenter and already accounts for the failed page;
        // the count is whatever the list holds now.
        pagingAdapter?.setOffsetPagination(adapter?.itemCount ?: 0, offsetPagination)
        navigateTo(errorObject)
    }

    override fun onEventsLoaded(eventsList: ArrayList<FeedEvent>, offsetPagination: OffsetPagination, page: Int) {
        // The placeholder is shown only when the first page arrives empty.
        place_details_events_placeholder
            .visibility = if (eventsList.isEmpty() && page == 0) View.VISIBLE else View.GONE

        // Signals the host that loading finished, for example to stop its refresh indicator.
        refreshCallback?.onRefresh()

        // Turns off the loading footer that pagingListener turned on before requesting this page.
        pagingAdapter?.setHasMore(false)

        // The second argument is true only for page 0.
        adapter?.submitEvents(eventsList, page == 0)
        // On page 0 the count is the new list size, for example 10 events gives 10. For later
        // pages it is the adapter's total after the new events were added.
        val itemCount = if(page == 0) eventsList.size else adapter?.itemCount ?: 0
        pagingAdapter?.setOffsetPagination(itemCount, offsetPagination)
    }

    override fun onRequest(request: RequestInfo) {
        interactor?.submitRequest(request)
    }

    // ******* //
    // Override
    // ******* //

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        placeId = arguments.getInt("placeId", 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns null when there is no container, so the fragment then has no view.
        return container?.inflate(R.layout.fragment_place_details_events)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This setup runs here rather than in onCreate because the synthetic view references below
        // need the view that onCreateView inflated.
        loadingDialog = ProcessProgressDialog(activity)

        subscribeEvents()

        sheetDialog = QrCodeDialog()
        actionDialog = ActionBottomSheetDialog()
        actionDialog?.setActionCallback(dialogListener)
        infoDialog = WalletAddedDialog()

        // Built with this fragment as its report callback, so results forwarded from
        // onActivityResult end in onReportSubmitted.
        resultInteractor = ReportResultHandler(this)
        interactor = ActionInteractor(NotificationSettingsRepository(activity))
        // Likes, dislikes and their failures come back to the LikesCallback methods above.
        interactor?.setLikesCallback(this)

        presenter = EventsPresenter(PlaceRepository(activity), this)

        val padding = resources.getDimensionPixelOffset(R.dimen.feed_item_padding)

        // This fragment is passed in as the RequestListener, so row requests go to onRequest and
        // then to the interactor.
        adapter = TimelineAdapter(activity, feedListener, this)
        adapter?.let { timelineAdapter ->
            pagingAdapter = LoadMoreAdapter(timelineAdapter,
                activity.dimen(R.dimen.paging_progress_padding),
                activity.dimen(R.dimen.paging_progress_padding)).apply {
                    setOffsetPaginationListener(pagingListener)
            }

            place_details_events_rv.apply {
                adapter = pagingAdapter
                layoutManager = LinearLayoutManager(activity)
                setHasFixedSize(true)
                addItemDecoration(GroupSpacingDecoration(padding, includeEdge = true))
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false }
        }

        // Loads the first page; its result decides whether the empty placeholder is shown.
        presenter?.showPage(placeId, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result. ReportResultHandler picks out the report request started from
        // dialogListener.
        resultInteractor?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // *****************
    // Navigation events
    // *****************
    override fun navigateTo(onRefreshDataFinishedCallback: DetailsView) {
        refreshCallback = onRefreshDataFinishedCallback
    }

    override fun dismiss() {
        // Reloads the whole list from page 0.
        presenter?.showPage(placeId, 0)
    }

    // **************************************************************************************************************
    // Bind listeners
    // **************************************************************************************************************

    private val commentListener = object : CommentListener {
        override fun onEvent(data: ResourceChange) {
            // Comment changes for other resource types are ignored.
            if(data.resourceType == ResourceType.EVENT) {
                adapter?.updateCommentCount(data.itemId, data.changeType)
            }
        }
    }

    private fun subscribeEvents() {
        eventBus()
            .register(ticketListener, feedItemListener, commentListener)
    }

    private fun unsubscribeEvents() {
        eventBus()
            .unregister(ticketListener, feedItemListener, commentListener)
    }

    private val ticketListener = object : TicketEventListener {
        override fun onEvent(data: TicketSummary) {
            val event = data.event
            // Only the ticket button of the event inside the summary is updated.
            adapter?.updateTicketButtonStatus(event.itemId, event.ticketButtonStatus)
        }
    }

    private val feedItemListener = object : FeedEventObserver {
        override fun onEvent(data: FeedEvent) {
            adapter?.updateEvent(data)
        }
    }

    private fun updateLikeState(itemId: Int, isDisliked: Boolean) {
        // Returns quietly when the adapter does not exist yet or holds no FeedEvent with this id.
        val adapter = adapter ?: return

        val feedEvent: FeedEvent = adapter.getItems()
            .filterIsInstance<FeedEvent>().firstOrNull { it.itemId == itemId } ?: return
        // Changes the list's own item in place and then posts that same object on the bus.
        feedEvent.dislikedFlag = isDisliked
        // Emit to others
        eventBus().post(feedEvent)
    }

    private fun navigateTo(errorObject: ErrorObject) {
        // Closes the host's refresh state before the error is shown.
        refreshCallback?.onClose()
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                // An IO error on an empty list asks the host to retry rather than showing a toast,
                // unless the placeholder is already visible.
                if (adapter?.itemCount == 0) {
                    val placeholder = place_details_events_placeholder
                    if (placeholder.visibility == View.GONE) {
                        refreshCallback?.onRetry()
                        return
                    }
                }
                showToast(R.string.text_no_internet)
            }
            // Other error types show the message carried by the error object.
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> showToast(R.string.text_internal_error)
            else -> showToast(errorObject.message)
        }
    }

    private val dialogListener = object : ActionBottomSheetDialog.ActionDialogCallback {
        override fun onReport(id: Int, type: String) {
            // The result comes back through onActivityResult and ReportResultHandler.
            startActivityForResult<ReportActivity>(ReportActivity.REQUEST_CODE, "id" to id, "type" to type) }

        override fun onShare(url: String) {
            // Shares the URL with an empty subject.
            activity.share(url, "")
        }
    }

    private val feedListener = object : FeedAdapterCallback {
        override fun onItemClick(id: Int) { startActivity<TicketsCategoriesActivity>("id" to id) }
        override fun onResourceClick(id: Int, resourceType: ResourceType) {
            startActivity<CommentsActivity>("id" to id, "ordinal" to resourceType.ordinal) }
        override fun onItemAction(id: Int, type: String, shareUrl: String) {
            // A DialogFragment that is already added cannot be shown again, so repeated taps are
            // ignored while it is open.
            if (actionDialog?.isAdded == true) return
            actionDialog?.setContent(id, type, shareUrl)
            // Assumes the host activity is an AppCompatActivity.
            actionDialog?.show((activity as AppCompatActivity).supportFragmentManager, actionDialog?.tag)
        }
        override fun onItemLongClick(id: Int) { startActivity<EventDetailsActivity>("id" to id) }
        override fun onItemMenuClick(id: Int) {
            // Opening the place already on screen is skipped.
            if(placeId == id) return
            startActivity<PlaceDetailsActivity>("placeId" to id)
        }
    }

    private val pagingListener = object : IndexCallback {
        override fun onIndexSelected(index: Int) {
            // Shows the loading footer until onEventsLoaded or onError turns it off again.
            pagingAdapter?.setHasMore(true)
            presenter?.showPage(placeId, index) } }

    fun hideLoading() {
        loadingDialog?.hide()
    }

    companion object Factory {
        /**
         * Stores the "placeId" and "title" arguments that onCreate and getTitle read back.
         */
        fun newInstance(placeId: Int, title: String): EventsFragment {
            val fragment = EventsFragment()
            val args = Bundle()
            args.putInt("placeId", placeId)
            args.putString("title", title)
            fragment.arguments = args
            return fragment
        }
    }
}
