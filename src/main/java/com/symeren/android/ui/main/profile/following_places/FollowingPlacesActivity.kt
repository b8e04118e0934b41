/*
 * Shows the list of places a user follows and keeps each row's follow state in step with follow
 * actions. On create it reads the isMe and id extras, sets up the adapter and an ActionInteractor,
 * and asks the presenter to load either the current user's places or those of the given user id.
 * The presenter reports back through showLoading, hideLoading, showPlaces and
 * isVersionWarningShown. Follow and unfollow taps from the adapter go through requestListener to
 * the interactor, whose callbacks update the adapter, post change events on the event bus and
 * record analytics. Event-bus listeners registered in onCreate and removed in onDestroy apply
 * follow changes that arrive on the bus.
 */
package com.symeren.android.ui.main.profile.following_places

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.View

import com.symeren.android.R
import com.symeren.android.analytics.EventType
import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.data.ProfileRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.observer.EventListeners.InviteActionCallback
import com.symeren.android.observer.EventListeners.SessionObserver
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.comment.ChangeType
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.invite.InviteActionInfo
import com.symeren.android.model.invite.InviteActionStatus
import com.symeren.android.model.place.Business
import com.symeren.android.model.request.RequestInfo
import com.symeren.android.model.request.RequestType
import com.symeren.android.model.request.ResourceRequest
import com.symeren.android.model.user.ChangeRecord
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.decoration.DividerDecoration
import com.symeren.android.ui.decoration.GroupSpacingDecoration
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.explore.places.adapter.PlaceCallback
import com.symeren.android.ui.main.profile.following_places.adapter.FollowingPlacesAdapter
import com.symeren.android.util.getAnalytics
import com.symeren.android.util.eventBus
import com.symeren.android.util.showToast

