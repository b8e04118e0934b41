/*
 * Shows a place's details list, hands the header item to the hosting PlaceDetailsActivity, and
 * handles taps on calls, addresses, maps, photos, videos, following and recommending.
 * onActivityCreated builds the adapter, permission helper, address dialog and interactor,
 * registers an event-bus listener and asks the presenter to load; the presenter answers through
 * onItemsLoaded or navigateTo(errorObject). Follow taps go to ActionInteractor, whose callbacks
 * update the adapter and post follow and invite changes on the event bus. A phone tap stores the
 * number and asks CallPermissionHelper, whose showLoading callback then dials it. onDestroy
 * disposes the presenter and unregisters the listener.
 */
package com.symeren.android.ui.main.details.place.info

import android.app.Fragment
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.amap.api.maps.model.LatLng
import com.symeren.android.R
import com.symeren.android.analytics.EventType
import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.data.PlaceRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.observer.EventListeners
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.MediaItem
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.invite.InviteActionInfo
import com.symeren.android.model.invite.InviteActionStatus
import com.symeren.android.model.place.Business
import com.symeren.android.model.request.RequestType
import com.symeren.android.model.request.ResourceRequest
import com.symeren.android.ui.ToggleCallback
import com.symeren.android.ui.decoration.GroupSpacingDecoration
import com.symeren.android.ui.dialogs.AddressDialog
import com.symeren.android.ui.main.details.DetailsView
import com.symeren.android.ui.main.details.invites.PeopleToInviteActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsHost
import com.symeren.android.ui.main.details.place.followers.PlaceFollowersActivity
import com.symeren.android.ui.main.details.place.info.adapter.FollowersDelegate
import com.symeren.android.ui.main.details.place.info.adapter.PlaceDetailsAdapter
import com.symeren.android.ui.main.details.place.info.adapter.PlaceDetailsContactsAdapterDelegate
import com.symeren.android.ui.main.details.place.info.adapter.PlaceMediaAdapter
import com.symeren.android.ui.main.details.place.info.adapter.icons.FollowersInfo
import com.symeren.android.ui.main.details.place.info.adapter.icons.IconProvider
import com.symeren.android.ui.main.details.place.info.adapter.icons.PlaceContactInfo
import com.symeren.android.ui.main.details.place.info.adapter.icons.PlaceHeaderInfo
import com.symeren.android.ui.main.full_screen_photo.shorten.PhotoFullScreenActivityShortened
import com.symeren.android.ui.main.full_screen_video.VideoActivityShortened
import com.symeren.android.ui.main.map.simple.SimpleMapActivity
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.util.dialNumber
import com.symeren.android.util.eventBus
import com.symeren.android.util.getAnalytics
import com.symeren.android.util.inflate
import com.symeren.android.util.showToast
import org.jetbrains.anko.alert
import org.jetbrains.anko.dimen
import org.jetbrains.anko.startActivity

