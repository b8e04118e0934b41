/*
 * Shows a pull-to-refresh, paged list of friend activity notifications and acts as the view for a
 * presenter that loads them through the repository. The presenter calls back into
 * onNotificationsPageLoaded (first page, refresh or load more), onNotificationsLoaded (newer
 * items) or the error methods. An event-bus listener asks for items newer than the top one and
 * lights the FRIENDS update dot. Scrolling to the top or becoming visible with items clears the
 * dot. Setup happens in onActivityCreated, and the listener and presenter subscriptions are
 * released in onDestroy.
 */
package com.symeren.android.ui.main.notifications.friends

import android.app.Fragment
import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.symeren.android.app.log.Logger
import com.symeren.android.R
import com.symeren.android.ui.main.notifications.NotificationsPagerAdapter
import com.symeren.android.ui.main.notifications.NotificationTypeListener as UpdateDotListener
import com.symeren.android.ui.main.notifications.NotificationsTab
import com.symeren.android.ui.main.notifications.friends.adapter.FriendsNotificationsAdapter
import com.symeren.android.ui.main.notifications.friends.adapter.FriendsNotificationDelegate
import com.symeren.android.ui.main.profile.public_profile.PublicProfileActivity
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.ui.IdCallback
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.MainRepository
import com.symeren.android.model.notifications.notifications.ActivityNotification
import com.symeren.android.model.pagination.CursorPagination
import com.symeren.android.ui.decoration.DividerDecoration
import com.symeren.android.util.inflate
import com.symeren.android.util.eventBus
import com.symeren.android.util.scrollToTop
import com.symeren.android.util.showToast
import com.symeren.android.observer.EventListeners.NotificationDataListener

import kotlinx.android.synthetic.main.fragment_notifications_friends.*

