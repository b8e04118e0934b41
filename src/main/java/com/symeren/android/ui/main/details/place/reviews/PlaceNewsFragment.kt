/*
 * The fragment shows a place's news as a paged list inside the place details host. onCreate reads
 * the place id, and onActivityCreated then wires the action sheet, presenter, action interactor,
 * report handler, feed adapter and load-more wrapper before it asks for offset 0. The presenter
 * answers through onReviewsLoaded or onError, which update the placeholder, the paginator and the
 * host's DetailsView. Bus listeners registered in onActivityCreated and removed in onDestroy keep
 * content clicks and comment counts in step with other screens. Like results from the interactor
 * and report results from the report handler change single items in the adapter.
 */
package com.symeren.android.ui.main.details.place.reviews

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
import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.data.PlaceRepository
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
import com.symeren.android.ui.main.details.news.NewsDetailsActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsHost
import com.symeren.android.ui.main.details.place.feed.PlaceFeedAdapter
import com.symeren.android.ui.main.feed.adapter.FeedAdapterActionListener
import com.symeren.android.ui.main.full_screen_video.VideoActivity
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.ui.report.ReportActivity
import com.symeren.android.util.eventBus
import com.symeren.android.util.inflate
import com.symeren.android.util.showToast
import kotlinx.android.synthetic.main.fragment_place_details_news.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Shows the news feed of a place inside the place details screen.
 *
 * @see PlaceDetailsActivity
 * @see PlaceNewsPresenter
 * @see PlaceDetailsHost
 */
