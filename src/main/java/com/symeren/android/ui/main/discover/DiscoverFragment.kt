/*
 * Shows the Discover tab as one RecyclerView of mixed feed items that DiscoverPresenter loads and
 * DiscoverAdapter draws. onCreate builds the presenter and adapter, registers the event-bus
 * listeners and starts the first load. onViewCreated later creates the ActionInteractor and the
 * dialogs and binds the list, so listeners that use them only act once a view exists. Taps reach
 * listener objects passed to the adapter; these open detail screens, call the presenter, or submit
 * like and follow requests whose results update the adapter and are posted on the bus. Bus
 * listeners stay registered until onDestroy, so changes made on other screens update the adapter
 * even while the view is gone.
 */
package com.symeren.android.ui.main.discover

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.symeren.android.app.log.Logger
import com.symeren.android.R
import com.symeren.android.data.DiscoverRepository
import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.data.PurchaseRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.observer.EventListeners
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.interactor.ReportResultHandler
import com.symeren.android.model.MediaItem
import com.symeren.android.model.base.ModelMarker
import com.symeren.android.model.comment.ChangeType
import com.symeren.android.model.comment.ResourceChange
import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.model.feed.FeedCounters
import com.symeren.android.model.feed.FeedNews
import com.symeren.android.model.feed.FeedResource
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.feed.OfferSummary as Photo
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.invite.InviteActionInfo
import com.symeren.android.model.invite.InviteActionStatus
import com.symeren.android.model.place.Business
import com.symeren.android.model.request.RequestInfo
import com.symeren.android.model.request.RequestType
import com.symeren.android.model.request.ResourceRequest
import com.symeren.android.model.user.ChangeRecord
import com.symeren.android.model.wallet.ticket.TicketSummary
import com.symeren.android.ui.decoration.GroupSpacingDecoration
import com.symeren.android.ui.dialogs.ActionBottomSheetDialog
import com.symeren.android.ui.dialogs.QrCodeDialog
import com.symeren.android.ui.dialogs.WalletAddedDialog
import com.symeren.android.ui.main.TabItem
import com.symeren.android.ui.main.comments.CommentsActivity
import com.symeren.android.ui.main.details.event.EventDetailsActivity
import com.symeren.android.ui.main.details.news.NewsDetailsActivity
import com.symeren.android.ui.main.details.offer.OfferDetailsActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.discover.adapter.DiscoverAdapter
import com.symeren.android.ui.main.discover.DiscoverContract.DiscoverView
import com.symeren.android.ui.main.explore.places.adapter.PlaceCallback
import com.symeren.android.ui.main.feed.adapter.FeedAdapterActionListener
import com.symeren.android.ui.main.feed.adapter.FeedAdapterCallback
import com.symeren.android.ui.main.feed.adapter.FeedAdapterFullCallback
import com.symeren.android.ui.main.feed.adapter.FeedAdapterListener
import com.symeren.android.ui.main.full_screen_photo.PhotoFullScreenActivity
import com.symeren.android.ui.main.full_screen_video.VideoActivity
import com.symeren.android.ui.main.photos.PhotosActivity
import com.symeren.android.ui.main.profile.public_profile.PublicProfileActivity
import com.symeren.android.ui.main.tickets.TicketsCategoriesActivity
import com.symeren.android.ui.report.ReportActivity
import com.symeren.android.ui.widget.PhotosLayout
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.eventBus
import com.symeren.android.util.inflate
import com.symeren.android.util.showToast
import com.symeren.android.util.scrollToTop

import org.jetbrains.anko.alert
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.dimen
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity

/**
 * Serves as the presenter's DiscoverView, a tab of the main screen and the ReportCallback handed
 * to ReportResultHandler.
 */
class DiscoverFragment : Fragment(), ReportResultHandler.ReportCallback, TabItem, DiscoverView {

    companion object {
        /**
         * The "title" and "drawable" keys must match the ones read by getTitle and getIconRes.
         */
        fun newInstance(title: String, drawable: Int): DiscoverFragment {
            val fragment = DiscoverFragment()
            fragment.arguments = bundleOf("title" to title, "drawable" to drawable)
            return fragment
        }
    }

