/*
 * Shows a paged, pull-to-refresh list of places in an explore tab and handles follow and unfollow
 * actions on them. PlacesPresenter loads pages and calls back showLoading, showPlaces, showError
 * and onCancel2. The fragment decides whether a result replaces or extends the list by whether the
 * SwipeRefreshLayout is still spinning. Follow requests go through ActionInteractor, whose
 * callbacks post change events on the event bus and record analytics. Bus listeners are registered
 * in onActivityCreated and unregistered in onDestroy, and the fragment should be built with
 * newInstance so its title and icon arguments exist.
 */
package com.symeren.android.ui.main.explore.places

import android.app.Fragment
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.analytics.EventType
import com.symeren.android.data.ExploreRepository
import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.observer.EventListeners
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.comment.ChangeType
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.invite.InviteActionInfo
import com.symeren.android.model.invite.InviteActionStatus
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.place.Business
import com.symeren.android.model.request.RequestInfo
import com.symeren.android.model.request.RequestType
import com.symeren.android.model.request.ResourceRequest
import com.symeren.android.model.user.ChangeRecord
import com.symeren.android.ui.IndexCallback
import com.symeren.android.ui.ToggleCallback
import com.symeren.android.ui.decoration.DividerDecoration
import com.symeren.android.ui.decoration.GroupSpacingDecoration
import com.symeren.android.ui.main.TabItem
import com.symeren.android.ui.main.TabVisibilityListener
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.explore.places.adapter.PlaceCallback
import com.symeren.android.ui.main.explore.places.adapter.PlacesAdapter
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.util.getAnalytics
import com.symeren.android.util.eventBus
import com.symeren.android.util.inflate
import com.symeren.android.util.scrollToTop
import com.symeren.android.util.showToast
import com.symeren.android.app.log.Logger
import org.jetbrains.anko.alert
import org.jetbrains.anko.dimen
import org.jetbrains.anko.startActivity