class PlaceNewsFragment : Fragment(), ReportResultHandler.ReportCallback,
        ActionInteractor.LikesCallback, ActionInteractor.RequestListener, PlaceDetailsHost,
        ReviewsContract.ReviewsCallback {

    companion object {

        /**
         * Bundle keys: newInstance writes them, and onCreate and getTitle read them back.
         */
        private const val ARGUMENT_PLACE_ID = "placeId"
        private const val ARGUMENT_TITLE = "title"

        /**
         * The id and title go into arguments rather than fields, so they come back when the
         * platform recreates the fragment from its Bundle.
         */
        fun newInstance(placeId: Int, title: String) = PlaceNewsFragment().apply {
            arguments = Bundle().apply {
                putInt(ARGUMENT_PLACE_ID, placeId)
                putString(ARGUMENT_TITLE, title)
            }
        }
    }

    /**
     * Callback for the action sheet. Share hands the URL to Anko's share. Report opens
     * ReportActivity for a result, which comes back through onActivityResult to the report
     * handler.
     */
    private val reportListener = object : ActionBottomSheetDialog.ActionDialogCallback {

        override fun onShare(url: String) {
            activity.share(url)
        }

        override fun onReport(itemId: Int, type: String) {
            startActivityForResult<ReportActivity>(ReportActivity.REQUEST_CODE, "id" to itemId,
                    "type" to type)
        }
    }

    /**
     * The host sets this through navigateTo. Until then it is null, so the refresh, close and
     * retry calls are skipped.
     */
    private var refreshCallback: DetailsView? = null

    private var presenter: ReviewsContract.ReviewsListener? = null
    private var dataInteractor: ActionInteractor? = null
    private var activityResultInteractor: ReportResultHandler? = null

    private var dialog: ActionBottomSheetDialog? = null

    private var adapter: PlaceFeedAdapter? = null
    private var paginator: LoadMoreAdapter? = null
    /**
     * Stays 0 until onCreate reads the argument, and is also 0 when the argument is absent.
     */
    private var placeId: Int = 0

    /**
     * Any FeedNews posted on the bus is forwarded to the adapter. updateItemLiked posts one.
     */
    private val newsListener = object : EventListeners.FeedNewsListener {
        override fun onEvent(data: FeedNews) {
            adapter?.onContentClick(data)
        }
    }

    private val commentListener = object : EventListeners.CommentListener {
        override fun onEvent(data: ResourceChange) {
            // Comment changes for other resource types are ignored, so only counts on news items
            // move.
            if (data.resourceType != ResourceType.NEWS) return
            adapter?.updateCommentCount(data.itemId, data.changeType)
        }
    }

    /**
     * The load-more wrapper calls this with the next offset. The spinner turns on before the
     * request and turns off again in onReviewsLoaded or onError.
     */
    private val pagingListener = object : IndexCallback {
        override fun onIndexSelected(index: Int) {
            paginator?.setHasMore(true)
            presenter?.showPage(placeId, index)
        }
    }

    private val feedListener = object : FeedAdapterActionListener {
        override fun onItemClick(itemId: Int) {
            startActivity<NewsDetailsActivity>("id" to itemId)
        }

        override fun onResourceClick(resourceId: Int, resourceType: ResourceType) {
            startActivity<CommentsActivity>("id" to resourceId, "ordinal" to resourceType.ordinal)
        }

        override fun onItemAction(actionTarget: Int, feedType: String, shareUrl: String) {
            // Skips the call while the sheet is still attached, because showing the same fragment
            // instance twice throws.
            if (dialog?.isAdded == true) return
            dialog?.setContent(actionTarget, feedType, shareUrl)
            dialog?.show((activity as AppCompatActivity).supportFragmentManager, dialog?.tag)
        }

        override fun onContentClick(news: FeedNews) {
            // Builds the player item, with the file and logo paths prefixed by the media host. A
            // missing author gives an empty name, and a missing author or logo gives an empty logo
            // string.
            val video = MediaItem(news.itemId,
                    "https://media.example/" + news.fileUrl,
                    news.author?.name ?: "",
                    news.name,
                    news.author?.logoUrl?.let { "https://media.example/$it" } ?: "",
                    news.likeCountValue,
                    news.isDisliked,
                    news.isLiked,
                    news.viewCountRaw,
                    ResourceType.NEWS)
            startActivity<VideoActivity>("entity" to video)
        }

        // The adapter reports a place id here, and that id opens the place's own details screen.
        override fun onItemLongClick(placeId: Int) {
            startActivity<PlaceDetailsActivity>("placeId" to placeId)
        }
    }

    private fun subscribeEvents() {
        eventBus().register(newsListener, commentListener)
    }

    private fun unsubscribeEvents() {
        eventBus().unregister(newsListener, commentListener)
    }

    override fun onLikeFailed(itemId: Int, errorObject: ErrorObject, isLiked: Boolean, resourceType: ResourceType) {
        // Both branches pass isLiked as the third argument, so the call is the same as
        // updateLikeState(itemId, isLiked, isLiked).
        if (isLiked) adapter?.updateLikeState(itemId, isLiked, true) else adapter?.updateLikeState(itemId, isLiked, false)
    }

    override fun onDislikeFailed(itemId: Int, errorObject: ErrorObject, isLiked: Boolean, resourceType: ResourceType) {
        // The third argument is the opposite of isLiked: isLiked = true gives (itemId, true,
        // false), and false gives (itemId, false, true).
        if (isLiked) adapter?.updateLikeState(itemId, isLiked, false) else adapter?.updateLikeState(itemId, isLiked, true)
    }

    /**
     * The host hands in its DetailsView here. Loads that finish before this call do not notify the
     * host.
     */
    override fun navigateTo(onRefreshDataFinishedCallback: DetailsView) {
        this.refreshCallback = onRefreshDataFinishedCallback
    }

    /**
     * arguments is filled only when the fragment is built through newInstance.
     */
    override fun getTitle(): String = arguments.getString(ARGUMENT_TITLE)

    /**
     * Requests raised through the adapter go straight to the action interactor.
     */
    override fun onRequest(request: RequestInfo) {
        dataInteractor?.submitRequest(request)
    }

    /**
     * Reloads from offset 0, the same call as the first load.
     */
    override fun dismiss() {
        presenter?.showPage(placeId, 0)
    }

    override fun onLiked(targetId: Int, actionType: ResourceType) {
        updateItemLiked(targetId, true)
    }

    override fun onDisliked(itemId: Int, resourceType: ResourceType) {
        updateItemLiked(itemId, false)
    }

    /**
     * Takes the first FeedNews in the adapter whose id matches, sets its liked state on that
     * object, and posts the same object on the bus, where newsListener receives it. If nothing
     * matches, nothing happens.
     */
    private fun updateItemLiked(targetId: Int, liked: Boolean) {
        adapter?.getItems()?.filterIsInstance<FeedNews>()?.firstOrNull { it.itemId == targetId }
                ?.apply {

                    setLiked(liked)

                    this@PlaceNewsFragment.eventBus()
                            .post(this)
                }
    }

    /**
     * Forwarded so the report handler, which holds this fragment as its callback, can turn a
     * report result into onReportSubmitted.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        activityResultInteractor?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onReportSubmitted(itemId: Int, resourceType: String) {
        adapter?.removeNews(itemId)
    }

    override fun onReviewsLoaded(listOfNews: List<FeedItem>, offsetPagination: OffsetPagination, offset: Int) {
        // The placeholder is shown only when the first page arrives empty.
        place_details_news_placeholder
                .visibility = if (listOfNews.isEmpty() && offset == 0) View.VISIBLE else View.GONE

        // Tells the host that loading finished, whatever the page holds.
        refreshCallback?.onRefresh()

        // Hides the load-more spinner before the new items are placed.
        paginator?.setHasMore(false)
        // The second argument is true only for the first page.
        adapter?.setItems(listOfNews, offset == 0)
        // For the first page the count is the page size. For later pages it is read from the
        // adapter after setItems, and it is 0 if the adapter is null.
        val totalItemCount = if (offset == 0) listOfNews.size else adapter?.itemCount ?: 0
        paginator?.setOffsetPagination(totalItemCount, offsetPagination)
    }

    /**
     * On failure the paginator still turns its spinner off and takes the current item count, so
     * the next load-more starts from what is shown.
     */
    override fun onError(errorObject: ErrorObject, offsetPagination: OffsetPagination) {
        paginator?.setHasMore(false)
        paginator?.setOffsetPagination(adapter?.itemCount
                ?: 0, offsetPagination)

        // Closes the host's refresh state before any message is chosen.
        refreshCallback?.onClose()

        val message = when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                // Nothing is shown yet, so let the host offer a retry instead of a toast
                if (adapter?.itemCount == 0
                        && place_details_news_placeholder.visibility == View.GONE) {

                    // With an empty list and a hidden placeholder, nothing is on screen. The
                    // method leaves here, so no toast is shown.
                    refreshCallback?.onRetry()

                    return
                }
                R.string.text_no_internet
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> {
                R.string.text_internal_error
            }
            else -> {
                showToast(errorObject.message)
                return
            }
        }

        showToast(message)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // One sheet is created here and reused for every item action.
        dialog = ActionBottomSheetDialog()
        dialog?.setActionCallback(reportListener)

        // The presenter takes this fragment as its view. Subscribing right after means bus events
        // reach the adapter once it exists.
        presenter = PlaceNewsPresenter(PlaceRepository(activity), this)
        subscribeEvents()

        dataInteractor = ActionInteractor(NotificationSettingsRepository(activity))
        dataInteractor?.setLikesCallback(this)

        activityResultInteractor = ReportResultHandler(this)

        // The fragment itself is passed as a listener, and its onRequest forwards to the
        // interactor.
        adapter = PlaceFeedAdapter(activity, feedListener, this)

        adapter?.let { feedAdapter ->
            paginator = LoadMoreAdapter(feedAdapter, activity.dimen(R.dimen.paging_progress_padding),
                    activity.dimen(R.dimen.paging_progress_padding))
            // The wrapper reports paging through pagingListener, which asks the presenter for the
            // offset it is given.
            paginator?.setOffsetPaginationListener(pagingListener)

            place_details_news_rv
                    .apply {

                        // The RecyclerView gets the wrapper, not the feed adapter, so the wrapper
                        // can add its progress row.
                        adapter = paginator

                        layoutManager = LinearLayoutManager(activity)

                        setHasFixedSize(true)

                        addItemDecoration(GroupSpacingDecoration(
                                resources.getDimensionPixelOffset(R.dimen.feed_item_padding),
                                includeEdge = true))

                        (itemAnimator as SimpleItemAnimator)
                                .supportsChangeAnimations = false
                    }
        }

        // First load at offset 0. placeId was already set in onCreate, which runs before this
        // callback.
        presenter?.showPage(placeId, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns null when there is no container, so in that case no view is created.
        return container?.inflate(R.layout.fragment_place_details_news)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the presenter's requests first stops late results from reaching views of a
        // destroyed fragment. The bus listeners are removed after that.
        presenter?.dispose()
        unsubscribeEvents()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateView and onActivityCreated, so the first showPage already sees the
        // real id.
        placeId = arguments.getInt(ARGUMENT_PLACE_ID, 0)
    }
}