    /**
     * The !! throws when arguments is null, so a fragment built without newInstance fails here as
     * soon as the tab title is read.
     */
    override fun getTitle(): String = arguments!!.getString("title")

    override fun getIconRes(): Int = arguments!!.getInt("drawable")


    /**
     * Maps layout ids to views found under getView(). findCachedViewById creates it lazily, and
     * onDestroyView clears it so views from a destroyed hierarchy are not handed out after the
     * view is rebuilt.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Created in onCreate and disposed in onDestroy, so it lives across view recreation, as the
     * adapter does.
     */
    private var presenter: DiscoverPresenter? = null
    /**
     * Built in onViewCreated with this fragment as its ReportCallback, and fed every activity
     * result by onActivityResult.
     */
    private var resultHandler: ReportResultHandler? = null
    /**
     * Stays null until onViewCreated, so requests and unfollows issued before then are dropped by
     * the safe calls.
     */
    private var interactor: ActionInteractor? = null
    private var adapter: DiscoverAdapter? = null
    /**
     * Shown by showLoading and hidden by onCancel2; built in onCreate because it needs the
     * activity.
     */
    private var progressView: ProcessProgressDialog? = null
    /**
     * A second progress dialog that clearItems shows and showEmpty hides; onStop hides it through
     * showEmpty.
     */
    private var placeholderView: ProcessProgressDialog? = null
    private var offerDialog: WalletAddedDialog? = null
    /**
     * One shared instance serves every "more actions" tap; its callback is reportListener.
     */
    private var shareDialog: ActionBottomSheetDialog? = null
    private var infoDialog: QrCodeDialog? = null

    /**
     * Forwards every request straight to the interactor; unlike unfollowListener, it never asks
     * for confirmation.
     */
    private val requestListener = object : ActionInteractor.RequestListener {
        override fun onRequest(request: RequestInfo) {
            interactor?.submitRequest(request)
        }
    }

    /**
     * Only an UNFOLLOW ResourceRequest with isRead set waits for the user; every other
     * request goes out at once. Answering "no" puts the item back to following, and a null
     * pageNumber falls back to 0.
     */
    private val unfollowListener = object : ActionInteractor.RequestListener {
        override fun onRequest(request: RequestInfo) {
            if (request is ResourceRequest) {
                if (request.requestType == RequestType.UNFOLLOW) {
                    if (request.isRead) {
                        // The request stays captured in the yes handler and is submitted only when
                        // the user confirms.
                        val builder = activity.alert(R.string.text_unfollow_confirmation, null) {
                            yesButton {
                                interactor?.submitRequest(request)
                            }
                            noButton {
                                adapter?.setPlaceVisited(request.pageNumber ?: 0, true)
                            }
                        }
                        builder.show()
                        // A dismissed confirmation keeps the place followed
                        builder.dialog?.setOnCancelListener {
                            adapter?.setPlaceVisited(request.pageNumber ?: 0, true)
                        }
                        // Returning here skips the immediate submit at the end of the method,
                        // which is reached for every other kind of request.
                        return
                    }
                }
            }
            interactor?.submitRequest(request)
        }
    }

    /**
     * Opens place details with both the id and the share url, while other listeners that open
     * places pass only placeId.
     */
    private val mentionListener = object : PlaceCallback {
        override fun onPlaceSelected(placeId: Int, shareUrl: String) {
            startActivity<PlaceDetailsActivity>("placeId" to placeId,
                    "shareUrl" to shareUrl)
        }
    }

    private val photosListener = object : PhotosLayout.PhotosCallback {
        override fun onMoreClick(clickedPosition: Int?) {
            // A null position falls back to 0 and is sent under the "id" key.
            startActivity<PhotosActivity>("id" to (clickedPosition ?: 0))
        }

        override fun onImageClick(modelId: Int, listOfPhotos: List<Photo>, position: Int) {
            startActivity<PhotoFullScreenActivity>("position" to position,
                    "list" to listOfPhotos, "albumId" to modelId)
        }
    }

