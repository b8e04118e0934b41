/*
 * Shows an event's albums in a paged RecyclerView and keeps them in step with likes, comments,
 * reports and album or photo changes made elsewhere. onActivityCreated builds the presenter, the
 * ActionInteractor and an AlbumAdapter wrapped in a LoadMoreAdapter, then asks for the first page.
 * AlbumsPresenter answers through onFeedLoaded or onError. LoadMoreAdapter reports the next index
 * through pagingListener, which loads that offset. Like results come back through the
 * ActionInteractor callbacks, while comment, album and photo changes arrive as event-bus events
 * registered in onActivityCreated and dropped in onDestroy.
 */
package com.symeren.android.ui.main.details.event.albums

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
import com.symeren.android.model.comment.ResourceChange
import com.symeren.android.model.feed.FeedResource
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.request.RequestInfo
import com.symeren.android.ui.IndexCallback
import com.symeren.android.ui.decoration.GroupSpacingDecoration
import com.symeren.android.ui.dialogs.ActionBottomSheetDialog
import com.symeren.android.ui.main.comments.CommentsActivity
import com.symeren.android.ui.main.details.DetailsView
import com.symeren.android.ui.main.details.event.EventDetailsMvp
import com.symeren.android.ui.main.details.event.album.adapter.AlbumAdapter
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.feed.adapter.FeedAdapterListener
import com.symeren.android.ui.main.full_screen_photo.PhotoFullScreenActivity
import com.symeren.android.ui.main.photos.PhotosActivity
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.ui.report.ReportActivity
import com.symeren.android.ui.widget.PhotosLayout
import com.symeren.android.util.inflate
import com.symeren.android.util.eventBus
import com.symeren.android.util.showToast
import kotlinx.android.synthetic.main.fragment_event_details_albums.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class AlbumsFragment : Fragment(), ReportResultHandler.ReportCallback, ActionInteractor.LikesCallback,
        ActionInteractor.RequestListener, EventFeedContract.EventFeedCallback, EventDetailsMvp {

    /**
     * Set through setView; its onClose, onRefresh and onRetry are told how each load ended.
     */
    private var detailsView: DetailsView? = null
    private var presenter: EventFeedContract.EventFeedPresenter? = null
    private var requestInteractor: ActionInteractor? = null
    private var adapter: AlbumAdapter? = null
    private var pagination: LoadMoreAdapter? = null
    /**
     * Read from the arguments in onCreate; stays 0 when the key is missing.
     */
    private var eventId = 0
    private var shareDialog: ActionBottomSheetDialog? = null
    private var activityResultHandler: ReportResultHandler? = null

    /**
     * Requests offset 0 again, so onFeedLoaded treats the answer as a first page.
     */
    override fun onAttach() {
        presenter?.loadFeed(eventId, 0)
    }

    /**
     * Puts the adapter's like state for id back after a failed like; the flag passed third equals
     * liked.
     */
    override fun onLikeFailed(id: Int, errorObject: ErrorObject, liked: Boolean, type: ResourceType) {
        if (liked) {
            adapter?.updateAlbumLiked(id, liked, true)
        } else adapter?.updateAlbumLiked(id, liked, false)
    }

    /**
     * The third argument is always the opposite of liked, the reverse of onLikeFailed.
     */
    override fun onDislikeFailed(id: Int, errorObject: ErrorObject, liked: Boolean, type: ResourceType) {
        if (liked) adapter?.updateAlbumLiked(id, liked, false) else adapter?.updateAlbumLiked(id, liked, true)
    }

    /**
     * Both a successful like and a successful dislike go through updateAlbumFavorite, which
     * changes the cached album and posts it on the event bus.
     */
    override fun onLiked(id: Int, type: ResourceType) = updateAlbumFavorite(id, true)

    override fun onDisliked(id: Int, type: ResourceType) = updateAlbumFavorite(id, false)

    /**
     * The reported album is dropped from the adapter so it disappears from the list.
     */
    override fun onReportSubmitted(id: Int, resourceType: String) {
        adapter?.removeAlbum(id)
    }

    override fun onError(errorObject: ErrorObject, offsetPagination: OffsetPagination) {
        detailsView?.onClose()
        // Sets hasMore back to false, undoing the true set by pagingListener, then stores the
        // current item count as the offset together with the OffsetPagination from the presenter.
        pagination?.setHasMore(false)

        pagination?.setOffsetPagination(
            adapter?.itemCount ?: 0, offsetPagination)

        // IO errors may show the retry view instead of a toast; EVERYTHING_ELSE gets a generic
        // message, and any other type shows the error's own message.
        when(errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                // An empty list with a hidden placeholder means nothing was shown yet, so offer a retry
                if (adapter?.itemCount == 0 && event_details_albums_placeholder.visibility == View.GONE) {
                    detailsView?.onRetry()
                    return
                }
                // Albums are already on screen, so a toast is shown instead of replacing them with
                // the retry view.
                showToast(R.string.text_no_internet)
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> showToast(R.string.text_internal_error)
            else -> showToast(errorObject.message)
        }
    }

    /**
     * AlbumAdapter forwards item actions here, and ActionInteractor submits them; this fragment
     * was set as its LikesCallback in onActivityCreated.
     */
    override fun onRequest(request: RequestInfo) {
        requestInteractor?.submitRequest(request)
    }

    /**
     * Reads the title that newInstance put in the arguments.
     */
    override fun getTitle(): String {
        return arguments.getString("title")
    }

    override fun setView(onRefreshDataFinishedCallback: DetailsView) {
        this.detailsView = onRefreshDataFinishedCallback
    }

    override fun onFeedLoaded(albumsList: ArrayList<FeedResource>,
                              offsetPagination: OffsetPagination, offset: Int) {
        // The placeholder shows only for an empty first page; an empty later page hides it and
        // leaves the earlier albums visible.
        event_details_albums_placeholder
                .visibility = if (albumsList.isEmpty() && offset == 0) View.VISIBLE else View.GONE

        detailsView?.onRefresh()
        pagination?.setHasMore(false)
        // The second argument is true only for offset 0, marking a first page.
        adapter?.setAlbums(albumsList, offset == 0)

        // A first page stores the size of the list it brought, e.g. 10 albums gives 10; a later
        // page stores whatever count the adapter holds after setAlbums.
        pagination?.setOffsetPagination(
                if (offset == 0) albumsList.size else adapter?.itemCount ?: 0,
                offsetPagination)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        shareDialog = ActionBottomSheetDialog()
        shareDialog?.setActionCallback(reportListener)
        // Listeners register before the adapter exists; each handler calls through adapter?., so
        // an event that arrives in between is ignored.
        registerListeners()
        // Built with this fragment as its ReportCallback; onActivityResult hands every result to
        // it.
        activityResultHandler = ReportResultHandler(this)
        val context = activity

        val settingsRepository = NotificationSettingsRepository(context)
        requestInteractor = ActionInteractor(settingsRepository)
        requestInteractor?.setLikesCallback(this)

        val eventRepository = EventRepository(context)
        presenter = AlbumsPresenter(eventRepository, this)

        val spacing = resources.getDimensionPixelOffset(R.dimen.feed_item_padding)
        // The adapter gets the fragment as its request listener, so its actions reach
        // onRequest.
        adapter = AlbumAdapter(context, photosLayoutListener, feedListener, this)
        adapter?.let {
            pagination = LoadMoreAdapter(it,
                    this.dimen(R.dimen.paging_progress_padding),
                    this.dimen(R.dimen.paging_progress_padding))
            pagination?.setOffsetPaginationListener(pagingListener)
            val recyclerView = event_details_albums_rv
            recyclerView.adapter = pagination
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.setHasFixedSize(true)
            recyclerView.addItemDecoration(GroupSpacingDecoration(spacing))
            (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        // First page request; eventId was already read in onCreate, which runs before
        // onActivityCreated.
        presenter?.loadFeed(eventId, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activityResultHandler?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.eventId = arguments.getInt("eventId", 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A null container gives a null view.
        return container?.inflate(R.layout.fragment_event_details_albums)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the same three bus listeners that registerListeners added.
        presenter?.dispose()
        unregisterListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Running loads are disposed with the view; onActivityCreated starts a new load when the view returns.
        presenter?.dispose()
    }

    /**
     * Looks up the album with this itemId among the adapter's FeedResource entries, sets its
     * likedState and posts it on the event bus, where FeedResource listeners such as albumListener
     * can pick it up. When no album matches, nothing changes and nothing is posted.
     */
    private fun updateAlbumFavorite(id: Int, liked: Boolean) {
        adapter?.let {
            val data = it.getAlbums()
            val albums = data.filterIsInstance<FeedResource>()

            val itemChangeIndex =
                    albums.firstOrNull { album ->
                        album.itemId == id
                    }

            itemChangeIndex?.let {
                it.likedState = liked

                eventBus().post(it)
            } ?: return
        }
    }

    /**
     * The resource type selects whether an album or a photo count changes; the identity check
     * works because ResourceType values are enum constants.
     */
    private val commentListener = object : EventListeners.CommentListener {
        override fun onEvent(data: ResourceChange) {
            if (data.resourceType === ResourceType.ALBUM) {
                adapter?.updateAlbumCount(data.itemId, data.changeType)
            }

            if (data.resourceType === ResourceType.PHOTO) {
                adapter?.updatePhotoCount(data.itemId, data.changeType)
            }
        }
    }

    private val albumListener = object : EventListeners.AlbumEventListener {
        override fun onEvent(data: FeedResource) {
            adapter?.updateAlbum(data)
        }
    }

    private val photoListener = object : EventListeners.PhotoListener {
        override fun onEvent(data: OfferSummary) {
            adapter?.updatePhoto(data)
        }
    }

    private fun registerListeners() {
        eventBus()
                .register(commentListener,
                        albumListener,
                        photoListener)
    }

    private fun unregisterListeners() {
        eventBus()
                .unregister(commentListener,
                        albumListener,
                        photoListener)
    }

    private val photosLayoutListener = object : PhotosLayout.PhotosCallback {
        // Opens the full-screen viewer at the tapped position, passing the album's whole photo
        // list.
        override fun onImageClick(albumId: Int, listOfPhotos: List<OfferSummary>, position: Int) {
            startActivity<PhotoFullScreenActivity>("position" to position,
                    "list" to listOfPhotos, "albumId" to albumId)
        }

        // A null id is sent as 0.
        override fun onMoreClick(id: Int?) {
            startActivity<PhotosActivity>("id" to (id ?: 0))
        }
    }

    private val feedListener = object : FeedAdapterListener {
        override fun onItemClick(id: Int) {
            startActivity<PhotosActivity>("id" to id)
        }

        override fun onResourceClick(id: Int, resourceType: ResourceType) {
            startActivity<CommentsActivity>("id" to id, "ordinal" to resourceType.ordinal)
        }

        // The isAdded check stops a second show while the sheet is already attached, e.g. after a
        // double tap.
        override fun onItemAction(id: Int, type: String, shareUrl: String) {
            if (shareDialog?.isAdded == true) return
            shareDialog?.setContent(id, type, shareUrl)
            shareDialog?.show((activity as AppCompatActivity).supportFragmentManager,
                    shareDialog?.tag)
        }

        override fun onItemLongClick(id: Int) {
            startActivity<PlaceDetailsActivity>("placeId" to id)
        }
    }

    private val reportListener = object: ActionBottomSheetDialog.ActionDialogCallback {
        override fun onReport(id: Int, type: String) {
            // The result comes back through onActivityResult under REQUEST_CODE and is handed to
            // activityResultHandler.
            startActivityForResult<ReportActivity>(
                    ReportActivity.REQUEST_CODE,
                    "id" to id, "type" to type)
        }

        override fun onShare(url: String) {
            activity.share(url, "")
        }
    }

    private val pagingListener = object : IndexCallback {
        // hasMore is set true before the request, and onFeedLoaded or onError sets it false again;
        // the reported index is used directly as the offset.
        override fun onIndexSelected(index: Int) {
            pagination?.setHasMore(true)
            presenter?.loadFeed(eventId, index)
        }
    }

    companion object {

        /**
         * Stores eventId and title under the keys that onCreate and getTitle read back.
         */
        fun newInstance(eventId: Int, title: String): AlbumsFragment {
            val fragment = AlbumsFragment()
            val bundle = Bundle()
            bundle.putInt("eventId", eventId)
            bundle.putString("title", title)
            fragment.arguments = bundle
            return fragment
        }
    }
}
