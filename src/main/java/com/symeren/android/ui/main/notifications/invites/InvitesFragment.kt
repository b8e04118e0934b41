/*
 * Shows a paged list of place and event invites inside the notifications pager and sends the
 * user's actions on them to a presenter. onActivityCreated builds the presenter, the adapter and
 * its LoadMoreAdapter wrapper, wires the refresh and retry controls, and starts the first load.
 * Presenter results come back through the view-contract methods, which replace, append or prepend
 * adapter rows. Accept and decline results are posted on the event bus as InviteActionInfo, and
 * this fragment's own inviteActionListener removes rows when it receives them. Badge-count events
 * fetch newer invites and show the tab dot, which is hidden once the tab is visible with the list
 * at its top.
 */
package com.symeren.android.ui.main.notifications.invites

import android.app.Fragment
import android.arch.lifecycle.Lifecycle
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.symeren.android.app.log.Logger
import com.symeren.android.R
import com.symeren.android.analytics.EventType
import com.symeren.android.data.InviteRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.data.api.response.HighlightedText
import com.symeren.android.observer.EventListeners
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.invite.InviteActionInfo
import com.symeren.android.model.invite.InviteActionStatus
import com.symeren.android.model.notifications.notifications.BadgeCount
import com.symeren.android.model.notifications.notifications.NotificationItem
import com.symeren.android.model.pagination.CursorPagination
import com.symeren.android.ui.IdCallback
import com.symeren.android.ui.dialogs.RewardDialog
import com.symeren.android.ui.main.details.event.EventDetailsActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.notifications.NotificationsPagerAdapter
import com.symeren.android.ui.main.notifications.NotificationsTab
import com.symeren.android.ui.main.notifications.NotificationTypeListener as UpdateDotListener
import com.symeren.android.ui.main.notifications.invites.adapter.InvitesAdapter
import com.symeren.android.ui.main.notifications.invites.adapter.InvitesAdapterCallbacks
import com.symeren.android.ui.main.profile.public_profile.PublicProfileActivity
import com.symeren.android.ui.main.tickets.TicketsCategoriesActivity
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.ui.widget.CustomProgress
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefacePath
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.ui.decoration.GroupSpacingDecoration
import com.symeren.android.util.getAnalytics
import com.symeren.android.util.eventBus
import com.symeren.android.util.inflate
import com.symeren.android.util.scrollToTop
import com.symeren.android.util.showToast
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class InvitesFragment : Fragment(), NotificationsTab, InviteNotificationsContract.InviteNotificationsView {

    /**
     * Created in onActivityCreated and disposed in onDestroy; every call goes through ?. so calls
     * made before creation do nothing.
     */
    private var presenter: InviteNotificationsContract.InviteNotificationsPresenter? = null
    /**
     * Holds the rows themselves; the RecyclerView is given loadMoreHelper, which wraps this
     * adapter.
     */
    private var adapter: InvitesAdapter? = null
    /**
     * Wrapper for infinite scrolling
     *
     * */
    private var loadMoreHelper: LoadMoreAdapter? = null
    /**
     * Shown by showActionProgress and hidden by hideLoading, which onStop also calls.
     */
    private var progressOverlay: ProcessProgressDialog? = null
    /**
     * A single RewardDialog is reused for every accepted invite; its text is replaced before each
     * show.
     */
    private var infoDialog: RewardDialog? = null
    /**
     * Set in onCreateView by casting the host activity, so the host must implement this listener
     * or the cast throws.
     */
    private var updateDotListener: UpdateDotListener? = null
    /**
     * Loaded in onActivityCreated; onResourceResult reads it, so it must not run before that.
     */
    private lateinit var boldFont: Typeface

    /**
     * Bus events
     * */
    private val notificationListener = object : EventListeners.NotificationCallback {
        // A zero count is ignored. With no rows the list loads from scratch; otherwise the first
        // row's timestamp is passed, e.g. a top row stamped 1500 sends 1500 as the second
        // argument. The return inside the inline run leaves onEvent, so an empty list does not
        // show the dot.
        override fun onEvent(data: BadgeCount) {
            if (data.count == 0) return
            adapter?.run {
                if (getItems().isEmpty()) {
                    presenter?.loadNotifications(null, null, false)
                    return
                }
                presenter?.loadNotifications(null, getItems()[0].timestamp, false)
            }
            updateDotVisibility(show = true)
        }
    }

    private val inviteActionListener = object : EventListeners.InviteActionCallback {
        override fun onEvent(data: InviteActionInfo) {
            // Only place and event actions touch this list. ACCEPT and DECLINE_ALL drop every row
            // for the resource, while DECLINE drops one row by the id it carries and logs if that
            // id is null. The empty placeholder is then shown exactly when the adapter has no
            // rows.
            if (data.resourceType == ResourceType.PLACE || data.resourceType == ResourceType.EVENT) {
                when(data.inviteActionStatus) {
                    InviteActionStatus.ACCEPT, InviteActionStatus.DECLINE_ALL -> adapter?.removeByIdAndType(
                        data.resourceId, data.resourceType)
                    InviteActionStatus.DECLINE -> {
                        data.count?.let { adapter?.removeItemById(it) } ?: Logger.log("Invite id is null")
                    }
                    else -> {}
                }
                view?.findViewById<TypefaceTextView>(R.id.notifications_invites_tv_placeholder)?.run {
                    visibility = if (adapter?.itemCount == 0) View.VISIBLE else View.GONE
                }
            }
        }
    }

    /**
     * Recycler view load more listener
     * */
    private val loadMoreListener: IdCallback = object : IdCallback {
        // Called by LoadMoreAdapter with the next cursor id; hasMore stays true until
        // onInvitesPageLoaded or onErrorWithPage sets it back to false.
        override fun onIdSelected(id: Long?) {
            loadMoreHelper?.setHasMore(true)
            presenter?.loadNotifications(id, null, false)
        }
    }

    /**
     * Adapter clicks listener
     * */
    private val adapterListener: InvitesAdapterCallbacks = object : InvitesAdapterCallbacks {
        override fun onInviteClicked(userId: Int) {
            // Opens the profile of the user who sent the invite.
            startActivity<PublicProfileActivity>("userId" to userId)
        }

        override fun onResourceClicked(id: Int, resourceType: ResourceType) {
            when (resourceType) {
                // The two detail screens expect different extra keys, "placeId" and "id".
                ResourceType.PLACE -> startActivity<PlaceDetailsActivity>("placeId" to id)
                ResourceType.EVENT -> startActivity<EventDetailsActivity>("id" to id)
                else -> Logger.log("Unused resource type $resourceType")
            }
        }


        // Place invites are accepted through the presenter. Event invites open ticket categories
        // with both ids instead of calling the presenter; other types are only logged.
        override fun onResourceAccepted(inviteId: Int, resourceId: Int, resourceType: ResourceType) {
            when (resourceType) {
                ResourceType.PLACE -> presenter?.acceptInvite(inviteId, resourceId, resourceType)
                ResourceType.EVENT -> startActivity<TicketsCategoriesActivity>(
                    "id" to resourceId,
                    "inviteId" to inviteId)
                else -> Logger.log("Unused resource type $resourceType")
            }
        }

        override fun onResourceDeclined(inviteId: Int, resourceId: Int, resourceType: ResourceType) {
            // Unlike accept, decline goes to the presenter for every resource type.
            presenter?.declineInvite(inviteId, resourceId, resourceType)
        }
    }

    private fun updateDotVisibility(show: Boolean) {
        // Asks the host activity to show or hide the dot on the INVITES tab.
        updateDotListener?.onFilterChanged(
            NotificationsPagerAdapter.NotificationType.INVITES,
            show)
    }

    private fun trackInviteAction(resourceId: Int, resourceType: ResourceType, isAccepted: Boolean) {
        // The name comes from the adapter; if it returns null, nothing is tracked. Places record
        // both accept and decline, while events record declines only.
        adapter?.getNameForResource(resourceId, resourceType)?.run {
            when (resourceType) {
                ResourceType.PLACE -> {
                    getAnalytics().track(
                        if (isAccepted) EventType.PLACE_ACCEPT_RECOMMENDATION else EventType.PLACE_DECLINE_RECOMMENDATION,
                        mapOf(
                            getString(R.string.text_analytics_place_name) to this,
                            getString(R.string.text_analytics_source) to getString(R.string.text_analytics_invitations)
                        ))
                }
                ResourceType.EVENT -> {
                    if (!isAccepted)
                        getAnalytics().track(
                            EventType.EVENT_INVITATION_DECLINE,
                            mapOf(
                                getString(R.string.text_analytics_event_name) to this,
                                getString(R.string.text_analytics_source) to getString(R.string.text_analytics_invitations)
                            ))
                }
                else -> Logger.log("Unknown type $resourceType")
            }
        }
    }

    /**
     * Error handler
     * */
    private fun handleError(errorObject: ErrorObject) {
        // An IO error on an empty list shows the no-internet placeholder instead of a toast. With
        // rows on screen it shows a toast. EVERYTHING_ELSE shows a generic internal error, and any
        // other type shows the error's own message.
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                if (adapter?.itemCount == 0) {
                    view!!.findViewById<View>(R.id.notifications_invites_placeholder_no_internet).visibility =
                        View.VISIBLE
                    return
                }
                showToast(
                    R.string.text_no_internet
                )
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> {
                showToast(
                    R.string.text_internal_error
                )
            }
            else -> {
                showToast(errorObject.message)
            }
        }
    }

    private fun subscribeEvents() {
        // Registered together in onActivityCreated and removed together in onDestroy by
        // unsubscribeEvents.
        eventBus().register(inviteActionListener, notificationListener)
    }

    private fun unsubscribeEvents() {
        eventBus().unregister(inviteActionListener, notificationListener)
    }

    //--------------------------------------------------------------------------------------------
    // View contract implementation
    //--------------------------------------------------------------------------------------------
    override fun showLoading() {
        // Shows the inline progress; onCancel2 hides it.
        view?.findViewById<CustomProgress>(R.id.notifications_invites_progress)?.run {
            visibility = View.VISIBLE
        }
    }

    override fun onResourceResult(resourceId: Int, resourceType: ResourceType, acceptInviteResponse: HighlightedText) {
        trackInviteAction(resourceId, resourceType, true)
        // The dialog is shown only while the host is at least STARTED, because a fragment
        // transaction after state is saved throws. The cast requires the host to be a
        // FragmentActivity. The ACCEPT post always runs, so inviteActionListener removes every row
        // for the resource.
        if ((activity as FragmentActivity).lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            infoDialog?.run {
                setText(acceptInviteResponse.buildStyledText(this@InvitesFragment.activity, boldFont))
            }
            infoDialog?.show(fragmentManager, infoDialog?.tag)
        }
        eventBus().post(
            InviteActionInfo(
                resourceId,
                resourceType,
                InviteActionStatus.ACCEPT))
    }

    override fun onError(errorObject: ErrorObject) {
        // Only logs; nothing changes on screen.
        Logger.log(errorObject.message)
    }

    override fun onErrorWithPage(errorObject: ErrorObject, cursorPagination: CursorPagination) {
        // Stops the refresh spinner and paging but keeps the returned cursor for later loads. The
        // empty placeholder is hidden so handleError decides what appears.
        view!!.findViewById<SwipeRefreshLayout>(R.id.notifications_invites_refresh).run {
            isRefreshing = false
        }
        loadMoreHelper?.setHasMore(false)
        loadMoreHelper?.setCursorPagination(cursorPagination)
        view!!.findViewById<TypefaceTextView>(R.id.notifications_invites_tv_placeholder).run {
            visibility = View.GONE
        }
        handleError(errorObject)
    }

    override fun onInvitesLoaded(listOfNotifications: List<NotificationItem>) {
        // Rows delivered here go to the top of the list, ahead of existing ones.
        adapter?.prependItems(listOfNotifications)
    }

    override fun onInvitesPageLoaded(listOfNotifications: List<NotificationItem>,
                                     cursorPagination: CursorPagination,
                                     businessTimeStamp: Long?) {
        loadMoreHelper?.setHasMore(false)
        // The adapter count is read before the rows change. The placeholder shows for an empty
        // fresh load, or for an empty next page when the adapter is already empty. An empty next
        // page with ten rows on screen keeps it hidden.
        view!!.findViewById<TypefaceTextView>(R.id.notifications_invites_tv_placeholder)
            .visibility = if (listOfNotifications.isEmpty() && (businessTimeStamp == null || adapter?.itemCount == 0)) View.VISIBLE else View.GONE
        // A null business timestamp means a first page or refresh, so the rows are replaced.
        // Otherwise the page is appended after the existing rows.
        if (businessTimeStamp == null) {
            //hide dot while it's active instance
            if (userVisibleHint)
                // The dot is cleared only when this tab is the one the user sees.
                updateDotVisibility(show = false)
            //clear existing data and show fresh invites
            view!!.findViewById<SwipeRefreshLayout>(R.id.notifications_invites_refresh).run {
                isRefreshing = false
            }
            adapter?.setItems(listOfNotifications)
            loadMoreHelper?.setCursorPagination(cursorPagination)
        } else {
            //load more invites
            loadMoreHelper?.setCursorPagination(cursorPagination)
            adapter?.appendItems(listOfNotifications)
        }
    }

    override fun onCancel2() {
        // Hides the inline progress that showLoading made visible.
        view?.findViewById<CustomProgress>(R.id.notifications_invites_progress)?.run {
            visibility = View.GONE
        }
    }

    override fun onAcceptError(errorObject: ErrorObject) {
        handleError(errorObject)
    }

    override fun showActionProgress() {
        // Shows the overlay used while an accept or decline request runs.
        progressOverlay?.showCancelable(false)
    }

    override fun hideLoading() {
        progressOverlay?.hide()
    }

    override fun onResourceAccepted(inviteId: Int, resourceId: Int, resourceType: ResourceType) {
        // Records a decline, then posts DECLINE with the invite id so inviteActionListener removes
        // that single row rather than every row for the resource.
        trackInviteAction(resourceId, resourceType, false)
        eventBus().post(
            InviteActionInfo(
                resourceId,
                resourceType,
                InviteActionStatus.DECLINE,
                inviteId))
    }

    override fun onDeclineError(errorObject: ErrorObject) {
        handleError(errorObject)
    }

    //--------------------------------------------------------------------------------------------
    // Lifecycle methods
    //--------------------------------------------------------------------------------------------
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Loaded before any load starts, because onResourceResult needs it.
        boldFont = Typeface.createFromAsset(activity.assets, TypefacePath.ROBOTO_BOLD.path)

        // Subscribing before the adapter exists means an early badge event skips the reload but
        // still shows the dot.
        subscribeEvents()
        // Initialize dialog
        infoDialog = RewardDialog()
        progressOverlay = ProcessProgressDialog(activity)

        // The adapter is passed the click callbacks; its creation precedes the RecyclerView
        // wiring, which only runs inside adapter?.let.
        presenter = InvitesPresenter(InviteRepository(activity), this)
        adapter = InvitesAdapter(activity, adapterListener)
        adapter?.let {
            val padding = activity.dimen(R.dimen.paging_progress_padding)
            // The same padding value is passed for both paging arguments.
            loadMoreHelper = LoadMoreAdapter(
                it,
                padding,
                padding).apply {
                this.setCursorPaginationListener(loadMoreListener)
            }

            view!!.findViewById<RecyclerView>(R.id.notifications_invites_rv).apply {
                // The wrapper, not the bare adapter, is attached so the paging callback can fire.
                adapter = loadMoreHelper
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(activity)
                addItemDecoration(
                    GroupSpacingDecoration(context.dimen(R.dimen.tickets_items_padding)))
            }
        }
        view!!.findViewById<SwipeRefreshLayout>(R.id.notifications_invites_refresh).apply {
            // Pull-to-refresh hides the no-internet placeholder and reloads from the start with
            // false as the last argument, while retry and the first load pass true.
            setOnRefreshListener {
                view!!.findViewById<View>(R.id.notifications_invites_placeholder_no_internet).visibility = View.GONE
                presenter?.loadNotifications(null, null, false)
            }
        }
        view!!.findViewById<TypefaceButton>(R.id.placeholder_no_internet_btn_retry).onClick {
            view!!.findViewById<View>(R.id.notifications_invites_placeholder_no_internet).visibility = View.GONE
            presenter?.loadNotifications(null, null, true)
        }
        // The first load runs after every control is wired, so results find the views in place.
        presenter?.loadNotifications(null, null, true)

        view?.findViewById<RecyclerView>(R.id.notifications_invites_rv)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Scrolling back to the top while this tab is visible clears the dot.
                if (recyclerView.computeVerticalScrollOffset() == 0 && userVisibleHint) {
                    updateDotVisibility(show = false)
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup, savedInstanceState: Bundle?): View? {
        // Returns the layout for this tab after taking the host as the dot listener.
        updateDotListener = activity as UpdateDotListener
        return container.inflate(R.layout.fragment_invites_notifications)
    }

    //--------------------------------------------------------------------------------------------
    // NotificationsTab implementation
    //--------------------------------------------------------------------------------------------
    override fun getTitle(): String =
        arguments.getString("title")

    /**
     * Only scrolls to the top; it does not reload.
     */
    override fun refresh() {
        view?.findViewById<RecyclerView>(R.id.notifications_invites_rv)?.run {
            scrollToTop()
        }
    }

    override fun onDestroy() {
        // The presenter is disposed before the bus listeners are removed.
        super.onDestroy()
        presenter?.dispose()
        unsubscribeEvents()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStop() {
        // The action overlay is hidden before the fragment stops so it does not outlive the
        // visible screen.
        hideLoading()
        super.onStop()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Nothing happens when the tab is hidden. When it becomes visible at the top of a
        // non-empty list, the dot is cleared; the userVisibleHint check matches isVisibleToUser
        // after super.
        if (!isVisibleToUser) return
        //check we at the top
        view?.findViewById<RecyclerView>(R.id.notifications_invites_rv)?.run {
            if (computeVerticalScrollOffset() == 0 && this@InvitesFragment.adapter?.itemCount != 0 && this@InvitesFragment.userVisibleHint) {
                updateDotVisibility(show = false)
            }
        }
    }

    companion object Factory {
        /**
         * The title is stored in the arguments bundle, where getTitle reads it back.
         */
        fun newInstance(title: String): InvitesFragment {
            return InvitesFragment().apply {
                arguments = Bundle().apply {
                    putString("title", title)
                }
            }
        }
    }
}