    /**
     * Used by event-style items: a tap opens ticket categories, and a long press goes through the
     * presenter with the EVENT type.
     */
    private val feedListener = object : FeedAdapterCallback {
        override fun onItemClick(resourceId: Int) {
            startActivity<TicketsCategoriesActivity>("id" to resourceId)
        }

        override fun onItemLongClick(resourceId: Int) {
            presenter?.onResourceClicked(resourceId, ResourceType.EVENT)
        }

        override fun onItemMenuClick(placeId: Int) {
            startActivity<PlaceDetailsActivity>("placeId" to placeId)
        }

        override fun onResourceClick(resourceId: Int, type: ResourceType) {
            startActivity<CommentsActivity>("id" to resourceId,
                    "ordinal" to type.ordinal)
        }

        // The isAdded check keeps a second quick tap from adding the one shared dialog instance
        // again while it is still shown. The cast throws if the host activity is not an
        // AppCompatActivity.
        override fun onItemAction(resourceId: Int, type: String, shareUrl: String) {
            if (shareDialog?.isAdded == true) return
            shareDialog?.setContent(resourceId, type, shareUrl)
            shareDialog?.show((activity as AppCompatActivity).supportFragmentManager, shareDialog?.tag)
        }
    }

    /**
     * Used by album items: a tap opens the album's photos and a long press opens the place.
     */
    private val galleryListener = object : FeedAdapterListener {
        override fun onItemClick(resourceId: Int) {
            startActivity<PhotosActivity>("id" to resourceId)
        }

        override fun onResourceClick(resourceId: Int, type: ResourceType) {
            startActivity<CommentsActivity>("id" to resourceId,
                    "ordinal" to type.ordinal)
        }

        override fun onItemAction(resourceId: Int, type: String, shareUrl: String) {
            if (shareDialog?.isAdded == true) return
            shareDialog?.setContent(resourceId, type, shareUrl)
            shareDialog?.show((activity as AppCompatActivity).supportFragmentManager, shareDialog?.tag)
        }

        override fun onItemLongClick(placeId: Int) {
            startActivity<PlaceDetailsActivity>("placeId" to placeId)
        }
    }

    /**
     * Used by place and offer items. The menu action asks the presenter to add the offer to the
     * wallet, and success comes back through onResourceLoaded.
     */
    private val placeListener = object : FeedAdapterFullCallback {
        override fun onItemClick(placeId: Int) {
            startActivity<PlaceDetailsActivity>("placeId" to placeId)
        }

        override fun onItemLongClick(resourceId: Int) {
            startActivity<OfferDetailsActivity>("id" to resourceId)
        }

        override fun onItemMenuClick(resourceId: Int) {
            presenter?.addToWallet(resourceId)
        }

        override fun onResourceClick(resourceId: Int, type: ResourceType) {
            startActivity<CommentsActivity>("id" to resourceId,
                    "ordinal" to type.ordinal)
        }

        override fun onItemAction(resourceId: Int, type: String, shareUrl: String) {
            if (shareDialog?.isAdded == true) return
            shareDialog?.setContent(resourceId, type, shareUrl)
            shareDialog?.show((activity as AppCompatActivity).supportFragmentManager, shareDialog?.tag)
        }

        override fun onLinkClick(title: String?, code: String?) {
            // This dialog is shown on the fragment's own fragmentManager, whereas the share dialog
            // uses the activity's support manager.
            infoDialog?.setContent(title, code)
            infoDialog?.show(fragmentManager, infoDialog?.tag)
        }
    }
    /**
     * Used by news items; onContentClick wraps the news in a MediaItem so VideoActivity receives
     * one model.
     */
    private val newsListener = object : FeedAdapterActionListener {
        override fun onContentClick(objects: FeedNews) {
            startActivity<VideoActivity>("entity" to MediaItem(objects))
        }

        override fun onItemClick(resourceId: Int) {
            startActivity<NewsDetailsActivity>("id" to resourceId)
        }

        override fun onItemAction(resourceId: Int, feedType: String, shareUrl: String) {
            if (shareDialog?.isAdded == true) return
            shareDialog?.setContent(resourceId, feedType, shareUrl)
            shareDialog?.show((activity as AppCompatActivity).supportFragmentManager, shareDialog?.tag)
        }

        override fun onItemLongClick(placeId: Int) {
            startActivity<PlaceDetailsActivity>("placeId" to placeId)
        }

        override fun onResourceClick(resourceId: Int, type: ResourceType) {
            startActivity<CommentsActivity>("id" to resourceId,
                    "ordinal" to type.ordinal)
        }
    }