import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class FriendsNotificationsFragment : Fragment(), NotificationsTab, FriendNotificationsContract.FriendNotificationsView {
    override fun getTitle(): String {
        // Reads the title stored by newInstance, so the fragment must be created through
        // newInstance or there is no title to read.
        return arguments.getString(KEY_TITLE)
    }

    private var presenter: FriendNotificationsContract.FriendNotificationsPresenter? = null
    private var adapter: FriendsNotificationsAdapter? = null
    private var paginator: LoadMoreAdapter? = null
    private var updateDotListener: UpdateDotListener? = null


    /**
     * Does nothing until onCreateView has set updateDotListener from the host activity.
     */
    private fun setUpdateDotVisible(visible: Boolean) {
        updateDotListener?.onFilterChanged(NotificationsPagerAdapter.NotificationType.FRIENDS, visible)
    }

    /**
     * Each event requests only items newer than the current top item, for example a top sequence
     * of 120 gives loadNotifications(null, 120, false), so the presenter routes the result to
     * onNotificationsLoaded, which prepends it. With an empty list there is no anchor, so it does
     * a full reload instead. The dot is set even when the adapter is not yet created.
     */
    private val notificationsListener = object : NotificationDataListener {
        override fun onEvent(data: ActivityNotification) {
            val adapter = this@FriendsNotificationsFragment.adapter
            if (adapter != null) {
                if (adapter.items.isEmpty()) {
                    presenter?.loadNotifications(null, null, false)
                    return
                }
                val fromSequence = adapter.items[0].sequence.toLong()

                presenter?.loadNotifications(null, fromSequence, false)
            }
            setUpdateDotVisible(true)
        }
    }

    private fun registerListener() {
        eventBus().register(notificationsListener)
    }

    private fun unregisterListener() {
        eventBus().unregister(notificationsListener)
    }

    companion object {
        private const val KEY_TITLE = "title"
        fun newInstance(title: String): FriendsNotificationsFragment {
            val fragment = FriendsNotificationsFragment()
            val args = Bundle()
            args.putString(KEY_TITLE, title)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Casts the host to FragmentActivity and touches the progress view only once the host is at
     * least STARTED.
     */
    override fun showLoading() {
        val lifeCycle = (activity as FragmentActivity).lifecycle

        if (lifeCycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            notifications_friends_progress?.visibility = View.VISIBLE
        }
    }

    override fun onError(errorObject: ErrorObject) {
        Logger.log(errorObject.message)
    }

    /**
     * Called for failed first, refresh or load-more requests. It stops the swipe spinner, turns
     * off load-more and stores the cursor the presenter built from the failed before value.
     */
    override fun onErrorWithPage(errorObject: ErrorObject, cursorPagination: CursorPagination) {
        notifications_friends_refresh.isRefreshing = false
        paginator?.setHasMore(false)
        paginator?.setCursorPagination(cursorPagination)

        notifications_friends_tv_placeholder.visibility = View.GONE

        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                // show the no internet placeholder only while the list is empty
                if (adapter?.itemCount == 0) {
                    notifications_friends_placeholder_no_internet.visibility = View.VISIBLE
                } else {
                    showToast(R.string.text_no_internet)
                }
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> {
                showToast(R.string.text_internal_error)
            }
            else -> {
                showToast(errorObject.message)
            }
        }

    }

    /**
     * Results of since-requests are newer than everything shown, so they go on top rather than
     * replacing the list.
     */
    override fun onNotificationsLoaded(listOfNotifications: List<ActivityNotification>) {
        adapter?.prependItems(listOfNotifications)
    }

    /**
     * Example: a load-more that returns nothing while 20 items are shown has a non-null before and
     * itemCount 20, so the placeholder stays hidden.
     */
    override fun onNotificationsPageLoaded(listOfNotifications: List<ActivityNotification>, cursorPagination: CursorPagination, before: Long?) {
        paginator?.setHasMore(false)
        // Shown only when the response is empty and the list will hold nothing else.
        notifications_friends_tv_placeholder.visibility = if (listOfNotifications.isEmpty() && (before == null || adapter?.itemCount == 0)) View.VISIBLE else View.GONE

        // A null before means a first load or pull-to-refresh, so the whole list is replaced. The
        // dot is cleared only if this tab is the one the user sees.
        if (before == null) {
            if (userVisibleHint) {
                setUpdateDotVisible(false)
            }
            notifications_friends_refresh.isRefreshing = false
            adapter?.replaceItems(listOfNotifications)
            paginator?.setCursorPagination(cursorPagination)
        } else {
            paginator?.setCursorPagination(cursorPagination)
            adapter?.appendItems(listOfNotifications)
        }
    }

    /**
     * Runs from the presenter's doFinally after each request ends, hiding the progress view under
     * the same lifecycle guard as showLoading.
     */
    override fun onCancel2() {
        val lifeCycle = (activity as FragmentActivity).lifecycle

        if (lifeCycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            notifications_friends_progress?.visibility = View.GONE
        }
    }

    /**
     * The paginator reports the cursor to load older items from. hasMore is set true while the
     * request runs, and both result handlers reset it to false.
     */
    private val paginationListener = object : IdCallback {
        override fun onIdSelected(before: Long?) {
            paginator?.setHasMore(true)
            presenter?.loadNotifications(before, null, false)
        }
    }

    private val adapterListener = object : FriendsNotificationDelegate.FriendsNotificationsCallback {
        override fun onItemClick(userId: Int) {
            // PublicProfileActivity receives the user id under the extra key "userId".
            activity.startActivity<PublicProfileActivity>("userId" to userId)
        }

        override fun onNotificationClick(notification: ActivityNotification) {
            notification.openTarget(activity)
        }
    }

    /**
     * Only scrolls the list to the top; it does not reload.
     */
    override fun refresh() {
        notifications_friends_rv?.scrollToTop(10)
    }

    /**
     * The listener is registered before the presenter and adapter exist. An early event then only
     * sets the dot, because the adapter is still null.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        registerListener()

        presenter = FriendsNotificationsPresenter(MainRepository(activity), this)
        adapter = FriendsNotificationsAdapter(activity, adapterListener)
        adapter?.let {
            val padding = activity.dimen(R.dimen.paging_progress_padding)
            // The RecyclerView gets the paginator, which wraps the items adapter, not the items
            // adapter itself.
            paginator = LoadMoreAdapter(it, padding, padding)
            paginator?.setCursorPaginationListener(paginationListener)
            val recyclerView = notifications_friends_rv
            recyclerView.adapter = paginator
            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = LinearLayoutManager(activity)
            val startPadding = recyclerView.context.dimen(R.dimen.item_activity_iv_margin_start)
            // The !! throws if the divider drawable cannot be loaded.
            recyclerView.addItemDecoration(DividerDecoration(startPadding, ContextCompat.getDrawable(activity, R.drawable.divider)!!))
        }

        // A swipe passes activatedByUser false because the refresh spinner already shows progress,
        // while retry passes true so the progress view appears.
        notifications_friends_refresh.setOnRefreshListener {
            notifications_friends_placeholder_no_internet.visibility = View.GONE
            presenter?.loadNotifications(null, null, false)
        }

        placeholder_no_internet_btn_retry.onClick {
            notifications_friends_placeholder_no_internet.visibility = View.GONE
            presenter?.loadNotifications(null, null, true)
        }

        // initial load: before and since are both null
        presenter?.loadNotifications(null, null, true)

        // Whenever the scroll state changes while the list sits at offset 0, the user has seen the
        // newest items, so the dot is cleared.
        notifications_friends_rv?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    setUpdateDotVisible(false)
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup, savedInstanceState: Bundle?): View? {
        // The host activity must implement the listener, or this cast throws.
        updateDotListener = activity as UpdateDotListener
        return container.inflate(R.layout.fragment_notifications_friends)
    }


    /**
     * Clearing the presenter's disposables drops requests still in flight, so no view callbacks
     * arrive after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()

        unregisterListener()
        presenter?.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The pager can call this before the view exists, which is why the RecyclerView is
     * null-checked. The dot is cleared only when the list is at the top and not empty.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            return
        }
        // the list is scrolled to the top and is not empty
        val currentRecylerView = notifications_friends_rv
        if (currentRecylerView != null
                && currentRecylerView.computeVerticalScrollOffset() == 0
                && (adapter?.itemCount == 0).not()) {
            if (userVisibleHint) {
                setUpdateDotVisible(false)
            }
        }
    }
}
