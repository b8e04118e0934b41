/*
 * Shows the paged list of one place's albums inside the place details screen. The fragment builds
 * a TimelineAdapter, wraps it in a LoadMoreAdapter that drives paging, and asks AlbumsPresenter
 * for pages. Results come back through onAlbumsLoaded or onError, which update the list, the
 * placeholder and the paging state. Event-bus listeners keep album and photo items in step with
 * comment-count, album and photo changes posted elsewhere. Like and dislike results from
 * ActionInteractor update the adapter. placeId must be read in onCreate before onActivityCreated
 * requests the first page; the presenter is disposed and the listeners unregistered in onDestroy.
 */
package com.symeren.android.ui.main.details.place.albums

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.data.PlaceRepository
import com.symeren.android.observer.EventListeners
import com.symeren.android.util.eventBus
import com.symeren.android.util.inflate
import com.symeren.android.util.showToast
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.interactor.ReportResultHandler
import com.symeren.android.model.comment.ResourceChange
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.feed.FeedResource
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.request.RequestInfo
import com.symeren.android.ui.dialogs.ActionBottomSheetDialog
import com.symeren.android.ui.main.comments.CommentsActivity
import com.symeren.android.ui.main.details.DetailsView
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsHost
import com.symeren.android.ui.main.full_screen_photo.PhotoFullScreenActivity
import com.symeren.android.ui.main.photos.PhotosActivity
import com.symeren.android.ui.main.details.place.timeline.TimelineAdapter
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.ui.report.ReportActivity
import com.symeren.android.ui.widget.PhotosLayout
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.ui.decoration.GroupSpacingDecoration
import com.symeren.android.ui.main.feed.adapter.FeedAdapterListener
import com.symeren.android.ui.IndexCallback
import org.jetbrains.anko.dimen
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.startActivity
import java.util.ArrayList