    /**
     * Generic item taps from the adapter; the presenter decides what to do with them.
     */
    private val adapterListener = object : DiscoverAdapter.ResourceClickListener {
        override fun onResourceClick(id: Int, type: ResourceType) {
            presenter?.onResourceClicked(id, type)
        }
    }

    private val reportListener = object : ActionBottomSheetDialog.ActionDialogCallback {
        override fun onReport(id: Int, type: String) {
            // The result is returned under this request code; onActivityResult passes it to
            // resultHandler, which can then call onReportSubmitted to drop the reported item.
            val tag = ReportActivity.REQUEST_CODE
            startActivityForResult(intentFor<ReportActivity>(
                    "id" to id, "type" to type), tag)
        }

        override fun onShare(text: String) {
            // Shares the text with an empty subject through the system share sheet.
            activity.share(text, "")
        }
    }

    private val interactorListener = object : ActionInteractor.LikesCallback {
        // Failed likes and dislikes reset the adapter's like flag. The flag sent to updateLike
        // depends only on isImage and on which of the two calls failed.
        override fun onLikeFailed(resourceId: Int, errorObject: ErrorObject,
                                 isImage: Boolean, type: ResourceType) {
            if (isImage) {
                adapter?.updateLike(resourceId, isImage,
                        true, type)
            } else {
                adapter?.updateLike(resourceId, isImage,
                        false, type)
            }
        }

        override fun onLiked(resourceId: Int, type: ResourceType) {
            notifyLikeChanged(resourceId, true, type)
        }

        override fun onDislikeFailed(resourceId: Int, errorObject: ErrorObject,
                                   isImage: Boolean, type: ResourceType) {
            if (isImage) {
                adapter?.updateLike(resourceId, isImage,
                        false, type)
            } else {
                adapter?.updateLike(resourceId, isImage,
                        true, type)
            }
        }

        override fun onDisliked(resourceId: Int, type: ResourceType) {
            notifyLikeChanged(resourceId, false, type)
        }
    }

    /**
     * Follow results keep this list and other screens consistent by posting changes on the bus.
     */
    private val favoriteListener = object : ActionInteractor.FollowsCallback {
        override fun onFollowed(resourceId: Int, type: ResourceType) {
            // A ChangeRecord is posted for every follow, whether or not the place is in this
            // adapter, with 0 as its first value.
            this@DiscoverFragment.eventBus().post(
                    ChangeRecord(0, ChangeType.ADDED, resourceId))
            // The model is updated and reposted only when the adapter holds a Business with this
            // id; any other type or a missing id skips the block.
            val business = adapter?.findItem(resourceId, ResourceType.PLACE) as? Business
            business?.let {
                business.followed = true
                // The posted Business is the type busListener takes, so any SessionObserver on the
                // bus, this fragment's included, can receive the updated model.
                this@DiscoverFragment.eventBus().post(business)
                // A DECLINE invite action for this PLACE follows the follow; inviteListener
                // handles PLACE actions by marking the place saved.
                this@DiscoverFragment.eventBus().post(
                        InviteActionInfo(resourceId, ResourceType.PLACE, InviteActionStatus.DECLINE))
            }
        }

        override fun onFollowFailed(resourceId: Int, errorObject: ErrorObject,
                                   isFollowed: Boolean, type: ResourceType) {
            // On a failed follow, the adapter's place flag is set back to the isFollowed value the
            // interactor reports.
            adapter?.setPlaceLiked(resourceId, isFollowed)
        }

        override fun onUnfollowed(resourceId: Int, type: ResourceType) {
            this@DiscoverFragment.eventBus().post(
                    ChangeRecord(0, ChangeType.REMOVED, resourceId))
            // Mirrors onFollowed, except that no invite action is posted after an unfollow.
            val business = adapter?.findItem(resourceId, ResourceType.PLACE) as? Business
            business?.let {
                business.followed = false
                this@DiscoverFragment.eventBus().post(business)
            }
        }

        override fun onUnfollowFailed(resourceId: Int, errorObject: ErrorObject,
                                     isFollowed: Boolean, type: ResourceType) {
            // A failed unfollow sets the flag to the negation of isFollowed.
            adapter?.setPlaceLiked(resourceId, !isFollowed)
        }
    }

