/*
 * Shows a paged feed of mixed items (offers, news, events, albums, photos) in a RecyclerView and
 * routes each tap from the adapter to a detail screen, a dialog or the presenter.
 * onActivityCreated builds the dialogs, interactor, presenter and adapters, registers event bus
 * listeners, wires the refresh and retry controls, and then requests the first page. The presenter
 * answers through the FeedView methods: showFeed, showPagedError, showError, showNotifications and
 * the login-state methods. LoadMoreAdapter wraps FeedAdapter and asks for further pages through
 * idCallback with a cursor id, so showFeed tells a first page (null id) from an appended one. Bus
 * listeners patch rows already in the adapter, and updateLikeState posts changed items back to the
 * bus.
 */
package com.symeren.android.ui.main.feed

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
import com.symeren.android.data.UserSessionRepository
import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.data.MainRepository
import com.symeren.android.data.PurchaseRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.observer.EventListeners.AlbumEventListener
import com.symeren.android.observer.EventListeners.CommentListener
import com.symeren.android.observer.EventListeners.FeedEventObserver
import com.symeren.android.observer.EventListeners.FeedNewsListener
import com.symeren.android.observer.EventListeners.LoadResultListener
import com.symeren.android.observer.EventListeners.PhotoListener
import com.symeren.android.observer.EventListeners.TicketEventListener
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.interactor.ReportResultHandler
import com.symeren.android.model.feed.FeedEntry
import com.symeren.android.model.comment.ResourceChange
import com.symeren.android.model.feed.FeedResource as FeedAlbum
import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.model.feed.FeedItem
import com.symeren.android.model.feed.FeedNews
import com.symeren.android.model.MediaItem
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.pagination.CursorPagination
import com.symeren.android.model.request.RequestInfo
import com.symeren.android.model.wallet.ticket.TicketSummary
import com.symeren.android.ui.IdCallback
import com.symeren.android.ui.dialogs.ActionBottomSheetDialog
import com.symeren.android.ui.dialogs.QrCodeDialog
import com.symeren.android.ui.dialogs.WalletAddedDialog
import com.symeren.android.ui.main.TabItem
import com.symeren.android.ui.main.TabScrollListener
import com.symeren.android.ui.main.TabVisibilityListener
import com.symeren.android.ui.main.comments.CommentsActivity
import com.symeren.android.ui.main.feed.adapter.FeedAdapter
import com.symeren.android.ui.main.feed.adapter.FeedAdapterActionListener
import com.symeren.android.ui.main.feed.adapter.FeedAdapterCallback
import com.symeren.android.ui.main.feed.adapter.FeedAdapterFullCallback
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.ui.report.ReportActivity
import com.symeren.android.ui.widget.PhotosLayout
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.util.eventBus
import com.symeren.android.util.inflate
import com.symeren.android.util.scrollToTop
import com.symeren.android.util.showToast
import com.symeren.android.interactor.ReportResultHandler.ReportCallback
import com.symeren.android.interactor.ActionInteractor.LikesCallback
import com.symeren.android.interactor.ActionInteractor.RequestListener
import com.symeren.android.ui.main.feed.FeedContract.FeedPresenter
import com.symeren.android.ui.main.feed.FeedContract.FeedView
import com.symeren.android.ui.decoration.GroupSpacingDecoration
import com.symeren.android.ui.dialogs.ActionBottomSheetDialog.ActionDialogCallback
import com.symeren.android.ui.main.feed.adapter.FeedAdapterListener
import com.symeren.android.ui.main.full_screen_photo.PhotoFullScreenActivity as FullScreen
import com.symeren.android.ui.main.full_screen_video.VideoActivity as Video
import com.symeren.android.ui.main.details.offer.OfferDetailsActivity as OfferDetails
import com.symeren.android.ui.main.details.news.NewsDetailsActivity as NewsDetails
import com.symeren.android.ui.main.details.event.EventDetailsActivity as EventDetails
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity as PlaceDetails
import com.symeren.android.ui.main.comments.CommentsActivity as Comments
import com.symeren.android.ui.main.photos.PhotosActivity as Photos
import com.symeren.android.ui.main.tickets.TicketsCategoriesActivity as Tickets
import com.symeren.android.ui.personalization.tags.PersonalizationTagsActivity as Tags
import com.symeren.android.ui.report.ReportActivity as Report
import kotlinx.android.synthetic.main.fragment_feed.*
import com.symeren.android.app.log.Logger
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Acts as the FeedView for its presenter, the ReportCallback for ReportResultHandler and the
 * LikesCallback for ActionInteractor. As a TabItem it reads its tab title and icon from its
 * arguments.
 */