internal class ExplorePlacesFragment : Fragment(),
        ActionInteractor.FollowsCallback,
        PlacesContract.PlacesView, TabItem {

    /**
     * Reads the bundle filled by newInstance, so it relies on the fragment having been created
     * there.
     */
    override fun getTitle(): String = arguments.getString("title")

    override fun getIconRes(): Int = arguments.getInt("drawable")

    /**
     * Created in onActivityCreated and disposed in onDestroy; before that it is null and calls
     * made through ?. do nothing.
     */
    private var presenter: PlacesContract.PlacesPresenter? = null
    /**
     * hostActivity and mainListener are the activity cast in onCreateView; each stays null when
     * the activity doesn't implement that interface.
     */
    private var hostActivity: ToggleCallback? = null
    private var mainListener: TabVisibilityListener? = null
    /**
     * Wraps placesAdapter to add load-more paging; its hasMore flag is turned on before a
     * next-page request and off whenever a result or error arrives.
     */
    private var pagingAdapter: LoadMoreAdapter? = null
    private var placesAdapter: PlacesAdapter? = null
    private var interactor: ActionInteractor? = null

    /**
     * Scrolls only when the fragment's view exists and just logs otherwise, so callers need not
     * check the view lifecycle first.
     */
    fun scrollToTop() {
        val recyclerView = view?.findViewById<RecyclerView>(R.id.explore_places_rv)
        if (recyclerView != null) {
            recyclerView.scrollToTop()
        } else {
            Logger.log("Explore places RV is null")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registered here and unregistered in onDestroy, so bus events can reach the adapter for
        // as long as the fragment lives.
        registerListeners()
        interactor = ActionInteractor(NotificationSettingsRepository(activity))
        interactor?.setFollowsCallback(this)
        presenter = PlacesPresenter(ExploreRepository(activity), this)

        // Needs the view returned by onCreateView, since every lookup below uses view!!.
        val placesRv = view!!.findViewById<RecyclerView>(R.id.explore_places_rv)

        placesAdapter = PlacesAdapter(activity, requestListener, placeClickListener)
        pagingAdapter = LoadMoreAdapter(placesAdapter!!)
        // The load-more footer reports the next page index to loadMoreListener.
        pagingAdapter?.setOffsetPaginationListener(loadMoreListener)
        placesRv.adapter = pagingAdapter
        placesRv.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(activity)
        placesRv.layoutManager = layoutManager
        val v = placesRv.context
        placesRv.addItemDecoration(GroupSpacingDecoration(
                v.dimen(com.symeren.android.R.dimen.feed_item_padding)))
        val divider = ContextCompat.getDrawable(activity, com.symeren.android.R.drawable.divider)
        placesRv.addItemDecoration(DividerDecoration(0, divider!!))
        (placesRv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // A pull turns the spinner on by itself, so the reload passes setLoading=false; showPlaces
        // then sees isRefreshing and replaces the list with page 0.
        view!!.findViewById<SwipeRefreshLayout>(R.id.explore_places_refresh)
                .setOnRefreshListener { updateExplorePlaces(0, false) }

        // Retry and the first load pass setLoading=true, so showLoading turns the spinner on and
        // the result again replaces the list.
        val btnRetry = view!!.findViewById<TypefaceButton>(R.id.placeholder_no_internet_btn_retry)
        btnRetry.setOnClickListener {
            updateExplorePlaces(0, true)
        }

        val btnGoToFilter = view!!.findViewById<TypefaceButton>(R.id.placeholder_empty_explore_btn_adjust_filters)
        btnGoToFilter.setOnClickListener {
            // The button on the empty-results placeholder only notifies the host through onHidden.
            mainListener?.onHidden()
        }

        updateExplorePlaces(0, true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        hostActivity = activity as? ToggleCallback
        mainListener = activity as? TabVisibilityListener
        return container?.inflate(com.symeren.android.R.layout.fragment_explore_places)
    }

    override fun onDestroy() {
        super.onDestroy()
        // cancel ongoing request if any
        presenter?.dispose()
        // Pairs with registerListeners in onActivityCreated.
        unregisterListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Stops the spinner and load-more and sets pagination from the current item count, then picks
     * a message. An IO error on an empty list shows the no-internet placeholder instead of a
     * toast, and an IO error with items already shown toasts the no-internet text. EVERYTHING_ELSE
     * toasts the internal-error text, and any other type toasts the error's own message.
     */
    override fun showError(error: ErrorObject, paging: OffsetPagination) {
        if (view == null) return
        view!!.findViewById<View>(R.id.explore_places_placeholder_empty_results).visibility = View.GONE
        view!!.findViewById<SwipeRefreshLayout>(R.id.explore_places_refresh).isRefreshing = false
        pagingAdapter?.setHasMore(false)
        pagingAdapter?.setOffsetPagination(placesAdapter?.itemCount ?: 0, paging)
        val message = when (error.errorType) {
            ErrorHandler.ErrorType.IO -> if (placesAdapter != null && placesAdapter!!.itemCount == 0) {
                view!!.findViewById<View>(R.id.explore_places_placeholder_no_internet).visibility = View.VISIBLE
                return
            } else {
                view!!.findViewById<View>(R.id.explore_places_placeholder_no_internet).visibility = View.GONE
                com.symeren.android.R.string.text_no_internet
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> com.symeren.android.R.string.text_internal_error
            else -> {
                showToast(error.message)
                return
            }
        }

        showToast(message)
    }

    override fun showLoading() {
        view?.findViewById<SwipeRefreshLayout>(R.id.explore_places_refresh)?.isRefreshing = true
    }

    /**
     * A refresh result replaces the list and pagination starts from its size; any other result is
     * appended and pagination uses the new total. Example: 20 items are shown and a next page of
     * 10 arrives with no spinner, so the adapter grows to 30 and setOffsetPagination gets 30.
     */
    override fun showPlaces(places: ArrayList<Business>, paging: OffsetPagination) {
        if (view == null) return
        // Emptiness is judged on the list that will be shown: this page on a refresh, otherwise
        // the adapter total as well.
        view!!.findViewById<View>(R.id.explore_places_placeholder_empty_results).visibility = if (places.isEmpty() &&
                (placesAdapter?.itemCount == 0 || view!!.findViewById<SwipeRefreshLayout>(R.id.explore_places_refresh).isRefreshing)) View.VISIBLE else View.GONE
        // Load-more is switched off on every result; loadMoreListener switches it on again for the
        // next page.
        pagingAdapter?.setHasMore(false)

        // The spinner marks a page-0 load from a pull, a retry or the first load; load-more
        // requests don't turn it on.
        if (view!!.findViewById<SwipeRefreshLayout>(R.id.explore_places_refresh).isRefreshing) {
            view!!.findViewById<SwipeRefreshLayout>(R.id.explore_places_refresh).isRefreshing = false
            placesAdapter?.setPlaces(places)
            pagingAdapter?.setOffsetPagination(places.size, paging)
        } else {
            placesAdapter?.appendPlaces(places)
            pagingAdapter?.setOffsetPagination(placesAdapter?.itemCount ?: 0, paging)
        }
    }

    /**
     * Hides the no-internet placeholder before each request and passes the repository's current
     * filter along.
     */
    override fun updateExplorePlaces(page: Int, setLoading: Boolean) {
        view?.findViewById<View>(R.id.explore_places_placeholder_no_internet)?.visibility = View.GONE
        presenter?.loadPlaces(page, presenter?.getFilter(), setLoading)
    }

    /**
     * Restores the adapter flags after a failed unfollow; here the third argument is the opposite
     * of follow, while onFollowFailed passes follow itself.
     */
    override fun onUnfollowFailed(placeId: Int, errorObject: ErrorObject, follow: Boolean, type: ResourceType) {
        if (follow) placesAdapter?.setPlaceStateFlags(placeId, follow, false) else placesAdapter?.setPlaceStateFlags(placeId, follow, true)
    }

    override fun onFollowFailed(placeId: Int, errorObject: ErrorObject, follow: Boolean, type: ResourceType) {
        if (follow) placesAdapter?.setPlaceStateFlags(placeId, follow, true) else placesAdapter?.setPlaceStateFlags(placeId, follow, false)
    }

    /**
     * Posts the change record even when the place isn't in the adapter; the updated business, the
     * DECLINE invite action and the analytics event follow only when it is found. The two later
     * events match this fragment's own bus listeners.
     */
    override fun onFollowed(placeId: Int, type: ResourceType) {
        eventBus().post(ChangeRecord(0, ChangeType.ADDED, placeId))
        val business = placesAdapter?.findPlaceById(placeId)
                ?: return
        eventBus().post(business.apply { followed = true })
        eventBus().post(InviteActionInfo(placeId, ResourceType.PLACE,
                InviteActionStatus.DECLINE))
        trackFollowEvent(true, business.name)
    }

    /**
     * Called from the presenter's doFinally, so the spinner stops once a load ends in success,
     * error or disposal.
     */
    override fun onCancel2() {
        if (view?.findViewById<SwipeRefreshLayout>(R.id.explore_places_refresh)?.isRefreshing == true) {
            view?.findViewById<SwipeRefreshLayout>(R.id.explore_places_refresh)?.isRefreshing = false
        }
    }

    /**
     * Same order as onFollowed, but without the invite action.
     */
    override fun onUnfollowed(placeId: Int, type: ResourceType) {
        eventBus().post(ChangeRecord(0, ChangeType.REMOVED, placeId))
        val business = placesAdapter?.findPlaceById(placeId)
                ?: return
        eventBus().post(business.apply { followed = false })
        trackFollowEvent(false, business.name)
    }

    /**
     * Tags the event with the place name and the explore screen as its source.
     */
    private fun trackFollowEvent(follow: Boolean, placeName: String) {
        getAnalytics().track(if (follow) EventType.PLACE_FOLLOW else EventType.PLACE_UNFOLLOW, mapOf(
                getString(com.symeren.android.R.string.text_analytics_place_name) to placeName,
                getString(com.symeren.android.R.string.text_analytics_source) to getString(com.symeren.android.R.string.text_analytics_explore)
        ))
    }

    /**
     * Marks a place selected in the adapter when a place invite action arrives on the bus, such as
     * the DECLINE posted by onFollowed; other resource types are ignored.
     */
    private val placeFollowListener = object : EventListeners.InviteActionCallback {
        override fun onEvent(data: InviteActionInfo) {
            if (data.resourceType != ResourceType.PLACE) {
                return
            }
            placesAdapter?.setPlaceSelected(data.resourceId, true)
        }
    }

    /**
     * Applies a Business posted on the bus, such as the one from onFollowed or onUnfollowed, to
     * the matching adapter item.
     */
    private val placeUpdateListener = object : EventListeners.SessionObserver {
        override fun onEvent(data: Business) {
            placesAdapter?.updatePlace(data)
        }
    }

    /**
     * A read unfollow request waits for confirmation. Yes submits it, while no or cancelling the
     * dialog calls setPlaceFlag with the request's pageNumber, or 0 when that is null. Every other
     * request is submitted at once.
     */
    private val requestListener = object : ActionInteractor.RequestListener {
        override fun onRequest(requestInfo: RequestInfo) {
            if (requestInfo is ResourceRequest &&
                    requestInfo.requestKind === RequestType.UNFOLLOW && requestInfo.isRead) {
                alert(com.symeren.android.R.string.text_unfollow_confirmation) {
                    yesButton {
                        interactor?.submitRequest(requestInfo)
                    }
                    noButton {
                        placesAdapter?.setPlaceFlag(requestInfo.pageNumber ?: 0, true)
                    }
                }.apply {
                    show()
                    dialog?.setOnCancelListener { _ ->
                        placesAdapter?.setPlaceFlag(requestInfo.pageNumber ?: 0, true)
                    }
                }
                // Returning here keeps the request from being submitted before the user answers.
                return
            }
            interactor?.submitRequest(requestInfo)
        }
    }

    private val placeClickListener = object : PlaceCallback {
        override fun onPlaceSelected(placeId: Int, shareUrl: String) {
            startActivity<PlaceDetailsActivity>(
                    "placeId" to placeId,
                    "shareUrl" to shareUrl)
        }

    }

    /**
     * Turns load-more on, then requests that page without the spinner, so showPlaces appends it.
     */
    private val loadMoreListener = object : IndexCallback {
        override fun onIndexSelected(page: Int) {
            pagingAdapter?.setHasMore(true)
            updateExplorePlaces(page, false)
        }

    }

    private fun registerListeners() {
        eventBus().register(placeUpdateListener, placeFollowListener)
    }

    private fun unregisterListeners() {
        eventBus().unregister(placeUpdateListener, placeFollowListener)
    }

    companion object {
        /**
         * Stores the keys that getTitle and getIconRes read back.
         */
        fun newInstance(title: String, @DrawableRes drawableRes: Int): ExplorePlacesFragment {
            val fragment = ExplorePlacesFragment()
            val args = Bundle()
            args.putString("title", title)
            args.putInt("drawable", drawableRes)
            fragment.arguments = args
            return fragment
        }
    }
}