    /**
     * The isImage argument is written into setFollowed, the models' confirmed like, so callers pass
     * the new liked state: onLiked passes true, onDisliked false. Only the four feed types are
     * updated and posted on the bus.
     * Other types are only logged, and an id the adapter can't find does nothing.
     */
    private fun notifyLikeChanged(resourceId: Int, isImage: Boolean, type: ResourceType) {
        // findItem looks up by both id and type, so the same id under another type is not matched.
        val modelMarker = adapter?.findItem(resourceId, type)
        modelMarker?.let {
            if (it is FeedEvent || it is FeedResource
                    || it is Offer || it is FeedNews) {
                (it as FeedCounters).setFollowed(isImage)
                eventBus().post(it)
            } else {
                Logger.log("Notifying something strange $it")
            }
        }
    }

    /**
     * Each bus listener below swaps the matching adapter item for the model posted from another
     * screen, so detail screens and the list agree.
     */
    private val contentListener = object : EventListeners.FeedEventObserver {
        override fun onEvent(data: FeedEvent) {
            adapter?.updateItem(data)
        }
    }

    private val commentListener = object : EventListeners.CommentListener {
        override fun onEvent(data: ResourceChange) {
            when (data.resourceType) {
                // Photo changes go to changeAlbumItem; every other type goes to changeItem with
                // its own type.
                ResourceType.PHOTO -> adapter?.changeAlbumItem(data.itemId, data.changeType)
                else -> adapter?.changeItem(data.itemId, data.resourceType, data.changeType)
            }
        }
    }

    private val dataListener = object : EventListeners.PhotoListener {
        override fun onEvent(data: Photo) {
            adapter?.updatePhoto(data)
        }
    }

    private val eventListener = object : EventListeners.AlbumEventListener {
        override fun onEvent(data: FeedResource) {
            adapter?.updateItem(data)
        }
    }

    private val busListener = object : EventListeners.SessionObserver {
        override fun onEvent(data: Business) {
            adapter?.updateItem(data)
        }
    }

    private val inviteListener = object : EventListeners.InviteActionCallback {
        override fun onEvent(data: InviteActionInfo) {
            // Only PLACE invite actions matter here; each marks that place as saved, and every
            // other type is ignored.
            when (data.resourceType) {
                ResourceType.PLACE -> adapter?.setPlaceSaved(data.resourceId, true)
                else -> return
            }
        }
    }

    private val newsItemListener = object : EventListeners.FeedNewsListener {
        override fun onEvent(data: FeedNews) {
            adapter?.updateItem(data)
        }
    }

    private val offerListener = object : EventListeners.LoadResultListener {
        override fun onEvent(data: Offer) {
            adapter?.updateItem(data)
        }
    }

    private val ticketListener = object : EventListeners.TicketEventListener {
        override fun onEvent(data: TicketSummary) {
            // The ticket button is keyed by the id of the event nested in the ticket summary.
            val ticketInfo = data.event
            adapter?.setTicketButtonStatus(ticketInfo.id, ticketInfo.ticketButtonStatus)
        }
    }

    /**
     * The adapter and the first load are set up before any view exists. If results arrive early,
     * onResourcesLoaded still fills the adapter, and its placeholder update is skipped because
     * findCachedViewById returns null without a view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, never per view, so bus updates keep
        // reaching the adapter while the view is destroyed.
        registerListeners()
        // activity!! throws if the fragment is not attached, but onCreate runs while it is
        // attached.
        val repository = DiscoverRepository(activity!!.applicationContext)
        val repo = PurchaseRepository(activity!!.applicationContext)
        presenter = DiscoverPresenter(repository, repo, this)
        progressView = ProcessProgressDialog(activity!!)


        // The argument order must match DiscoverAdapter's constructor; several listeners share
        // interface shapes, so a swap may still compile and send taps to the wrong handler.
        adapter = DiscoverAdapter(
                adapterListener,
                feedListener,
                photosListener,
                galleryListener,
                requestListener,
                mentionListener,
                unfollowListener,
                placeListener,
                newsListener
        )

        // Starts loading at once; loading and results reach this fragment through the DiscoverView
        // methods below.
        presenter?.loadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup,
                              savedInstanceState: Bundle?): View? {
        return container.inflate(R.layout.fragment_discover)
    }

    /**
     * The bus listeners are detached before the presenter is disposed, so no bus update reaches
     * this fragment once it is being torn down.
     */
    override fun onDestroy() {
        unregisterListeners()
        presenter?.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the cached views here means the next view lookup searches the new hierarchy,
        // not the old one.
        clearFindViewByIdCache()
    }