class FeedFragment : Fragment(), ReportCallback, LikesCallback, RequestListener, TabItem,
        FeedView {

    companion object {
        /**
         * Title and icon go into the arguments bundle, so getTitle and getIconRes can read them
         * back after the framework recreates the fragment.
         */
        fun newInstance(title: String, drawable: Int) = FeedFragment().apply {
            arguments = Bundle().apply {
                putString("title", title)
                putInt("drawable", drawable)
            }
        }
    }

    /**
     * All of these stay null until onActivityCreated. Every use goes through ?., so callbacks that
     * arrive earlier do nothing.
     */
    private var feedPresenter: FeedPresenter? = null
    private var feedAdapter: FeedAdapter? = null
    private var loadMoreAdapter: LoadMoreAdapter? = null
    private var loadingDialog: ProcessProgressDialog? = null
    private var qrDialog: QrCodeDialog? = null
    private var walletAddedDialog: WalletAddedDialog? = null
    private var tabVisibilityListener: TabVisibilityListener? = null
    private var tabScrollListener: TabScrollListener? = null
    private var actionInteractor: ActionInteractor? = null
    private var actionDialog: ActionBottomSheetDialog? = null
    private var reportResultHandler: ReportResultHandler? = null

    /**
     * The current filter tag, where null means the unfiltered feed. loadFeedFor sets it, and
     * paging, pull-to-refresh and retry reuse it. showFeed also uses it to pick which empty
     * placeholder to show.
     */
    private var feedTag: String? = null

    /**
     * Needs the arguments set by newInstance; without them arguments is null and this call throws.
     */
    override fun getTitle(): String = arguments.getString("title")

    override fun getIconRes(): Int = arguments.getInt("drawable")

    /**
     * Only changes the stored argument, so later getTitle calls return the new title. Nothing is
     * redrawn here.
     */
    fun updateTitle(title: String) {
        arguments.putString("title", title)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View? {
        // Safe casts: if the host activity doesn't implement one of these interfaces, that
        // listener stays null and the calls to it become no-ops.
        tabVisibilityListener = activity as? TabVisibilityListener
        tabScrollListener = activity as? TabScrollListener
        return container.inflate(R.layout.fragment_feed)
    }

    override fun onDestroyView() {
        // The presenter's requests are dropped with the view, so no late result reaches the
        // fragment's views. onActivityCreated creates a new presenter and reloads.
        feedPresenter?.dispose()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration done in onActivityCreated, so the bus no longer holds the
        // listener objects of this fragment.
        unregisterListeners()
    }

    /**
     * The notification badge is reloaded every time the fragment resumes, not only on first show.
     */
    override fun onResume() {
        super.onResume()
        refresh()
    }

    override fun onStop() {
        super.onStop()
        // Keeps the progress dialog from staying up while the fragment is not visible.
        hideLoading()
    }

    private val commentListener = object : CommentListener {
        override fun onEvent(data: ResourceChange) {
            // Photo changes use the photo-specific counter update. Every other resource type goes
            // to the generic update, which is keyed by both id and type.
            when (data.resourceType) {
                ResourceType.PHOTO -> feedAdapter?.updatePhotoCount(data.itemId, data.changeType)
                else    -> feedAdapter?.updateResourceCount(data.itemId, data.resourceType, data.changeType)
            }
        }
    }

    private val photoListener = object : PhotoListener {
        override fun onEvent(data: OfferSummary) {
            feedAdapter?.updatePhoto(data)
        }
    }

    private val feedNewsListener = object : FeedNewsListener {
        override fun onEvent(data: FeedNews) {
            feedAdapter?.updateFeedItem(data)
        }
    }

    private val albumListener = object : AlbumEventListener {
        override fun onEvent(data: FeedAlbum) {
            feedAdapter?.updateFeedItem(data)
        }
    }

    private val feedEventListener = object : FeedEventObserver {
        override fun onEvent(data: FeedEvent) {
            feedAdapter?.updateFeedItem(data)
        }
    }

    private val loadResultListener = object : LoadResultListener {
        override fun onEvent(data: Offer) {
            feedAdapter?.updateFeedItem(data)
        }
    }

    private val ticketEventListener = object : TicketEventListener {
        override fun onEvent(data: TicketSummary) {
            // apply makes id and ticketButtonStatus refer to the event carried in the ticket
            // summary.
            data.event.apply {
                feedAdapter?.updateTicketStatus(id, ticketButtonStatus)
            }
        }
    }

    private val actionDialogCallback = object : ActionDialogCallback {

        override fun onShare(url: String) {
            activity.share(url, "")
        }

        override fun onReport(id: Int, type: String) {
            // The result comes back through onActivityResult to reportResultHandler, which was
            // built with this fragment as its ReportCallback; onReportSubmitted then removes the
            // reported row.
            startActivityForResult<ReportActivity>(Report.REQUEST_CODE,
                    "id" to id,
                    "type" to type
            )
        }
    }

    /**
     * Each adapter callback object serves a different family of rows, so the same method names
     * open different screens. For example, onItemClick opens Photos here, Tickets in
     * adapterCallback, PlaceDetails in fullCallback and NewsDetails in feedAdapterActionListener.
     */
    private val feedAdapterListener = object : FeedAdapterListener {

        override fun onItemClick(id: Int) {
            startActivity<Photos>("id" to id)
        }

        override fun onResourceClick(id: Int, resourceType: ResourceType) {
            // The resource type travels as its enum ordinal, so the receiving screen depends on
            // ResourceType keeping the same constant order.
            startActivity<Comments>("id" to id,
                                    "ordinal" to (resourceType.ordinal)
            )
        }

        override fun onItemAction(id: Int, type: String, shareUrl: String) {
            // The return inside the inline run leaves onItemAction itself. A tap while the dialog
            // is already added therefore does nothing, instead of showing the same DialogFragment
            // a second time.
            actionDialog?.run {
                if (isAdded) return
            }

            actionDialog?.run {
                setContent(id, type, shareUrl)

                // The bottom sheet uses the support fragment manager, so the host must be an
                // AppCompatActivity or this cast throws.
                show((this@FeedFragment.activity as AppCompatActivity)
                        .supportFragmentManager, tag
                )
            }
        }

        override fun onItemLongClick(id: Int) {
            startActivity<PlaceDetails>("placeId" to id)
        }
    }

    private val adapterCallback = object : FeedAdapterCallback {

        override fun onItemClick(id: Int) {
            startActivity<Tickets>("id" to id)
        }

        override fun onResourceClick(id: Int, resourceType: ResourceType) {
            startActivity<Comments>("id" to id,
                                    "ordinal" to (resourceType.ordinal)
            )
        }

        override fun onItemAction(id: Int, type: String, shareUrl: String) {
            actionDialog?.run {
                if (isAdded) return
                setContent(id, type, shareUrl)
                show((this@FeedFragment.activity as AppCompatActivity)
                        .supportFragmentManager, tag
                )
            }
        }

        override fun onItemLongClick(id: Int) {
            startActivity<EventDetails>("id" to id)
        }

        override fun onItemMenuClick(id: Int) {
            startActivity<PlaceDetails>("placeId" to id)
        }
    }

    private val fullCallback = object : FeedAdapterFullCallback {

        override fun onLinkClick(title: String?, url: String?) {
            qrDialog?.run {
                setContent(title, url)
                // Unlike the action dialog, the QR dialog uses the platform fragment manager and
                // has no isAdded check before show.
                show(this@FeedFragment.fragmentManager, tag)
            }
        }

        override fun onItemClick(id: Int) {
            startActivity<PlaceDetails>("placeId" to id)
        }

        override fun onResourceClick(id: Int, resourceType: ResourceType) {
            startActivity<Comments>("id" to id,
                                    "ordinal" to (resourceType.ordinal)
            )
        }

        override fun onItemAction(id: Int, type: String, shareUrl: String) {
            actionDialog?.run {
                if (isAdded) return
                setContent(id, type, shareUrl)
                show((this@FeedFragment.activity as AppCompatActivity)
                        .supportFragmentManager, tag
                )
            }
        }

        override fun onItemLongClick(id: Int) {
            startActivity<OfferDetails>("id" to id)
        }

        override fun onItemMenuClick(id: Int) {
            // Asks the presenter to load by this id. The outcome arrives later through the
            // FeedView methods.
            feedPresenter?.loadPage(id)
        }
    }

    private val photosCallback = object : PhotosLayout.PhotosCallback {

        override fun onImageClick(albumId: Int, listOfPhotos: List<OfferSummary>, position: Int) {
            // The whole photo list and the tapped position are passed, so the full-screen viewer
            // opens on the photo that was tapped.
            startActivity<FullScreen>("position" to position,
                                      "list" to listOfPhotos,
                                      "albumId" to albumId
            )
        }

        override fun onMoreClick(id: Int?) {
            // A null album id is sent as 0.
            startActivity<Photos>("id" to (id ?: 0))
        }
    }

    private val feedAdapterActionListener = object : FeedAdapterActionListener {

        override fun onContentClick(news: FeedNews) {
            // The news item is wrapped in a MediaItem, which is the extra the video screen
            // receives.
            val entity = MediaItem(news)
            startActivity<Video>("entity" to entity)
        }

        override fun onItemLongClick(id: Int) {
            startActivity<PlaceDetails>("placeId" to id)
        }

        override fun onItemClick(id: Int) {
            startActivity<NewsDetails>("id" to id)
        }

        override fun onResourceClick(id: Int, resourceType: ResourceType) {
            startActivity<CommentsActivity>("id" to id,
                                            "ordinal" to (resourceType.ordinal)
            )
        }

        override fun onItemAction(id: Int, feedType: String, shareUrl: String) {
            actionDialog?.run {
                if (isAdded) return
                setContent(id, feedType, shareUrl)
                show((this@FeedFragment.activity as AppCompatActivity)
                        .supportFragmentManager, tag
                )
            }
        }
    }

    private val idCallback = object : IdCallback {

        override fun onIdSelected(id: Long?) {
            // Marks paging as in flight before the request. showFeed and showPagedError clear
            // the flag again. A non-null id makes showFeed append the page instead of replacing
            // the list.
            loadMoreAdapter?.loadRequested = true
            loadFeedFor(id, feedTag)
        }
    }

    override fun showLoading() {
        loadingDialog?.showCancelable(false)
    }

    override fun hideLoading() {
        loadingDialog?.hide()
    }

    /**
     * Cancelling only hides the loading dialog; no request is stopped here.
     */
    override fun onCancel2() = hideLoading()

    /**
     * Hands the badge counts to the tab host: friends notifications and invitations.
     */
    override fun showNotifications(items: Int, offset: Int) {
        // Only the sign of items reaches the host. For example, items = 3 and offset = 10 call
        // onScrollChanged(true, 10), and items = 0 gives (false, 10).
        tabScrollListener?.onScrollChanged(items > 0, offset)
    }

    override fun onReportSubmitted(itemId: Int, type: String) {
        // The row is matched by both id and type string, so items of other types that share the id
        // stay in the list.
        feedAdapter?.removeItemByType(itemId, type)
    }

    override fun onLiked(id: Int, type: ResourceType) {
        updateLikeState(id, true, type)
    }

    override fun onDisliked(id: Int, type: ResourceType) {
        updateLikeState(id, false, type)
    }

    /**
     * The third argument always equals isLiked here. In onDislikeFailed it is always the opposite,
     * e.g. isLiked = true gives (true, true) here and (true, false) there.
     */
    override fun onLikeFailed(id: Int, errorObject: ErrorObject, isLiked: Boolean, type: ResourceType) {
        if (isLiked) {
            feedAdapter?.updateLikeState(id, isLiked, true, type)
        } else {
            feedAdapter?.updateLikeState(id, isLiked, false, type)
        }
    }

    override fun onDislikeFailed(id: Int, errorObject: ErrorObject, isLiked: Boolean, type: ResourceType) {
        if (isLiked) {
            feedAdapter?.updateLikeState(id, isLiked, false, type)
        } else {
            feedAdapter?.updateLikeState(id, isLiked, true, type)
        }
    }

    /**
     * The item's confirmed like flag (setFollowed in the models) takes the new state, and the
     * changed item is posted so bus subscribers see it. Types not listed are only logged.
     */
    private fun updateLikeState(id: Int, liked: Boolean, type: ResourceType) {
        // If no row matches the id and type, findFeedItem gives null and nothing is changed or
        // posted.
        feedAdapter
                ?.findFeedItem(id, type)
                ?.let {
                    it.setFollowed(liked)
                    when (it) {
                        is FeedEvent -> eventBus().post(it)
                        is FeedAlbum -> eventBus().post(it)
                        is Offer     -> eventBus().post(it)
                        is FeedNews  -> eventBus().post(it)
                        else         -> {
                            Logger.log("Notifying something strange $it")
                        }
                    }
                }
    }

    override fun showError(errorObject: ErrorObject) {
        // Both empty-state views are hidden first, so an error never shows on top of the empty
        // placeholders.
        feed_ll_empty.visibility = View.GONE
        feed_tv_placeholder.visibility = View.GONE
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                // The first IO failure on an empty list shows the full no-internet view with its
                // retry button. If rows are already shown, they stay and only a toast appears. If
                // the adapter is null, null == 0 is false, so the toast branch runs.
                if (feedAdapter?.itemCount == 0) {
                    feed_ll_no_internet.visibility = View.VISIBLE
                } else {
                    feed_ll_no_internet.visibility = View.GONE
                    showToast(R.string.text_no_internet)
                }
            }
            // EVERYTHING_ELSE shows a fixed internal-error text. Any other type shows the message
            // carried by the error.
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> showToast(R.string.text_internal_error)
            else                                   -> showToast(errorObject.message)
        }
    }

    override fun showPagedError(errorObject: ErrorObject, cursorPagination: CursorPagination) {
        // Stops the spinner and clears the in-flight flag, so LoadMoreAdapter can ask again. The
        // cursor it gets is the one the presenter returned with the error.
        feed_refresh.isRefreshing = false
        loadMoreAdapter?.loadRequested = false
        loadMoreAdapter?.setCursorPagination(cursorPagination)
        showError(errorObject)
    }

    override fun showFeedItem(offer: Offer) {
        // The offer is first posted to the event bus for its subscribers, and only then is the
        // wallet dialog shown.
        eventBus().post(offer)
        walletAddedDialog?.run {
            // Any dialog still showing is dismissed first, so the same fragment is not shown
            // twice.
            dismissIfShown()
            show(this@FeedFragment.fragmentManager, tag)
        }
    }

    override fun onRequest(request: RequestInfo) {
        // FeedAdapter receives this fragment as its last argument. Requests raised there pass
        // straight to the interactor.
        actionInteractor?.submitRequest(request)
    }

    fun loadFeedFor(id: Long?, tag: String?) {
        this.feedTag = tag
        // The view may not exist yet, or may already be destroyed, when this public method runs,
        // so the synthetic view is reached with ?.; before onActivityCreated the tag is stored but
        // no request is made.
        feed_ll_no_internet?.visibility = View.GONE
        feedPresenter?.loadFeedFor(id, tag)
    }

    // Loads the feed only while the adapter holds no items yet.
    fun loadFeedIfEmpty(id: Long?, tag: String?) {
        // With no adapter yet, nothing loads and the tag is not stored either.
        feedAdapter?.let {
            if (it.itemCount != 0) return
            loadFeedFor(id, tag)
        }
    }

    override fun showFeed(id: Long?, feedList: ArrayList<FeedItem>, cursorPagination: CursorPagination) {
        // An empty unfiltered first page shows the explore layout. An empty tagged first page shows
        // the text placeholder instead.
        feed_ll_empty.visibility = if (feedList.isEmpty() && id == null && feedTag == null) View.VISIBLE else
            View.GONE
        feed_tv_placeholder.visibility = if (feedList.isEmpty() && id == null && feedTag != null) View.VISIBLE else
            View.GONE

        // A null id marks a first page: it stops the spinner, replaces the whole list, resets the
        // cursor and jumps to the top. A non-null id appends and leaves the scroll position and
        // spinner untouched.
        if (id == null) {
            feed_refresh.isRefreshing = false
            loadMoreAdapter?.loadRequested = false
            feedAdapter?.setFeedList(feedList)
            loadMoreAdapter?.setCursorPagination(cursorPagination)

            feed_rv.scrollToPosition(0)
        } else {
            // An empty appended page hides both placeholders, because its id is not null.
            loadMoreAdapter?.loadRequested = false
            loadMoreAdapter?.setCursorPagination(cursorPagination)
            feedAdapter?.appendFeedList(feedList)
        }
    }

    override fun showNotificationsError(errorObject: ErrorObject) {
        // Errors in the notification request are only logged and never shown to the user.
        Logger.log(errorObject.message)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded, whatever its request code; reportResultHandler decides what
        // to do with it.
        reportResultHandler?.onActivityResult(requestCode, resultCode, data)
    }

    override fun showLoggedInState() {
        tabVisibilityListener?.onVisible()
    }

    override fun showLoggedOutState() {
        // The logged-out state opens the tags screen instead of showing the feed.
        startActivity<Tags>()
    }

    fun scrollToTop() {
        feed_rv?.run {
            scrollToTop()
        } ?: Logger.log("Feed RV is null")
    }

    fun refresh() {
        // Called from onResume and from pull-to-refresh; it only asks the presenter for
        // loadNextPage.
        feedPresenter?.loadNextPage()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Order matters: the dialogs, interactor and presenter exist before the adapter that
        // triggers them, the adapter exists before LoadMoreAdapter wraps it, and the first load
        // runs last, once every view is wired.
        loadingDialog = ProcessProgressDialog(activity)
        registerListeners()
        qrDialog = QrCodeDialog()
        walletAddedDialog = WalletAddedDialog()
        actionDialog = ActionBottomSheetDialog().apply {
            setActionCallback(actionDialogCallback)
        }
        // Setting this fragment as LikesCallback is what routes like results to onLiked,
        // onDisliked, onLikeFailed and onDislikeFailed.
        actionInteractor = ActionInteractor(NotificationSettingsRepository(activity))
        actionInteractor?.setLikesCallback(this)
        // A new presenter is built each time this runs, which matches the one disposed in
        // onDestroyView. It gets this fragment as its view.
        feedPresenter = FeedPresenterImpl(MainRepository(activity),
                                          UserSessionRepository(activity.applicationContext),
                                          PurchaseRepository(activity),
                                          this
        )
        reportResultHandler = ReportResultHandler(this)

        feedAdapter = FeedAdapter(activity,
                                  photosCallback,
                                  feedAdapterListener,
                                  adapterCallback,
                                  fullCallback,
                                  feedAdapterActionListener,
                                  this
        )

        feedAdapter?.let {
            // The RecyclerView shows LoadMoreAdapter, not FeedAdapter directly. Its requests for
            // the next page arrive at idCallback.
            loadMoreAdapter = LoadMoreAdapter(it)
            loadMoreAdapter?.setCursorPaginationListener(idCallback)

            feed_rv.apply {
                val spaceSize = context.dimen(R.dimen.feed_item_padding)
                adapter = loadMoreAdapter
                layoutManager = LinearLayoutManager(activity)
                addItemDecoration(
                        GroupSpacingDecoration(spaceSize)
                )
                // Tells RecyclerView that adapter changes don't change its own size, so it can
                // skip a full layout pass on updates.
                setHasFixedSize(true)
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            }
        }

        // Pull-to-refresh reloads the first page with the current tag and also reloads the
        // notification badge.
        feed_refresh.setOnRefreshListener {
            feed_ll_no_internet.visibility = View.GONE
            loadFeedFor(null, feedTag)
            refresh()
        }

        placeholder_no_internet_btn_retry.onClick {
            // Shows the spinner by hand. showFeed or showPagedError turns it off.
            feed_refresh.isRefreshing = true
            feed_ll_no_internet.visibility = View.GONE
            loadFeedFor(null, feedTag)
        }

        placeholder_empty_feed_btn_explore.onClick {
            // The explore button calls the presenter's refresh rather than loadFeedFor, so the tag
            // and the no-internet view are left alone.
            feedPresenter?.refresh()
        }

        // feedTag lives on the fragment instance, so a reload after the view is recreated keeps
        // the last tag.
        loadFeedFor(null, feedTag)
    }

    private fun registerListeners() {
        // These seven listener objects must match those passed to unregisterListeners, or the bus
        // keeps references to them.
        eventBus()
                .register(feedNewsListener, albumListener, feedEventListener, loadResultListener,
                commentListener, ticketEventListener, photoListener
        )
    }

    private fun unregisterListeners() {
        eventBus()
                .unregister(feedNewsListener, albumListener, feedEventListener, loadResultListener,
                commentListener, ticketEventListener, photoListener
        )
    }
}
