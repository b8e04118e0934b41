/*
 * Shows a paged list of news for one event inside an event details screen and keeps it in sync
 * with likes, comments and reports. onCreate reads the event id, and onActivityCreated wires the
 * share dialog, event bus listeners, presenter, interactors and the adapter wrapped in a
 * LoadMoreAdapter, then requests offset 0. The presenter answers through onGuestsLoaded or
 * onError, which update the adapter, the empty placeholder, the paging controller and the hosting
 * DetailsView. Bus events and report results change single rows, and onDestroyView and onDestroy
 * dispose pending loads.
 */
package com.symeren.android.ui.main.details.event.news

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.data.EventRepository
import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.observer.EventListeners
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.interactor.ReportResultHandler
import com.symeren.android.model.MediaItem
import com.symeren.android.model.comment.ResourceChange
import com.symeren.android.model.feed.FeedItem
import com.symeren.android.model.feed.FeedNews
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.request.RequestInfo
import com.symeren.android.ui.IndexCallback
import com.symeren.android.ui.decoration.GroupSpacingDecoration
import com.symeren.android.ui.dialogs.ActionBottomSheetDialog
import com.symeren.android.ui.main.comments.CommentsActivity
import com.symeren.android.ui.main.details.DetailsView
import com.symeren.android.ui.main.details.event.EventDetailsMvp
import com.symeren.android.ui.main.details.event.news2.EventNewsAdapter
import com.symeren.android.ui.main.details.news.NewsDetailsActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.feed.adapter.FeedAdapterActionListener
import com.symeren.android.ui.main.full_screen_video.VideoActivity
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.ui.report.ReportActivity
import com.symeren.android.util.eventBus
import com.symeren.android.util.inflate
import com.symeren.android.util.showToast
import kotlinx.android.synthetic.main.fragment_event_details_news.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class EventNewsFragment : Fragment(), ReportResultHandler.ReportCallback,
        ActionInteractor.LikesCallback, ActionInteractor.RequestListener, EventGuestsContract.EventGuestsCallback,
        EventDetailsMvp {

    /**
     * Supplied by the host through setView. It is told when a load finishes (onRefresh), fails
     * (onClose) or should offer a retry (onRetry), and while it is null those calls are skipped.
     */
    private var detailsView: DetailsView? = null
    private var presenter: EventGuestsContract.EventGuestsPresenter? = null
    private var newsInteractor: ActionInteractor? = null
    private var resultInteractor: ReportResultHandler? = null

    private var shareDialog: ActionBottomSheetDialog? = null
    private var adapter: EventNewsAdapter? = null
    private var pagingController: LoadMoreAdapter? = null
    /**
     * Filled in onCreate from the "eventId" argument, so it is set before any load; it is 0 when
     * the argument is missing.
     */
    private var eventId: Int = 0

    /**
     * Hands every FeedNews posted on the event bus to the adapter, including the ones
     * updateNewsState posts after a like or dislike.
     */
    private val newsListener = object : EventListeners.FeedNewsListener {
        override fun onEvent(data: FeedNews) {
            adapter?.updateNews(data)
        }
    }

    private val commentListener = object : EventListeners.CommentListener {
        override fun onEvent(data: ResourceChange) {
            // Comment changes on other resource types are ignored, so only news rows get their
            // counts changed.
            if (data.resourceType != ResourceType.NEWS) return
            adapter?.updateCommentCount(data.itemId, data.changeType)
        }
    }

    /**
     * Called by the paging controller with the offset of the next page; has-more is set true while
     * the load runs and set back to false by both onGuestsLoaded and onError.
     */
    private val loadMoreListener = object : IndexCallback {
        override fun onIndexSelected(index: Int) {
            pagingController?.setHasMore(true)
            presenter?.loadGuests(eventId, index)
        }
    }

    private val feedActionListener = object : FeedAdapterActionListener {
        override fun onItemClick(id: Int) {
            startActivity<NewsDetailsActivity>(
                    "id" to id
            )
        }

        override fun onResourceClick(id: Int, resourceType: ResourceType) {
            startActivity<CommentsActivity>(
                    "id" to id,
                    "ordinal" to resourceType.ordinal
            )
        }

        override fun onItemAction(id: Int, feedType: String, shareUrl: String) {
            // Repeated taps while the dialog is already added are ignored, because showing an
            // added dialog fragment again fails.
            if (shareDialog?.isAdded == true) return
            shareDialog?.setContent(id, feedType, shareUrl)
            // The cast requires the host activity to be an AppCompatActivity, otherwise it throws.
            shareDialog?.show((activity as AppCompatActivity).supportFragmentManager, shareDialog?.tag)
        }

        override fun onContentClick(news: FeedNews) {
            // File and author logo paths are prefixed with the media host; a news item without an
            // author gets an empty name and an empty logo.
            val item = MediaItem(news.itemId,
                    "https://media.example/" + news.fileUrl,
                    news.author?.name ?: "",
                    news.name,
                    news.author?.logoUrl?.let { "https://media.example/$it" } ?: "",
                    news.likeCountValue, news.isDisliked, news.isLiked, news.viewCountRaw, ResourceType.NEWS)
            startActivity<VideoActivity>(
                    "entity" to item
            )
        }

        override fun onItemLongClick(id: Int) {
            startActivity<PlaceDetailsActivity>(
                    "placeId" to id
            )
        }
    }

    private val shareDialogListener = object : ActionBottomSheetDialog.ActionDialogCallback {
        override fun onReport(id: Int, type: String) {
            // The result comes back through onActivityResult, which hands it to resultInteractor.
            startActivityForResult<ReportActivity>(ReportActivity.REQUEST_CODE, "id" to id, "type" to type)
        }

        override fun onShare(url: String) {
            activity.share(url, "")
        }
    }

    /**
     * Reads the "title" argument set by newInstance, so the fragment must be created there.
     */
    override fun getTitle(): String = arguments.getString("title")

    override fun setView(onRefreshDataFinishedCallback: DetailsView) {
        this.detailsView = onRefreshDataFinishedCallback
    }

    override fun onRequest(request: RequestInfo) {
        newsInteractor?.submitRequest(request)
    }

    /**
     * onLiked sets the flag true and onDisliked sets it false, each through updateNewsState.
     */
    override fun onLiked(id: Int, resourceType: ResourceType) {
        updateNewsState(id, true)
    }

    override fun onDisliked(id: Int, resourceType: ResourceType) {
        updateNewsState(id, false)
    }

    /**
     * The third argument is the same as liked, so liked=true gives (id, true, true).
     */
    override fun onLikeFailed(id: Int, errorObject: ErrorObject, liked: Boolean, resourceType: ResourceType) {
        if (liked) adapter?.updateFollowStatus(id, liked, true)
        else adapter?.updateFollowStatus(id, liked, false)
    }

    override fun onDislikeFailed(id: Int, errorObject: ErrorObject, liked: Boolean, resourceType: ResourceType) {
        // The third argument is always the opposite of liked here, unlike onLikeFailed.
        if (liked) adapter?.updateFollowStatus(id, liked, false)
        else adapter?.updateFollowStatus(id, liked, true)
    }

    override fun onReportSubmitted(id: Int, resourceType: String) {
        adapter?.removeItem(id)
    }

    /**
     * Stops paging and moves the paging position to the current row count, so a later page request
     * starts after the rows already shown.
     */
    override fun onError(errorObject: ErrorObject, offsetPagination: OffsetPagination) {
        pagingController?.apply {
            setHasMore(false)
            // The label makes this read the fragment's adapter field and not a member of the apply
            // receiver.
            setOffsetPagination(this@EventNewsFragment.adapter?.itemCount ?: 0, offsetPagination)
        }
        detailsView?.onClose()
        // IO error with 0 rows and the placeholder hidden asks the host for a retry with no toast;
        // IO error with rows gives "no internet"; EVERYTHING_ELSE gives "internal error"; any
        // other type shows the server message.
        val res = when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                // Nothing loaded yet and no placeholder shown: let the details screen offer a retry
                if (adapter?.itemCount == 0 && event_details_news_placeholder.visibility == View.GONE) {
                    detailsView?.onRetry()
                    return
                } else {
                    R.string.text_no_internet
                }
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> R.string.text_internal_error
            else -> {
                showToast(errorObject.message)
                return
            }
        }
        showToast(res)
    }

    /**
     * Example: a first page of 20 items sets the paging position to 20; for a later page the
     * position is the adapter's count after showItems, e.g. 40.
     */
    override fun onGuestsLoaded(listOfNews: List<FeedItem>, offsetPagination: OffsetPagination, offset: Int) {
        // Only an empty first page shows the placeholder.
        event_details_news_placeholder.visibility = if (listOfNews.isEmpty() && offset == 0) View.VISIBLE else View.GONE
        detailsView?.onRefresh()
        pagingController?.setHasMore(false)
        // Whether offset is 0 is passed as a flag, so the first page is handled apart from later
        // pages.
        adapter?.showItems(listOfNews, offset == 0)
        val currentPosition = if (offset == 0) listOfNews.size else adapter?.itemCount ?: 0
        pagingController?.setOffsetPagination(currentPosition, offsetPagination)
    }

    /**
     * Setup runs here because the synthetic views exist only once the view is inflated; listeners
     * are registered before the first load starts.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        shareDialog = ActionBottomSheetDialog()
        shareDialog?.setActionCallback(shareDialogListener)

        registerListeners()

        presenter = EventNewsPresenterImpl(
                EventRepository(activity),
                this
        )

        newsInteractor = ActionInteractor(
                NotificationSettingsRepository(activity)
        )
        newsInteractor?.setLikesCallback(this)
        resultInteractor = ReportResultHandler(this)

        val adapter = EventNewsAdapter(
                activity,
                feedActionListener, this
        )
        pagingController = LoadMoreAdapter(
                adapter,
                activity.dimen(R.dimen.paging_progress_padding),
                activity.dimen(R.dimen.paging_progress_padding)
        )
        pagingController?.setOffsetPaginationListener(loadMoreListener)
        // Resolved through the synthetic import from the layout inflated in onCreateView.
        var rv = event_details_news_rv
        rv.adapter = pagingController
        rv.layoutManager = LinearLayoutManager(activity)
        rv.setHasFixedSize(true)
        rv.addItemDecoration(GroupSpacingDecoration(rv.resources.getDimensionPixelOffset(R.dimen.feed_item_padding), includeEdge = true))
        (rv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // The result is delivered on the main-thread scheduler, so it is handled after this method
        // returns and the adapter field assigned below is already set.
        presenter?.loadGuests(eventId, 0)
        this.adapter = adapter
    }

    /**
     * Called through EventDetailsMvp by the host, and reloads the first page.
     */
    override fun onAttach() {
        presenter?.loadGuests(eventId, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        resultInteractor?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        eventId = arguments.getInt("eventId", 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return container?.inflate(R.layout.fragment_event_details_news)
    }

    /**
     * Disposes any load still running and unregisters the bus listeners added in
     * onActivityCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.dispose()
        unregisterListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Running loads are disposed with the view; onActivityCreated starts a new load when the view returns.
        presenter?.dispose()
    }

    /**
     * Looks for the first FeedNews in the adapter with this itemId, updates its flag and posts it
     * on the bus for FeedNewsListener subscribers such as newsListener; without a match nothing
     * happens.
     */
    private fun updateNewsState(id: Int, disliked: Boolean) {
        adapter?.items?.filterIsInstance<FeedNews>()?.firstOrNull { it.itemId == id }?.let {
            it.dislikedFlag = disliked
            eventBus().post(it)
        }
    }

    private fun registerListeners() {
        eventBus().register(newsListener, commentListener)
    }

    private fun unregisterListeners() {
        eventBus().unregister(newsListener, commentListener)
    }

    companion object {

        /**
         * Arguments set here are required: getTitle reads "title" from them, and eventId falls
         * back to 0 without them.
         */
        fun newInstance(eventId: Int, title: String): EventNewsFragment {
            val fragment = EventNewsFragment()
            val args = Bundle()
            args.putInt("eventId", eventId)
            args.putString("title", title)
            fragment.arguments = args
            return fragment
        }
    }
}