    override fun onStop() {
        // Stops the refresh spinner, hides the progress dialog and then hides the placeholder
        // dialog, so neither dialog stays up while the fragment is stopped.
        onCancel2()
        showEmpty()
        super.onStop()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialogs and the interactor are rebuilt with each view, unlike the adapter and
        // presenter, which live until onDestroy.
        shareDialog = ActionBottomSheetDialog()
        shareDialog?.setActionCallback(reportListener)
        val notificationsRepository = NotificationSettingsRepository(activity!!)
        interactor = ActionInteractor(notificationsRepository)
        interactor?.setLikesCallback(interactorListener)
        interactor?.setFollowsCallback(favoriteListener)
        placeholderView = ProcessProgressDialog(activity!!)
        offerDialog = WalletAddedDialog()
        infoDialog = QrCodeDialog()
        resultHandler = ReportResultHandler(this)

        // The non-null cast throws if the layout has no discover_rv, so this runs only after
        // onCreateView inflated fragment_discover.
        with(findCachedViewById(R.id.discover_rv) as RecyclerView) {
            val space = context.dimen(R.dimen.discover_item_padding)
            // Inside this block a plain adapter would mean the RecyclerView's own property, so the
            // fragment's field must be qualified.
            adapter = this@DiscoverFragment.adapter
            setHasFixedSize(true)
            addItemDecoration(GroupSpacingDecoration(space, includeEdge = false))
            // The layout manager gets the application context rather than the activity.
            layoutManager = LinearLayoutManager(activity!!.applicationContext)
        }
        setupListeners()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Calls on resultHandler are skipped when it is null, which holds until onViewCreated has
        // run.
        resultHandler?.onActivityResult(requestCode, resultCode, data)
    }

    override fun showLoading() {
        progressView?.showCancelable(false)
    }

    override fun onTabSelected(placeId: Int) {
        startActivity<PlaceDetailsActivity>("placeId" to placeId)
    }

    override fun onReportSubmitted(id: Int, resourceType: String) {
        // The type string is matched to ResourceType names regardless of case, so "place" finds
        // PLACE; an unmatched string passes null as the type.
        adapter?.removeItem(
                id,
                ResourceType.values().firstOrNull {
                    it.name.equals(resourceType, ignoreCase = true)
                })
    }

    override fun onCancel2() {
        (findCachedViewById(R.id.discover_refresh) as SwipeRefreshLayout?)?.isRefreshing = false
        progressView?.hide()
    }

    override fun onError(errorObject: ErrorObject) {
        showError(errorObject)
    }

    override fun onResourceLoaded(offer: Offer) {
        // Posting the offer lets offerListener update this list's copy and lets other screens
        // update theirs, before the wallet dialog opens.
        eventBus().post(offer)
        // Any earlier instance is dismissed first, so the shared dialog is never shown twice at
        // once.
        offerDialog?.dismissIfShown()
        offerDialog?.show(fragmentManager, offerDialog?.tag)
    }

    override fun onResourcesLoaded(discoverData: List<ModelMarker>) {
        (findCachedViewById(R.id.discover_tv_placeholder) as TypefaceTextView?)?.visibility =
                if (discoverData.isEmpty()) View.VISIBLE else View.GONE
        adapter?.setItems(discoverData)
    }

    /**
     * Each of the DiscoverView callbacks from here to refreshItem opens a screen for the id the
     * presenter passes.
     */
    override fun onItemRemoved(id: Int) {
        startActivity<EventDetailsActivity>("id" to id)
    }