class AlbumsFragment : Fragment(), ReportResultHandler.ReportCallback, ActionInteractor.LikesCallback,
        ActionInteractor.RequestListener, AlbumsContract.AlbumsCallback, PlaceDetailsHost {

    /**
     * Set only through navigateTo and told about refresh, close and retry; until navigateTo runs
     * it is null and those calls are skipped.
     */
    private var detailsCallback: DetailsView? = null
    private var presenter: AlbumsContract.AlbumsListener? = null
    private var requestInteractor: ActionInteractor? = null
    private var adapter: TimelineAdapter? = null
    private var pagingController: LoadMoreAdapter? = null
    /**
     * Read from the arguments in onCreate, falling back to 0, and used for every page request and
     * to tell the current place apart in onItemLongClick.
     */
    private var placeId: Int = 0
    private var shareDialog: ActionBottomSheetDialog? = null
    private var resultHandler: ReportResultHandler? = null
    /**
     * Created lazily by findCachedView and cleared in onDestroyView, so views from a destroyed
     * hierarchy are not handed back after the view is recreated.
     */
    private var viewCache: HashMap<Int, View>? = null
    private val commentListener = object : EventListeners.CommentListener {
        override fun onEvent(data: ResourceChange) {
            // Comment-count changes are routed by resource type, album ids to changeAlbumCount and
            // photo ids to changePhotoCount; any other type is ignored.
            if (data.resourceType == ResourceType.ALBUM)
                adapter?.changeAlbumCount(data.itemId, data.changeType)
            if (data.resourceType == ResourceType.PHOTO)
                adapter?.changePhotoCount(data.itemId, data.changeType)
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
    private val photosListener = object : PhotosLayout.PhotosCallback {
        override fun onImageClick(albumId: Int, listOfPhotos: List<OfferSummary>, position: Int) {
            activity.startActivity<PhotoFullScreenActivity>("position" to position,
                    "list" to listOfPhotos, "albumId" to albumId)
        }

        override fun onMoreClick(pkId: Int?) {
            // A null id is sent as 0.
            activity.startActivity<PhotosActivity>("id" to (pkId ?: 0))
        }
    }
    private val reportListener = object : ActionBottomSheetDialog.ActionDialogCallback {
        override fun onReport(itemId: Int, type: String) {
            startActivityForResult<ReportActivity>(ReportActivity.REQUEST_CODE,
                    "id" to itemId, "type" to type)
        }

        override fun onShare(url: String) {
            activity.share(url, "")
        }
    }

    private val pagingListener = object : IndexCallback {
        // Called by the LoadMoreAdapter with the next offset; hasMore is set to true before the
        // request, and both onAlbumsLoaded and onError set it back to false.
        override fun onIndexSelected(index: Int) {
            pagingController?.setHasMore(true)
            presenter?.showPage(placeId, index)
        }
    }

    private val feedActionListener = object : FeedAdapterListener {
        override fun onItemClick(albumId: Int) {
            activity.startActivity<PhotosActivity>("id" to albumId)
        }

        override fun onResourceClick(id: Int, resourceType: ResourceType) {
            activity.startActivity<CommentsActivity>("id" to id, "ordinal" to resourceType.ordinal)
        }

        override fun onItemAction(itemId: Int, type: String, shareUrl: String) {
            // Showing a DialogFragment that is already added throws, so a second tap while the
            // sheet is open returns without touching its content.
            if (shareDialog?.isAdded == true) return
            shareDialog?.setContent(itemId, type, shareUrl)
            shareDialog?.show((activity as AppCompatActivity).supportFragmentManager,
                    shareDialog?.tag)
        }

        override fun onItemLongClick(idOfPlace: Int) {
            // A long click on an item belonging to the place already on screen does nothing; only
            // other places open a new details screen.
            if (placeId != idOfPlace) {
                activity.startActivity<PlaceDetailsActivity>("placeId" to idOfPlace)
            }
        }
    }

    //presenter listener
    override fun onAlbumsLoaded(albumsList: ArrayList<FeedResource>,
                                pagination: OffsetPagination, offset: Int) {
        // The request finishes asynchronously and may land after the view is gone, in which case
        // the result is dropped.
        if (view == null) return
        (findCachedView(R.id.place_details_albums_placeholder) as TypefaceTextView).setVisibility(if (albumsList.isEmpty() && offset == 0)
            View.VISIBLE else View.GONE)
        detailsCallback?.onRefresh()
        pagingController?.setHasMore(false)
        // The second argument is true only for the first page.
        adapter?.updateItems(albumsList, offset == 0)
        // For the first page the count is the page size, for example 20. For later pages it is the
        // adapter's item count after the update, for example 40 after a second page of 20.
        val count = if (offset == 0) albumsList.size else (adapter?.itemCount ?: 0)
        pagingController?.setOffsetPagination(count, pagination)
    }

    override fun onError(errorObject: ErrorObject, offsetPagination: OffsetPagination) {
        if (view == null) return
        detailsCallback?.onClose()
        pagingController?.setHasMore(false)
        // The current item count is kept as the position, together with the pagination built by
        // the presenter for the failed offset.
        pagingController?.setOffsetPagination(adapter?.itemCount ?: 0, offsetPagination)
        val resId: Int
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                // nothing loaded and no placeholder shown: switch to the empty state instead of a message
                if (adapter?.itemCount == 0 && (findCachedView(R.id.place_details_albums_placeholder)
                        as TypefaceTextView).visibility == View.GONE) {
                    detailsCallback?.onRetry()
                    return
                }
                // Reached when items are already listed or the placeholder is showing, so the list
                // stays and a no-internet toast is shown.
                resId = R.string.text_no_internet
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> resId = R.string.text_internal_error
            else -> {
                showToast(errorObject.message)
                return
            }
        }
        showToast(resId)
    }

    override fun onReportSubmitted(id: Int, resourceType: String) {
        // The reported item is removed from the list once ReportResultHandler confirms the report.
        adapter?.removeItem(id)
    }

    override fun onLiked(pkId: Int, type: ResourceType) {
        changeLike(pkId, true)
    }

    override fun onLikeFailed(pkId: Int, errorObject: ErrorObject, showError: Boolean, type: ResourceType) {
        // showError is passed for both flags, whereas onDislikeFailed passes its negation as the
        // third. With showError true, a failed like gives (true, true) and a failed dislike gives
        // (true, false).
        adapter?.updateLikeState(pkId, showError, showError)
    }

    override fun onDisliked(pkId: Int, type: ResourceType) {
        changeLike(pkId, false)
    }

    override fun onDislikeFailed(pkId: Int, errorObject: ErrorObject, showError: Boolean, type: ResourceType) {
        adapter?.updateLikeState(pkId, showError, !showError)
    }

    override fun onRequest(request: RequestInfo) {
        requestInteractor?.submitRequest(request)
    }

    override fun navigateTo(onRefreshDataFinishedCallback: DetailsView) {
        detailsCallback = onRefreshDataFinishedCallback
    }

    // updates the like flag of the matching album and broadcasts the changed album
    private fun changeLike(id: Int, isLiked: Boolean) {
        // Only FeedResource items are searched, and only the first one with a matching id is
        // changed. If none matches, nothing is posted.
        adapter?.items
                ?.filterIsInstance<FeedResource>()
                ?.firstOrNull { it.id == id }
                ?.let {
                    it.setLiked(isLiked)
                    eventBus().post(it)
                }
    }

    private fun subscribeEvents() {
        eventBus().register(commentListener, albumListener, photoListener)
    }

    private fun unsubscribeEvents() {
        eventBus().unregister(commentListener, albumListener, photoListener)
    }

    /**
     * Returns null when the fragment has no view or the id is not found. Null results are not
     * cached, so a later call looks the view up again.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var view: View? = viewCache!![id]
        if (view == null) {
            view = this.view?.findViewById(id) ?: return null
            viewCache!![id] = view
        }
        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Reads the "title" argument written by newInstance.
     */
    override fun getTitle(): String = arguments.getString("title")

    override fun dismiss() {
        // Reloads the list from offset 0.
        presenter?.showPage(placeId, 0)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The order matters. Events are subscribed first. The adapter is then wrapped by the
        // LoadMoreAdapter, which becomes the RecyclerView's adapter. The first page is requested
        // last, so its callbacks find adapter and pagingController already set. The RecyclerView
        // lookup relies on onCreateView having already run.
        super.onActivityCreated(savedInstanceState)
        subscribeEvents()
        shareDialog = ActionBottomSheetDialog()
        shareDialog?.setActionCallback(reportListener)
        resultHandler = ReportResultHandler(this)
        requestInteractor = ActionInteractor(NotificationSettingsRepository(activity))
        requestInteractor?.setLikesCallback(this)
        presenter = AlbumsPresenter(PlaceRepository(activity), this)
        val padding = resources.getDimensionPixelOffset(R.dimen.feed_item_padding)
        adapter = TimelineAdapter(activity, photosListener, feedActionListener, this)
        adapter?.let { timelineAdapter ->
            pagingController = LoadMoreAdapter(
                    timelineAdapter, activity.dimen(R.dimen.paging_progress_padding),
                    activity.dimen(R.dimen.paging_progress_padding))
            pagingController?.setOffsetPaginationListener(pagingListener)
            (findCachedView(R.id.place_details_albums_rv) as RecyclerView).apply {
                adapter = pagingController
                layoutManager = LinearLayoutManager(activity)
                setHasFixedSize(true)
                addItemDecoration(GroupSpacingDecoration(padding))
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            }
        }
        presenter?.showPage(placeId, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ReportResultHandler was built with this fragment as its callback, so a submitted report
        // comes back through onReportSubmitted.
        resultHandler?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here so that placeId is set before onActivityCreated requests the first page.
        placeId = arguments.getInt("placeId", 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // When there is no container, no view is inflated and null is returned.
        return container?.inflate(R.layout.fragment_place_details_albums)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the presenter's subscriptions cancels pending loads. Results that arrive
        // between onDestroyView and this point are dropped by the view checks in onAlbumsLoaded
        // and onError.
        presenter?.dispose()
        unsubscribeEvents()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        /**
         * The "placeId" and "title" keys must match those read in onCreate and getTitle.
         */
        fun newInstance(placeId: Int, title: String): AlbumsFragment {
            val albumsFragment = AlbumsFragment()
            val args = Bundle()
            args.putInt("placeId", placeId)
            args.putString("title", title)
            albumsFragment.arguments = args
            return albumsFragment
        }
    }
}
