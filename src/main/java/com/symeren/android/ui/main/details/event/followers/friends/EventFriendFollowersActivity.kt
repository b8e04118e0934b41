/*
 * Shows the friends who follow an event in a paged, swipe-refreshable list. onCreate wires up
 * EventFriendsPresenter, an ActionInteractor for follow actions and a LoadMoreAdapter that wraps
 * FollowersAdapter, then loads offset 0. The presenter answers through showLoading, then onCancel2
 * when each request ends, then onFriendsLoaded or onError. Follow outcomes come back from the
 * interactor through onFollowed, onUnfollowed and the failure callbacks, and onDestroy disposes
 * the presenter's subscriptions.
 */
package com.symeren.android.ui.main.details.event.followers.friends

import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import com.symeren.android.R
import com.symeren.android.data.FollowRepository
import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.request.RequestInfo
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.IndexCallback
import com.symeren.android.ui.decoration.ViewTypeDividerDecoration
import com.symeren.android.ui.main.details.event.followers.friends.FriendsContract.FriendsCallback
import com.symeren.android.ui.main.details.event.followers.friends.FriendsContract.FriendsPresenter
import com.symeren.android.ui.main.details.followers_adapter.FollowerDelegate
import com.symeren.android.ui.main.details.followers_adapter.FollowersAdapter
import com.symeren.android.ui.main.profile.public_profile.PublicProfileActivity
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.util.showToast
import kotlinx.android.synthetic.main.activity_event_friends_followers.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class EventFriendFollowersActivity : BaseActivity(), ActionInteractor.FollowsCallback, ActionInteractor.RequestListener, FriendsCallback {

    private lateinit var presenter: FriendsPresenter
    private lateinit var followersAdapter: FollowersAdapter
    private lateinit var pagingAdapter: LoadMoreAdapter
    private lateinit var frequentInteractor: ActionInteractor
    /**
     * Read from the "id" extra in onCreate, 0 when the extra is absent, and sent with every load.
     */
    private var eventId = 0

    private val followClickListener = object : FollowerDelegate.FollowClickListener {
        override fun onFollowClick(userId: Int) {
            startActivity<PublicProfileActivity>("userId" to userId)
        }
    }

    private val pagingListener = object : IndexCallback {
        // Marks more as pending, then loads the requested offset with isRefreshing false so the
        // full-screen progress stays hidden; onCancel2 clears the flag when the request ends.
        override fun onIndexSelected(index: Int) {
            pagingAdapter.setHasMore(true)
            presenter.loadFriendFollowers(eventId, index, false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_friends_followers)

        setupToolbar()

        eventId = intent.getIntExtra("id", 0)
        presenter = EventFriendsPresenter(FollowRepository(this), this)
        frequentInteractor = ActionInteractor(NotificationSettingsRepository(this))
        frequentInteractor.setFollowsCallback(this)


        // Swipe refresh reloads offset 0 without showLoading, since the refresh spinner already
        // shows progress and onCancel2 stops it.
        event_friends_followers_refresh.setOnRefreshListener {
            event_friends_followers_ll_no_internet.visibility = View.GONE
            presenter.loadFriendFollowers(eventId, 0, false)
        }

        // Retry passes isRefreshing true so the central progress view appears while the first page
        // reloads.
        placeholder_no_internet_btn_retry.onClick {
            event_friends_followers_ll_no_internet.visibility = View.GONE
            presenter.loadFriendFollowers(eventId, 0, true)
        }

        followersAdapter = FollowersAdapter(this, null, followClickListener, this)
        val padding = dimen(R.dimen.paging_progress_padding)
        pagingAdapter = LoadMoreAdapter(followersAdapter, padding, padding)
        pagingAdapter.setOffsetPaginationListener(pagingListener)

        event_friends_followers_rv.adapter = pagingAdapter
        event_friends_followers_rv.setHasFixedSize(true)
        event_friends_followers_rv.layoutManager = LinearLayoutManager(baseContext)

        (event_friends_followers_rv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        val dimension = event_friends_followers_rv.context.dimen(R.dimen.item_followers_iv_margin_start)
        val divider = ContextCompat.getDrawable(baseContext, R.drawable.divider)
        event_friends_followers_rv.addItemDecoration(ViewTypeDividerDecoration(dimension, divider!!))

        presenter.loadFriendFollowers(eventId, 0, true)

    }

    private fun setupToolbar() {
        val toolbar = event_friends_followers_toolbar
        setSupportActionBar(toolbar)
        // The built-in up arrow is turned off and a custom back icon is set instead; tapping it
        // finishes the activity.
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener { finish() }
    }

    override fun showLoading() {
        event_friends_followers_progress.visibility = View.VISIBLE
    }

    /**
     * Runs after every request, success or failure, so the spinner, the progress view and the
     * paging flag are reset before the result is applied.
     */
    override fun onCancel2() {
        pagingAdapter.setHasMore(false)
        if (event_friends_followers_refresh.isRefreshing) event_friends_followers_refresh.isRefreshing = false
        event_friends_followers_progress.visibility = View.GONE
    }

    override fun onFollowed(id: Int, type: ResourceType) {
        followersAdapter.setFollowState(id, true)
    }

    override fun onUnfollowed(id: Int, type: ResourceType) {
        followersAdapter.setFollowState(id, false)
    }

    /**
     * Both branches pass isMutual as the last argument, so the call amounts to
     * setFollowStateMutual(id, isMutual, isMutual).
     */
    override fun onFollowFailed(id: Int, errorObject: ErrorObject, isMutual: Boolean, type: ResourceType) {
        if (isMutual) {
            followersAdapter.setFollowStateMutual(id, isMutual, true)
        } else {
            followersAdapter.setFollowStateMutual(id, isMutual, false)
        }
    }

    /**
     * Here the last argument is the opposite of isMutual, so true gives (id, true, false).
     */
    override fun onUnfollowFailed(id: Int, errorObject: ErrorObject, isMutual: Boolean, type: ResourceType) {
        if (isMutual) {
            followersAdapter.setFollowStateMutual(id, isMutual, false)
        } else {
            followersAdapter.setFollowStateMutual(id, isMutual, true)
        }
    }

    /**
     * Requests reaching this activity as RequestListener go straight to the interactor, and the
     * outcome returns through the follow callbacks above.
     */
    override fun onRequest(request: RequestInfo) {
        frequentInteractor.submitRequest(request)
    }

    override fun onFriendsLoaded(listOfFollowers: MutableList<Any>, offsetPagination: OffsetPagination, offset: Int) {
        // The empty placeholder depends only on this batch: it is shown when the batch has no
        // items and hidden otherwise.
        if (listOfFollowers.isEmpty()) event_friends_followers_eventholder.visibility = View.VISIBLE else event_friends_followers_eventholder.visibility = View.GONE
        pagingAdapter.setHasMore(false)
        // Offset 0 replaces the list and any other offset appends to it.
        if (offset == 0) {
            pagingAdapter.setOffsetPagination(listOfFollowers.size, offsetPagination)
            followersAdapter.setItems(listOfFollowers)
        } else {
            // The next offset counts the items already shown plus the new batch, so 20 shown and
            // 10 received gives 30.
            val nextOffset = followersAdapter.getItems().size + listOfFollowers.size
            pagingAdapter.setOffsetPagination(nextOffset, offsetPagination)
            followersAdapter.appendItems(listOfFollowers)
        }
    }

    override fun onError(errorObject: ErrorObject, offsetPagination: OffsetPagination) {
        // Pagination restarts from the current item count and the presenter's error pagination,
        // which is 0 for a first page and otherwise the request offset plus one.
        pagingAdapter.setOffsetPagination(followersAdapter.itemCount, offsetPagination)
        event_friends_followers_eventholder.visibility = View.GONE
        // Only the IO and EVERYTHING_ELSE branches set messageId; every other path returns first,
        // so it is assigned before the toast.
        @StringRes val messageId: Int
        // IO and EVERYTHING_ELSE map to fixed strings, while any other type shows
        // errorObject.message directly.
        when (errorObject.errorType) {
            // With an empty list, an IO error swaps in the no-internet layout instead of a toast;
            // with items listed, only a toast appears.
            ErrorHandler.ErrorType.IO -> if (followersAdapter.itemCount == 0) {
                event_friends_followers_ll_no_internet.visibility = View.VISIBLE
                return
            } else {
                messageId = R.string.text_no_internet
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> {
                messageId = R.string.text_internal_error
            }
            else -> {
                showToast(errorObject.message)
                return
            }
        }
        showToast(messageId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the presenter's subscriptions stops pending loads from calling back into this
        // activity's views.
        presenter.dispose()
    }
}
