/*
 * Shows a paged list of people who can be invited to a place or an event, using the resource id,
 * name and type ordinal from the launching intent. Loading and status changes go through an
 * InvitesContract presenter, which reports back through the InvitesView methods. Results fill a
 * PeopleToInviteAdapter wrapped in a LoadMoreAdapter, which asks for further pages. A successful
 * status change is posted on the event bus as InviteStatusInfo. This activity's own bus listener,
 * registered in onCreate and removed in onDestroy, then applies the change to the adapter. Errors
 * reset the affected row, or show a placeholder or a toast, depending on their type.
 */
package com.symeren.android.ui.main.details.invites

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import com.symeren.android.app.log.Logger
import com.symeren.android.R
import com.symeren.android.analytics.AnalyticsManager
import com.symeren.android.analytics.EventType
import com.symeren.android.data.InviteRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.observer.EventListeners
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.invite.InviteStatusInfo
import com.symeren.android.model.invite.InviteeItem
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.IndexCallback
import com.symeren.android.ui.decoration.DividerDecoration
import com.symeren.android.ui.main.details.invites.adapter.PeopleToInviteAdapter
import com.symeren.android.ui.main.details.invites.adapter.PeopleToInviteDelegate
import com.symeren.android.ui.main.profile.public_profile.PublicProfileActivity
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.ui.widget.CustomProgress
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.getAnalytics
import com.symeren.android.util.eventBus
import com.symeren.android.util.showToast
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class PeopleToInviteActivity : BaseActivity(), InvitesContract.InvitesView {
    private lateinit var presenter: InvitesContract.InvitesPresenter
    private lateinit var peopleAdapter: PeopleToInviteAdapter
    private lateinit var pagingAdapter: LoadMoreAdapter

    private var loadingDialog: ProcessProgressDialog? = null

    private var resourceId = 0
    private var resourceType: ResourceType = ResourceType.PLACE
    private var resourceName = ""

    /**
     * Events for a different resource type are dropped. For the same type, the adapter is updated
     * by data.resourceId, which showInvite fills with the invitee's id.
     */
    private val inviteListener = object : EventListeners.InviteObserver {
        override fun onEvent(data: InviteStatusInfo) {
            if (data.resourceType != resourceType) {
                return
            }

            peopleAdapter.updateInviteStatus(data.resourceId, data.inviteStatus)
        }
    }

    /**
     * Called by LoadMoreAdapter with the next index. It shows the load-more footer and requests
     * that page with reload false.
     */
    private val pagingListener = object : IndexCallback {
        override fun onIndexSelected(index: Int) {
            pagingAdapter.setHasMore(true)
            loadInvites(index, false)
        }
    }

    private val peopleListener = object : PeopleToInviteDelegate.PeopleToInviteCallback {
        override fun onItemClicked(userId: Int) {
            startActivity<PublicProfileActivity>("userId" to userId)
        }

        // Passes the requested status on together with this screen's resourceId. Places and events
        // go to different presenter methods, and any other type is only logged.
        override fun onInviteClicked(userId: Int, resourceType: ResourceType, status: Int) {
            when (resourceType) {
                ResourceType.PLACE -> presenter.updateInviteStatus(resourceId, userId, status)
                ResourceType.EVENT -> presenter.removeInvite(resourceId, userId, status)
                else -> Logger.error("Unused resource type $resourceType")
            }
        }
    }

    override fun showLoading() {
        findViewById<CustomProgress>(R.id.people_to_invite_progress).visibility = View.VISIBLE
    }

    /**
     * Hides the same progress view that showLoading makes visible.
     */
    override fun onCancel2() {
        findViewById<CustomProgress>(R.id.people_to_invite_progress).visibility = View.GONE
    }

    /**
     * Resets the row at position through the adapter, then reports the error the same way a failed
     * load does.
     */
    override fun showErrorForPosition(errorObject: ErrorObject, position: Int) {
        peopleAdapter.resetInviteStatus(position)

        isVersionWarningShown(errorObject)
    }

    override fun showErrorWithStatus(errorObject: ErrorObject, offsetPagination: OffsetPagination) {
        findViewById<TypefaceTextView>(R.id.people_to_invite_tv_placeholder).visibility = View.GONE

        onLoadFailed(errorObject, offsetPagination)
    }

    /**
     * Tracks analytics first, then posts the change. The list is updated through inviteListener,
     * which is registered on the same bus.
     */
    override fun showInvite(userInvite: InviteeItem) {
        trackInviteEvent()

        eventBus().post(InviteStatusInfo(userInvite.id, resourceType, userInvite.inviteStatus))
    }

    override fun showInvites(listOfPeople: MutableList<InviteeItem>, offsetPagination: OffsetPagination, offset: Int) {
        displayInvites(listOfPeople, offsetPagination, offset)
    }

    override fun showProgress() {
        loadingDialog?.showCancelable(false)
    }

    override fun hideProgress() {
        loadingDialog?.hide()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_people_to_invite)

        setupToolbar()
        // The listener stays registered until onDestroy, so it also gets events while the activity
        // is stopped.
        register()

        // A missing name becomes an empty string, and a missing id becomes 0.
        resourceName = intent.getStringExtra("resourceName") ?: ""
        resourceId = intent.getIntExtra("resourceId", 0)
        val ordinal = intent.getIntExtra("ordinal", 0)
        // Takes the enum constant at the passed ordinal, or at 0 when none was passed. An ordinal
        // outside the enum's range throws ArrayIndexOutOfBoundsException here.
        resourceType = ResourceType.values()[ordinal]

        loadingDialog = ProcessProgressDialog(this)

        val placeRepository = InviteRepository(this)
        presenter = PeopleInvitePresenter(placeRepository, this)

        peopleAdapter = PeopleToInviteAdapter(this, peopleListener)
        // The RecyclerView is given the paging wrapper, not peopleAdapter directly. The same
        // dimension is used for both padding arguments.
        pagingAdapter = LoadMoreAdapter(peopleAdapter, dimen(R.dimen.paging_progress_padding), dimen(R.dimen.paging_progress_padding))
        pagingAdapter.setOffsetPaginationListener(pagingListener)

        val recyclerView = findViewById<RecyclerView>(R.id.people_to_invite_rv)
        recyclerView.adapter = pagingAdapter
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(baseContext)
        val marginStart = recyclerView.context.dimen(R.dimen.item_followers_iv_margin_start)
        val divider = ContextCompat.getDrawable(baseContext, R.drawable.divider)!!
        recyclerView.addItemDecoration(DividerDecoration(marginStart, divider))

        // Retry hides the no-internet placeholder and reloads index 0 with reload left at true.
        // Pull-to-refresh below passes false instead.
        findViewById<TypefaceButton>(R.id.placeholder_no_internet_btn_retry).onClick {
            findViewById<View>(R.id.people_to_invite_placeholder_no_internet).visibility = View.GONE
            loadInvites(0)
        }

        findViewById<SwipeRefreshLayout>(R.id.people_to_invite_refresh).setOnRefreshListener {
            findViewById<View>(R.id.people_to_invite_placeholder_no_internet).visibility = View.GONE
            loadInvites(0, false)
        }

        loadInvites(0)
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.dispose()
        unregister()
    }

    override fun onStop() {
        // Dismisses the progress dialog whenever the screen stops, even if a request is still
        // running.
        hideProgress()

        super.onStop()
    }

    /**
     * reload defaults to true, which the first load and retry use. Paging and refresh pass false.
     */
    private fun loadInvites(page: Int, reload: Boolean = true) {
        when (resourceType) {
            ResourceType.PLACE -> presenter.setInviteAccepted(resourceId, page, reload)
            ResourceType.EVENT -> presenter.declineInvite(resourceId, page, reload)
            else -> Logger.error("Unused resource type $resourceType")
        }
    }

    /**
     * An IO error shows the no-internet placeholder when the list is empty, and a toast otherwise.
     * EVERYTHING_ELSE shows the internal error toast. Any other type shows the error object's own
     * message.
     */
    private fun isVersionWarningShown(errorObject: ErrorObject) {
        val messageRes = when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                if (peopleAdapter.itemCount == 0) {
                    findViewById<View>(R.id.people_to_invite_placeholder_no_internet).visibility = View.VISIBLE
                    // Returns early so that no toast appears over the placeholder.
                    return
                }
                R.string.text_no_internet
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> R.string.text_internal_error
            else -> {
                showToast(errorObject.message)
                return
            }
        }

        showToast(messageRes)
    }

    private fun displayInvites(list: MutableList<InviteeItem>, pagination: OffsetPagination, offset: Int) {
        // The footer is turned off before the rows change.
        pagingAdapter.setHasMore(false)

        // Visibility depends only on the list in this response, not on rows already shown.
        findViewById<TypefaceTextView>(R.id.people_to_invite_tv_placeholder).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE

        // Offset 0 replaces the rows and ends any pull-to-refresh. Other offsets append, so
        // pagination gets the adapter's full count. For example, 20 rows plus a page of 10 gives
        // 30.
        if (offset == 0) {
            findViewById<SwipeRefreshLayout>(R.id.people_to_invite_refresh).isRefreshing = false

            peopleAdapter.setItems(list)

            pagingAdapter.setOffsetPagination(list.size, pagination)
        } else {
            peopleAdapter.addItems(list)
            pagingAdapter.setOffsetPagination(peopleAdapter.itemCount, pagination)
        }
    }

    /**
     * Stops the footer and the refresh spinner, and sets pagination to the number of rows already
     * shown before reporting the error.
     */
    private fun onLoadFailed(errorObject: ErrorObject, pagination: OffsetPagination) {
        pagingAdapter.setHasMore(false)
        findViewById<SwipeRefreshLayout>(R.id.people_to_invite_refresh).isRefreshing = false

        pagingAdapter.setOffsetPagination(peopleAdapter.itemCount, pagination)

        isVersionWarningShown(errorObject)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.people_to_invite_toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.people_to_invite_toolbar).setNavigationIcon(R.drawable.ic_back)

        findViewById<Toolbar>(R.id.people_to_invite_toolbar).setNavigationOnClickListener {
            finish()
        }
    }

    private fun register() {
        eventBus().register(inviteListener)
    }

    private fun unregister() {
        eventBus().unregister(inviteListener)
    }

    /**
     * Picks the analytics event and the property key from the resource type, then sends the
     * resource name under that key. Other types are logged and nothing is tracked.
     */
    private fun trackInviteEvent() {
        val analytics: AnalyticsManager
        val type: EventType
        val nameRes: Int

        when (resourceType) {
            ResourceType.EVENT -> {
                analytics = getAnalytics()
                type = EventType.EVENT_INVITE
                nameRes = R.string.text_analytics_event_name
            }
            ResourceType.PLACE -> {
                analytics = getAnalytics()
                type = EventType.PLACE_RECOMMEND
                nameRes = R.string.text_analytics_place_name
            }
            else -> {
                Logger.error("Unknown type $resourceType")
                return
            }
        }

        analytics.track(type, mapOf(getString(nameRes) to resourceName))
    }
}