    override fun onItemChanged(photoId: Int) {
        startActivity<PhotosActivity>("id" to photoId)
    }

    override fun onItemInserted(placeId: Int) {
        startActivity<PlaceDetailsActivity>("placeId" to placeId)
    }

    /**
     * clearItems and showEmpty only show and hide the placeholder progress dialog; neither touches
     * the adapter.
     */
    override fun clearItems() {
        placeholderView?.showCancelable(false)
    }

    override fun removeItem(offerId: Int) {
        startActivity<OfferDetailsActivity>("id" to offerId)
    }

    override fun showEmpty() {
        placeholderView?.hide()
    }

    override fun setPosition(newsId: Int) {
        startActivity<NewsDetailsActivity>("id" to newsId)
    }

    override fun scrollTo(userId: Int) {
        startActivity<PublicProfileActivity>("userId" to userId)
    }

    override fun refreshItem(commentId: Int) {
        // Opens comments with the COMMENT type's ordinal, the same key pair the item listeners
        // use.
        startActivity<CommentsActivity>("id" to commentId,
                "ordinal" to ResourceType.COMMENT.ordinal)
    }

    override fun onSaveError(errorObject: ErrorObject) {
        showError(errorObject)
    }

    fun scrollListToTop() {
        // Without a view the lookup returns null, so the call is only logged.
        with(findCachedViewById(R.id.discover_rv) as RecyclerView?) {
            if (this != null) {
                scrollToTop()
            } else {
                Logger.log("Feed RV is null")
            }
        }
    }

    fun clearFindViewByIdCache() {
        viewCache?.clear()
    }

    /**
     * A miss looks the view up under getView() and caches the result, null included. A cached null
     * is looked up again next time, since get returns null for it. With no view, it returns null
     * and caches nothing.
     */
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache?.get(id)
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }

    /**
     * This list must keep the same nine listeners as unregisterListeners, or a listener left
     * registered keeps updating this fragment's adapter after onDestroy.
     */
    private fun registerListeners() {
        eventBus().register(
                contentListener,
                commentListener,
                dataListener,
                eventListener,
                busListener,
                inviteListener,
                ticketListener,
                offerListener,
                newsItemListener
        )
    }

    private fun unregisterListeners() {
        eventBus().unregister(
                contentListener,
                commentListener,
                dataListener,
                eventListener,
                busListener,
                inviteListener,
                ticketListener,
                offerListener,
                newsItemListener
        )
    }

    private fun setupListeners() {
        // Both casts in this method throw if the layout lacks these views, so it is called only
        // from onViewCreated.
        with(findCachedViewById(R.id.discover_refresh) as SwipeRefreshLayout) {
            setOnRefreshListener {
                // A pull to refresh hides the no-internet panel before reloading; showError shows
                // it again if the list is still empty.
                findCachedViewById(R.id.discover_ll_no_internet)?.visibility = View.GONE
                presenter?.loadData()
            }
        }
        with(findCachedViewById(R.id.placeholder_discover_no_internet_btn_retry) as TypefaceButton) {
            onClick {
                (findCachedViewById(R.id.discover_refresh) as SwipeRefreshLayout).isRefreshing = true
                findCachedViewById(R.id.discover_ll_no_internet)?.visibility = View.GONE
                presenter?.loadData()
            }
        }
    }

    private fun showError(errorObject: ErrorObject) {
        // IO errors depend on whether anything is listed. With itemCount 0 the full no-internet
        // panel is shown, and with 5 items the list stays and only a toast appears. A null adapter
        // gives a null count, which is not 0, so it takes the toast branch.
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                if (adapter?.itemCount == 0) {
                    findCachedViewById(R.id.discover_ll_no_internet)?.visibility = View.VISIBLE
                } else {
                    findCachedViewById(R.id.discover_ll_no_internet)?.visibility = View.GONE
                    showToast(R.string.text_no_internet)
                }
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> {
                // Other known errors show a generic message, and any remaining type shows the
                // message carried by the error.
                showToast(R.string.text_internal_error)
            }
            else -> {
                showToast(errorObject.message)
            }
        }
    }

}