class PlaceInfoFragment : Fragment(), ActionInteractor.FollowsCallback,
        PlaceDetailsHost, InfoContract.InfoActions, InfoContract.InfoCallback {

    private var presenter: PlaceInfoPresenterImpl? = null
    private var refreshCallback: DetailsView? = null
    private var activityCallback: ToggleCallback? = null
    private var permissionHelper: CallPermissionHelper? = null
    private var dialog: AddressDialog? = null
    private var adapter: PlaceDetailsAdapter? = null
    private var interactor: ActionInteractor? = null
    private var progressView: ProcessProgressDialog? = null
    /**
     * Header item from the last load; it stays null until onItemsLoaded finds one, and the
     * handlers that read it skip their work or fall back to an empty name meanwhile.
     */
    private var placeItem: PlaceHeaderInfo? = null

    /**
     * Set from the "placeId" argument in onActivityCreated and zero before that.
     */
    private var placeId = 0
    private var placeName = ""
    /**
     * Kept between the phone tap and the permission result, so the number that showLoading dials
     * is the one tapped, even when the grant arrives later.
     */
    private var phoneNumber = ""

    /**
     * The place name goes under a localized key, or is empty before any header has loaded.
     */
    private fun trackEvent(type: EventType) {
        getAnalytics().track(type,
                mapOf(getString(R.string.text_analytics_place_name) to (placeItem?.placeName ?: "")))
    }

    private fun trackFollowEvent(follow: Boolean, placeName: String) {
        val type = if (follow) EventType.PLACE_FOLLOW else EventType.PLACE_UNFOLLOW
        getAnalytics().track(type,
                mapOf("Place name" to placeName, "Source" to "Details"))
    }

    private val dataListener: EventListeners.SessionObserver = object : EventListeners.SessionObserver {
        override fun onEvent(data: Business) {
            // Events for other businesses are ignored; a matching event updates the header in
            // place and pushes it to the activity, but nothing happens until a header has loaded.
            if (placeId != data.businessKey) {
                return
            }
            placeItem?.apply {
                copyFrom(data)
                (activity as PlaceDetailsActivity).updateUI(this)
            }
        }
    }

    private val mapListener: AddressDialog.Callback = object : AddressDialog.Callback {
        override fun onLocationPicked(latLng: LatLng?) {
            // A null location from the dialog opens no map and logs no event.
            latLng?.let {
                trackEvent(EventType.PLACE_MAP_CLICK)
                activity.startActivity<SimpleMapActivity>("latLng" to latLng, "title" to placeName)
            }
        }

        override fun onVisibilityChanged(visible: Boolean) {
            // activityCallback is null when the activity is not a ToggleCallback, and visibility
            // changes are then dropped.
            activityCallback?.onToggled(visible)
        }
    }

    private val mediaListener: PlaceMediaAdapter.MediaCallback = object : PlaceMediaAdapter.MediaCallback {

        override fun onVideoClick(videoUrl: String) {
            placeItem?.apply {
                // The video path is appended to a fixed media host; nothing opens until the header
                // has loaded, because the place name and logo come from it.
                val entity = MediaItem(url = "https://media-host.example/$videoUrl", placeName = placeName, logoUrl = logoUrl)
                activity.startActivity<VideoActivityShortened>("entity" to entity)
            }
        }

        override fun onPhotoClick(photos: List<OfferSummary>, position: Int) {
            activity.startActivity<PhotoFullScreenActivityShortened>("list" to photos,
                    "position" to position)
        }
    }

    private val contactsListener: PlaceDetailsContactsAdapterDelegate.ContactsCallback = object : PlaceDetailsContactsAdapterDelegate.ContactsCallback {
        override fun onPhoneClick(phoneNumber: String) {
            this@PlaceInfoFragment.phoneNumber = phoneNumber
            permissionHelper?.requestCallPermission()
        }

        override fun onAddressClick(contacts: PlaceContactInfo) {
            // Both address forms and the coordinates go into the single AddressDialog created in
            // onActivityCreated; the cast below requires an AppCompatActivity host.
            dialog?.setAddresses(contacts.address, contacts.chineseAddress, contacts.latitude, contacts.longitude)
            dialog?.let { it.show((activity as AppCompatActivity).supportFragmentManager, dialog?.tag) }
        }
    }

    private val actionListener: FollowersDelegate.FollowersDelegateCallback = object : FollowersDelegate.FollowersDelegateCallback {
        override fun onFollowClick(followersSection: FollowersInfo, following: Boolean) {
            // The request carries the section's current follow state, the requested one, a
            // timestamp and the section's follow type.
            val request = ResourceRequest(placeId,
                    followersSection.isFollowing,
                    following,
                    System.currentTimeMillis(),
                    followersSection.followType, ResourceType.PLACE)
            // Unfollowing asks for confirmation first; declining or cancelling restores the following state
            if (request.requestKind == RequestType.UNFOLLOW && request.isRead) {
                activity.alert(R.string.text_unfollow_confirmation) {
                    // Only Yes submits the unfollow; No sets the adapter back to following without
                    // sending anything.
                    yesButton { interactor?.submitRequest(request) }
                    noButton { adapter?.updateFollowing(true) }
                }.apply {
                    show()
                    dialog?.setOnCancelListener { adapter?.updateFollowing(true) }
                }
            } else interactor?.submitRequest(request)
        }

        override fun onFollowerClick(id: Int) {
            activity.startActivity<PlaceFollowersActivity>("id" to id)
        }

        override fun onRecommendClick() {
            // The enum is passed as its ordinal, and the name is empty before the header loads.
            activity.startActivity<PeopleToInviteActivity>("resourceId" to placeId,
                    "ordinal" to ResourceType.PLACE.ordinal,
                    "resourceName" to (placeItem?.placeName ?: ""))
        }
    }

    private fun registerDataListener() {
        eventBus().register(dataListener)
    }

    private fun unregisterDataListener() {
        eventBus().unregister(dataListener)
    }

    override fun dismiss() {
        // The current place is reloaded; the result comes back through onItemsLoaded or
        // navigateTo(errorObject).
        presenter?.loadPlaceDetails(placeId)
    }

    override fun getTitle(): String = arguments.getString("title")

    override fun onFollowed(id: Int, type: ResourceType) {
        // With no header loaded, only the analytics event and the adapter update happen and
        // nothing is posted.
        trackFollowEvent(true, placeItem?.placeName ?: "")
        adapter?.updateFollowing(true)
        placeItem?.apply {
            this@PlaceInfoFragment.eventBus().post(toPlace(true))
            // Mark invite as declined for places
            val info = InviteActionInfo(this.id, ResourceType.PLACE, InviteActionStatus.DECLINE)
            this@PlaceInfoFragment.eventBus().post(info)
        }
    }

    override fun onFollowFailed(id: Int, errorObject: ErrorObject, following: Boolean, type: ResourceType) =
            adapter?.updateFollowing(following) ?: Unit

    override fun onUnfollowed(id: Int, type: ResourceType) {
        trackFollowEvent(false, placeItem?.placeName ?: "")
        adapter?.updateFollowing(false)
        placeItem?.apply { this@PlaceInfoFragment.eventBus().post(toPlace(false)) }
    }

    override fun onUnfollowFailed(id: Int, errorObject: ErrorObject, following: Boolean, type: ResourceType) =
            adapter?.updateFollowing(!following) ?: Unit

    override fun navigateTo(onRefreshDataFinishedCallback: DetailsView) {
        // Stores the host's DetailsView, which later loads use to report refresh, retry and close.
        refreshCallback = onRefreshDataFinishedCallback
    }

    override fun navigateTo(errorObject: ErrorObject) {
        // Every error first calls onClose on the host.
        refreshCallback?.onClose()
        val messageRes: Int
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                // An IO error with an empty list asks the host to retry and shows no toast, while
                // an IO error with items already shown keeps them and shows the no-internet toast.
                // With no adapter, itemCount is null and the toast path is taken.
                if (adapter?.itemCount == 0) {
                    refreshCallback?.onRetry()
                    return
                }
                messageRes = R.string.text_no_internet
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE ->
                messageRes = R.string.text_internal_error
            else ->
                return showToast(errorObject.message)
        }
        showToast(messageRes)
    }

    override fun onItemsLoaded(items: ArrayList<IconProvider>) {
        // The header item is shown by the activity, not in the list
        placeItem = items.filterIsInstance<PlaceHeaderInfo>().firstOrNull()
        placeItem?.apply {
            // Stores the name that the map screen uses as its title.
            this@PlaceInfoFragment.placeName = this.placeName
            (activity as PlaceDetailsActivity).updateUI(this)
            items.remove(this)
        }
        // For example, from [header, A with isIconShown false, B with isIconShown true], the
        // activity gets the header and the adapter gets only [A].
        items.removeAll(items.filter { it.isIconShown })
        adapter?.setItems(items)
        refreshCallback?.onRefresh()
    }

    override fun showLoading() {
        // Reached from CallPermissionHelper once the permission is held; here it logs the call
        // event and dials the stored number, with a toast when dialNumber reports failure.
        trackEvent(EventType.PLACE_PHONE_CALL)
        if (!dialNumber(phoneNumber)) {
            showToast(R.string.text_no_phone_app)
        }
    }

    override fun hideLoading() {
        // Called when CALL_PHONE is refused, so the only effect is a toast.
        showToast(R.string.text_call_permission)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        placeId = arguments.getInt("placeId")

        permissionHelper = CallPermissionHelper(activity, this, this)
        dialog = AddressDialog()
        dialog?.apply {
            setCallback(mapListener)
        }

        // Registered here and unregistered in onDestroy, so bus events keep reaching the fragment
        // from now until it is destroyed.
        registerDataListener()
        progressView = ProcessProgressDialog(activity)
        adapter = PlaceDetailsAdapter(activity, actionListener, contactsListener, mediaListener)

        // view!! needs onCreateView to have inflated a layout, which happens only when a container
        // was supplied.
        view!!.apply {
            val rv = findViewById<RecyclerView>(R.id.place_details_info_rv)
            val bottom = rv.context.dimen(R.dimen.place_info_bottom_divider_margin_bottom)
            rv.adapter = adapter
            rv.layoutManager = LinearLayoutManager(activity)
            rv.addItemDecoration(GroupSpacingDecoration(0, bottomSpacing = bottom))
            rv.setHasFixedSize(true)
        }

        interactor = ActionInteractor(NotificationSettingsRepository(activity))
        // Follow and unfollow results come back to this fragment through FollowsCallback.
        interactor?.apply { setFollowsCallback(this@PlaceInfoFragment) }

        val repo = PlaceRepository(activity)
        presenter = PlaceInfoPresenterImpl(repo, this)
        // Loading starts last, after the helper, dialog, adapter and interactor exist, so the
        // callbacks triggered by the load find them set.
        presenter?.loadPlaceDetails(placeId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The safe cast leaves activityCallback null, instead of failing, when the host is not a
        // ToggleCallback.
        activityCallback  = activity as? ToggleCallback
        // Returns null when no container is given.
        return container?.inflate(R.layout.fragment_place_details_info, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the presenter and unregistering the listener here pair with the setup in
        // onActivityCreated.
        presenter?.dispose()
        unregisterDataListener()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so the helper can act on its own request code; any other code is ignored
        // there.
        permissionHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object Factory {
        /**
         * Stores the "placeId" and "title" arguments that onActivityCreated and getTitle read
         * back.
         */
        fun newInstance(placeId: Int, title: String): PlaceInfoFragment {
            val menuFragment = PlaceInfoFragment()
            val bundle = Bundle()
            bundle.putInt("placeId", placeId)
            bundle.putString("title", title)
            menuFragment.arguments = bundle
            return menuFragment
        }
    }
}