import kotlinx.android.synthetic.main.activity_following_places.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class FollowingPlacesActivity : BaseActivity(), ActionInteractor.FollowsCallback, FollowingPlacesContract
.FollowingPlacesView {

    private lateinit var presenter: FollowingPlacesContract.FollowingPlacesPresenter
    private lateinit var followingPlacesAdapter: FollowingPlacesAdapter
    private lateinit var actionsInteractor: ActionInteractor
    // Whose followed places are loaded when isMe is false; it comes from the "id" extra, is 0 when
    // absent, and is also put in the ChangeRecord events.
    private var userId = 0

    // Marks a place row as followed whenever an invite action for a place arrives, whatever its
    // status; other resource types are ignored.
    private val inviteListener = object : InviteActionCallback {
        override fun onEvent(data: InviteActionInfo) {
            when (data.resourceType) {
                ResourceType.PLACE -> followingPlacesAdapter.setPlaceFollowing(data.resourceId, true)
                else -> Unit
            }
        }
    }

    // Applies the follow state of a Business posted on the bus to the row matching its
    // businessKey.
    private val placeListener = object : SessionObserver {
        override fun onEvent(data: Business) {
            followingPlacesAdapter.setPlaceFollowing(data.businessKey, data.isFollowed)
        }
    }

    // Entry point for row actions: only an unfollow ResourceRequest with isRead set asks for
    // confirmation first; every other request is submitted at once.
    private val requestListener = object : ActionInteractor.RequestListener {
        override fun onRequest(request: RequestInfo) {
            when {
                request is ResourceRequest && request.requestKind == RequestType.UNFOLLOW && request.isRead -> {
                    val alertBuilder = alert(R.string.text_unfollow_confirmation) {
                        okButton { actionsInteractor.submitRequest(request) }
                        cancelButton {
                            // Cancelling restores the row selection for request.pageNumber,
                            // falling back to 0 when it is null.
                            followingPlacesAdapter.setPlaceSelected(request.pageNumber
                                    ?: 0, true)
                        }
                    }
                    alertBuilder.show()

                    // Set after show(), on the dialog that is shown; a cancel by back press or
                    // outside tap then restores the selection the same way the cancel button does.
                    alertBuilder.dialog?.setOnCancelListener {
                        followingPlacesAdapter.setPlaceSelected(request.pageNumber
                                ?: 0, true)
                    }
                }
                else -> actionsInteractor.submitRequest(request)
            }
        }
    }

    // Opens the details screen, passing the id and share URL as the "placeId" and "shareUrl"
    // extras.
    private val placeClickListener = object : PlaceCallback {
        override fun onPlaceSelected(placeId: Int, shareUrl: String) {
            startActivity<PlaceDetailsActivity>("placeId" to placeId, "shareUrl" to shareUrl)
        }
    }

    // The event name depends on follow; the place name may be null, and Source is fixed to this
    // screen.
    private fun trackFollowEvent(follow: Boolean, placeName: String?) {
        getAnalytics().track(if (follow) EventType.PLACE_FOLLOW else EventType.PLACE_UNFOLLOW,
                mapOf("Place name" to placeName, "Source" to "Followed places"))
    }

    // Loads the list rather than following anything: true fetches the current user's places
    // through setLoading, false fetches userId's places through setFollowing. showLoading is false
    // for swipe-to-refresh, whose own spinner is already visible.
    private fun followPlace(follow: Boolean, showLoading: Boolean = true) {
        if (follow) {
            presenter.setLoading(showLoading)
        } else {
            presenter.setFollowing(userId, showLoading)
        }
    }

    // Chooses between a full-screen placeholder and a toast. Example: an IO error with an empty
    // adapter shows the no-internet placeholder and no toast, while with rows present it toasts
    // text_no_internet. EVERYTHING_ELSE toasts text_internal_error, and any other type toasts the
    // error's own message.
    private fun showErrorMessage(errorObject: ErrorObject) {
        // The empty-list placeholder is hidden first so it is not shown together with the error
        // placeholder.
        following_places_placeholder_no_places.visibility = View.GONE
        val resId: Int
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> if (followingPlacesAdapter.itemCount == 0) {
                following_places_placeholder_no_internet.visibility = View.VISIBLE
                return
            } else {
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

    private fun registerListeners() {
        eventBus().register(placeListener, inviteListener)
    }

    private fun unregisterListeners() {
        eventBus().unregister(placeListener, inviteListener)
    }

    private fun setupToolbar() {
        setSupportActionBar(following_places_toolbar)

        supportActionBar?.setDisplayShowTitleEnabled(false)
        following_places_toolbar_tv_title?.text = getString(R.string.text_places)
        following_places_toolbar.setNavigationIcon(R.drawable.ic_back)
        following_places_toolbar.setNavigationOnClickListener { finish() }
    }

    override fun showLoading() {
        following_places_progress.visibility = View.VISIBLE
    }

    // Both branches pass success as the follow state, so the row ends up followed on success and
    // unfollowed on failure.
    override fun onFollowFailed(placeId: Int, errorObject: ErrorObject, success: Boolean, type: ResourceType) {
        if (success) {
            followingPlacesAdapter.setPlaceFollowingWithSync(placeId, success, true)
        } else {
            followingPlacesAdapter.setPlaceFollowingWithSync(placeId, success, false)
        }
    }

    override fun onFollowed(placeId: Int, type: ResourceType) {
        // The ChangeRecord is posted before the lookup, so it goes out even when the place is not
        // in this list.
        eventBus().post(ChangeRecord(userId, ChangeType.ADDED, placeId))
        val place = followingPlacesAdapter.findPlaceById(placeId)
        // The updated Business, the DECLINE invite action and the analytics event are sent only
        // when the place is found in the adapter.
        if (place != null) {
            place.isFollowed = true
            eventBus().post(place)
            eventBus().post(InviteActionInfo(placeId, ResourceType.PLACE, InviteActionStatus.DECLINE))
            trackFollowEvent(true, place.name)
        }
    }

    // Called by the presenter when a load fails; it only routes the error to showErrorMessage.
    override fun isVersionWarningShown(errorObject: ErrorObject) {
        showErrorMessage(errorObject)
    }

    override fun showPlaces(listOfPlaces: ArrayList<Business>) {
        // An empty result shows the no-places placeholder, and the adapter still receives the
        // empty list.
        following_places_placeholder_no_places.visibility = if (listOfPlaces.isEmpty()) View.VISIBLE else View.GONE
        followingPlacesAdapter.setPlaces(listOfPlaces)
    }


    // Clears both the progress view and the swipe-refresh spinner, because a load can be started
    // from either.
    override fun hideLoading() {
        following_places_progress.visibility = View.GONE
        if (following_places_refresh.isRefreshing) {
            following_places_refresh.setRefreshing(false)
        }
    }

    // Mirrors onFollowFailed. A successful unfollow leaves the row unfollowed, and a failure
    // restores it to followed.
    override fun onUnfollowFailed(placeId: Int, errorObject: ErrorObject, success: Boolean, type: ResourceType) {
        if (success) {
            followingPlacesAdapter.setPlaceFollowingWithSync(placeId, success, false)
        } else {
            followingPlacesAdapter.setPlaceFollowingWithSync(placeId, success, true)
        }
    }

    override fun onUnfollowed(placeId: Int, type: ResourceType) {
        // Unlike onFollowed, no invite action is posted here.
        eventBus().post(ChangeRecord(userId, ChangeType.REMOVED, placeId))
        val place = followingPlacesAdapter.findPlaceById(placeId)
        if (place != null) {
            place.isFollowed = false
            eventBus().post(place)
            trackFollowEvent(false, place.name)
        }
    }

    // The view and toolbar come first, then the extras that decide what to load. The first load
    // runs last, after the adapter and the refresh handlers are in place.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_following_places)
        setupToolbar()

        val isMe = intent.getBooleanExtra("isMe", false)
        userId = intent.getIntExtra("id", 0)

        registerListeners()

        actionsInteractor = ActionInteractor(NotificationSettingsRepository(this))
        actionsInteractor.setFollowsCallback(this)

        presenter = FollowingPlacesPresenter(ProfileRepository(this), this@FollowingPlacesActivity)
        followingPlacesAdapter = FollowingPlacesAdapter(this, requestListener, placeClickListener)

        following_places_rv.adapter = followingPlacesAdapter
        following_places_rv.layoutManager = LinearLayoutManager(this)

        // Adds spacing and a divider between rows. Change animations are turned off so that
        // follow-state updates redraw rows without a cross-fade.
        val padding = following_places_rv.context.dimen(R.dimen.feed_item_padding)
        following_places_rv.addItemDecoration(GroupSpacingDecoration(padding, includeEdge = false))
        following_places_rv.addItemDecoration(DividerDecoration(0, ContextCompat.getDrawable(baseContext, R.drawable.divider)!!))
        (following_places_rv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // Hides the no-internet placeholder before reloading so it does not stay visible after a
        // successful refresh.
        following_places_refresh.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            following_places_placeholder_no_internet.visibility = View.GONE
            followPlace(isMe, false)
        })

        // Retry shows the progress view, unlike a swipe refresh.
        placeholder_no_internet_btn_retry.onClick {
            following_places_placeholder_no_internet.visibility = View.GONE
            followPlace(isMe)
        }

        followPlace(isMe)
    }

    // Disposing the presenter's subscriptions stops late results from reaching this destroyed
    // view, and unregistering removes the bus listeners that refer to this activity.
    override fun onDestroy() {
        super.onDestroy()
        presenter.dispose()
        unregisterListeners()
    }
}
