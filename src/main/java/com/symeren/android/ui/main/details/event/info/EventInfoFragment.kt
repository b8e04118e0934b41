/*
 * Shows an event's details as a list and handles taps and follow actions on it. onActivityCreated
 * builds the adapter with three listener objects, wires an ActionInteractor for follow requests
 * and creates the presenter, whose load ends in onInfoLoaded or onError. onInfoLoaded sends the
 * event info item to the hosting EventDetailsActivity, keeps the first Place's business for video
 * playback, and gives the remaining items to the adapter. Follow and unfollow results come back
 * through the FollowsCallback methods, which update the adapter's followers state and send
 * analytics events. The presenter's subscriptions are cleared in both onDestroyView and onDestroy.
 */
package com.symeren.android.ui.main.details.event.info

import android.app.Fragment
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.analytics.EventType
import com.symeren.android.data.EventRepository
import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.MediaItem
import com.symeren.android.model.feed.MediaPreview
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.place.Business
import com.symeren.android.model.request.RequestType
import com.symeren.android.model.request.ResourceRequest
import com.symeren.android.ui.main.details.DetailsView
import com.symeren.android.ui.main.details.event.EventDetailsActivity
import com.symeren.android.ui.main.details.event.EventDetailsMvp
import com.symeren.android.ui.main.details.event.followers.EventFollowersActivity
import com.symeren.android.ui.main.details.event.info.adapter.EventDetailsAdapter
import com.symeren.android.ui.main.details.event.info.adapter.EventFollowersDelegate
import com.symeren.android.ui.main.details.event.info.adapter.EventMediaSection
import com.symeren.android.ui.main.details.event.info.adapter.PlaceSection
import com.symeren.android.ui.main.details.event.info.adapter.item.EventHeaderItem
import com.symeren.android.ui.main.details.event.info.adapter.item.EventInfo
import com.symeren.android.ui.main.details.event.info.adapter.item.ExpandableItem
import com.symeren.android.ui.main.details.event.info.adapter.item.Place
import com.symeren.android.ui.main.details.invites.PeopleToInviteActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.full_screen_photo.shorten.PhotoFullScreenActivityShortened
import com.symeren.android.ui.main.full_screen_video.VideoActivityShortened
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.ui.ToggleCallback
import com.symeren.android.util.getAnalytics
import com.symeren.android.util.inflate
import com.symeren.android.util.showToast
import com.symeren.android.ui.decoration.GroupSpacingDecoration
import org.jetbrains.anko.dimen
import org.jetbrains.anko.startActivity

class EventInfoFragment: Fragment(), ActionInteractor.FollowsCallback, EventDetailsMvp, EventInfoContract.EventInfoCallback {

    companion object {
        /**
         * Stores the id and title in the arguments bundle; onActivityCreated and getTitle read
         * them back under the same "eventId" and "title" keys, so the keys must stay in step.
         */
        fun newInstance(eventId: Int, title: String): EventInfoFragment {
            val args = Bundle()
            val fragment = EventInfoFragment()
            args.putInt("eventId", eventId)
            args.putString("title", title)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Supplied by the host through setView; until then it is null, and the refresh, close and
     * retry calls made on it are skipped.
     */
    private var detailsView: DetailsView? = null
    private var activityCallback: ToggleCallback? = null
    private var presenter: EventInfoPresenter? = null
    private var interactor: ActionInteractor? = null
    private var loadingView: ProcessProgressDialog? = null
    private var adapter: EventDetailsAdapter? = null
    /**
     * Kept after a load for the analytics title and the invite screen; while it is null, both use
     * an empty string instead.
     */
    private var eventInfoItem: EventInfo? = null
    private var eventId: Int = 0
    /**
     * Set from the first Place item of the last load; while it is null, video clicks do nothing
     * because the apply block never runs.
     */
    private var eventPlace: Business? = null

    private val followersListener = object : EventFollowersDelegate.FollowersCallback {
        override fun onAvatarClick(id: Int) {
            startActivity<EventFollowersActivity>(Pair("id", id))
        }

        // The request type follows the header's current showFollowers flag: true sends UNFOLLOW
        // and false sends FOLLOW; the interactor's answer arrives in onFollowed, onUnfollowed or
        // their failure callbacks.
        override fun onFollowClick(followersSection: EventHeaderItem, follow: Boolean) {
            val request = ResourceRequest(page = eventId,
                    refresh = followersSection.showFollowers,
                    cached = follow,
                    timestamp = System.currentTimeMillis(),
                    requestType = followersSection.toRequestType(),
                    feedType = ResourceType.EVENT)
            interactor?.submitRequest(request)
        }

        override fun onInviteClick() {
            startActivity<PeopleToInviteActivity>(Pair("resourceId", eventId),
                    Pair("ordinal", ResourceType.EVENT.ordinal),
                    Pair("resourceName", eventInfoItem?.title ?: ""))
        }
    }

    private val mediaListener = object : EventMediaSection.MediaDelegateCallback {
        override fun onVideoClick(video: MediaPreview) {
            eventPlace?.apply {
                val entity = MediaItem(url = "https://media-host.example/${video.videoUrl}", placeName = name, logoUrl = logoUrl)
                startActivity<VideoActivityShortened>("entity" to entity)
            }
        }

        override fun onImageClick(photos: List<OfferSummary>, position: Int) {
            startActivity<PhotoFullScreenActivityShortened>(
                    Pair("list", photos),
                    Pair("position", position))
        }
    }

    private val placeListener = object : PlaceSection.PlaceDelegateCallback {
        override fun onPlaceClick(placeId: Int) {
            trackEvent(EventType.EVENT_RELATED_PLACE_CLICK)
            startActivity<PlaceDetailsActivity>(Pair("placeId", placeId))
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing "eventId" argument falls back to 0, which is then used for loading and for
        // every request.
        eventId = arguments.getInt("eventId", 0)
        loadingView = ProcessProgressDialog(activity)
        adapter = EventDetailsAdapter(activity, followersListener, mediaListener, placeListener)
        // The RecyclerView must exist by now, so this relies on onCreateView having returned the
        // inflated layout.
        view.findViewById<RecyclerView>(R.id.event_details_info_rv).let { rv ->
            val bottomMargin = rv.context.dimen(R.dimen.place_info_bottom_divider_margin_bottom)
            rv.adapter = adapter
            rv.layoutManager = LinearLayoutManager(activity)
            rv.addItemDecoration(GroupSpacingDecoration(0, bottomSpacing = bottomMargin))
            rv.setHasFixedSize(true)
            (rv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        val repo = NotificationSettingsRepository(activity)
        interactor = ActionInteractor(repo)
        // Registering this fragment routes the results of submitRequest back to the four follow
        // and unfollow callbacks below.
        interactor?.setFollowsCallback(this)

        val mainRepository = EventRepository(activity)
        presenter = EventInfoPresenter(mainRepository, this)
        // The load starts only after the adapter and interactor exist, because its callbacks use
        // both.
        presenter?.loadEventDetails(eventId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Running loads are disposed with the view; onActivityCreated starts a new load when the view returns.
        presenter?.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.dispose()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Null when the host does not implement ToggleCallback.
        activityCallback = activity as? ToggleCallback
        return container?.inflate(R.layout.fragment_event_details_info)
    }

    /**
     * Reloads the details for the stored eventId; before onActivityCreated the presenter is null,
     * so nothing happens.
     */
    override fun onAttach() {
        presenter?.loadEventDetails(eventId)
    }

    override fun getTitle(): String {
        return arguments.getString("title")
    }

    override fun setView(onRefreshDataFinishedCallback: DetailsView) {
        this.detailsView = onRefreshDataFinishedCallback
    }

    override fun onInfoLoaded(items: ArrayList<ExpandableItem>) {
        // The event info item goes to the hosting activity instead of the list
        eventInfoItem = items.filterIsInstance<EventInfo>().firstOrNull()
        eventPlace = items.filterIsInstance<Place>().firstOrNull()?.place
        // Only the first EventInfo found is passed on and removed; any further EventInfo items
        // stay in the list.
        eventInfoItem?.let {
            (activity as? EventDetailsActivity)?.updateUI(it)
            items.remove(it)
        }

        // Expanded items are dropped as well, so with [EventInfo, Place, X where X.isExpanded] the
        // adapter receives only [Place].
        items.filter { item -> item.isExpanded }.let {
            items.removeAll(it)
        }
        adapter?.setItems(items)
        // Tells the host that the refresh is finished once the adapter holds the new items.
        detailsView?.onRefresh()
    }

    override fun onFollowFailed(id: Int, errorObject: ErrorObject, oldValue: Boolean, resourceType: ResourceType) {
        // When oldValue is true the followers state is set back to true; otherwise the whole list
        // is rebound.
        if (oldValue) adapter?.updateFollowersState(oldValue) else adapter?.notifyDataSetChanged()
    }

    override fun onUnfollowed(id: Int, resourceType: ResourceType) {
        trackEvent(EventType.EVENT_UNFOLLOW)
        adapter?.updateFollowersState(false)
    }

    override fun onUnfollowFailed(id: Int, errorObject: ErrorObject, oldValue: Boolean, resourceType: ResourceType) {
        // When oldValue is true the followers state is set to false; otherwise the whole list is
        // rebound.
        if (oldValue) adapter?.updateFollowersState(!oldValue) else adapter?.notifyDataSetChanged()
    }

    override fun onFollowed(id: Int, resourceType: ResourceType) {
        trackEvent(EventType.EVENT_FOLLOW)
        adapter?.updateFollowersState(true)
    }

    override fun onError(errorObject: ErrorObject) {
        // The host is told to close its refresh state before the error type decides between a
        // retry and a toast.
        detailsView?.onClose()
        val errorId = when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                // An IO error with an empty list asks the host to retry and shows no toast; with
                // items already shown, only the no-internet toast appears.
                if (adapter?.itemCount == 0) {
                    detailsView?.onRetry()
                    return
                }
                R.string.text_no_internet
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> {
                R.string.text_internal_error
            }
            else -> {
                // For any other error type the message carried by the error object is shown as it
                // is, and the code below is skipped.
                showToast(errorObject.message)
                return
            }
        }
        showToast(errorId)
    }

    private fun trackEvent(event: EventType) {
        // Every analytics event carries the event title under the name from
        // text_analytics_event_name, or an empty string before any load has finished.
        getAnalytics().track(event, mapOf(getString(R.string.text_analytics_event_name) to (eventInfoItem?.title ?: "")))
    }

    private fun EventHeaderItem.toRequestType(): RequestType {
        return when (showFollowers) {
            true -> {
                RequestType.UNFOLLOW
            }
            false -> {
                RequestType.FOLLOW
            }
        }
    }
}
