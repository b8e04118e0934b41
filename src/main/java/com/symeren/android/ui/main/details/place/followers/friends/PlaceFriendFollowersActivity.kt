/*
 * Shows a place's friend followers in a paged RecyclerView, with pull-to-refresh and a retry
 * button. onCreate wires up the presenter, the follow interactor, and a LoadMoreAdapter that wraps
 * FollowersAdapter, then requests offset 0. The presenter answers through onFriendsLoaded or
 * onError, and then onCancel2 after each request. Follow and unfollow results from
 * ActionInteractor update the follow state of rows in the adapter. The presenter is disposed in
 * onDestroy.
 */
package com.symeren.android.ui.main.details.place.followers.friends

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import com.symeren.android.R
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.data.FollowRepository
import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.request.RequestInfo
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.IndexCallback
import com.symeren.android.ui.decoration.ViewTypeDividerDecoration
import com.symeren.android.ui.main.details.followers_adapter.FollowerDelegate
import com.symeren.android.ui.main.details.followers_adapter.FollowersAdapter
import com.symeren.android.ui.main.profile.public_profile.PublicProfileActivity
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.util.showToast
import kotlinx.android.synthetic.main.activity_place_friends_followers.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class PlaceFriendFollowersActivity : BaseActivity(), ActionInteractor.FollowsCallback, ActionInteractor.RequestListener,
        FriendsContract.FriendsCallback {

    /**
     * Read from the "id" intent extra in onCreate, and 0 when the extra is missing.
     */
    private var placeId: Int = 0

    private lateinit var pagingAdapter: LoadMoreAdapter

    private lateinit var followersAdapter: FollowersAdapter

    private lateinit var presenter: FriendsContract.FriendsListener

    private val followClickListener = object : FollowerDelegate.FollowClickListener {

        override fun onFollowClick(id: Int) {
            // Opens the public profile, passing the clicked id as the "userId" extra.
            this@PlaceFriendFollowersActivity.startActivity<PublicProfileActivity>("userId" to id)
        }
    }

    private val pagingListener = object : IndexCallback {
        override fun onIndexSelected(index: Int) {
            // Marks more items as loading before fetching the next page; onCancel2 sets this back
            // to false when the request ends. Passing false keeps the full-screen progress view
            // hidden.
            pagingAdapter.setHasMore(true)
            presenter.loadFriendFollowers(placeId, index, false)
        }
    }

    private lateinit var frequentInteractor: ActionInteractor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_friends_followers)

        setupToolbar()

        placeId = intent.getIntExtra("id", 0)

        val repository = FollowRepository(this)
        presenter = PlaceFriendFollowersPresenter(repository, this)

        val notificationRepository = NotificationSettingsRepository(this)
        frequentInteractor = ActionInteractor(notificationRepository)
        frequentInteractor.setFollowsCallback(this)

        // A refresh restarts from offset 0 without the progress view, and onCancel2 later clears
        // isRefreshing.
        place_friends_followers_refresh.setOnRefreshListener {
            place_friends_followers_ll_no_internet.visibility = View.GONE
            presenter.loadFriendFollowers(placeId, 0, false)
        }

        // Retry also starts from offset 0 but passes true, so the progress view is shown.
        placeholder_no_internet_btn_retry.onClick {
            place_friends_followers_ll_no_internet.visibility = View.GONE
            presenter.loadFriendFollowers(placeId, 0, true)
        }

        followersAdapter = FollowersAdapter(this, null, followClickListener, this)

        val padding = dimen(R.dimen.paging_progress_padding)
        pagingAdapter = LoadMoreAdapter(followersAdapter, padding, padding)
        pagingAdapter.setOffsetPaginationListener(pagingListener)

        place_friends_followers_rv.apply {
            adapter = pagingAdapter
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(baseContext)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

            val margin = dimen(R.dimen.item_followers_iv_margin_start)
            addItemDecoration(ViewTypeDividerDecoration(margin,
                    ContextCompat.getDrawable(baseContext, R.drawable.divider)!!))
        }

        // First load: offset 0 with the progress view.
        presenter.loadFriendFollowers(placeId, 0, true)
    }

    override fun onFriendsLoaded(listOfFollowers: MutableList<Any>, offsetPagination: OffsetPagination, offset: Int) {

        // The placeholder is shown only when no items are shown at all after this page.
        place_friends_followers_placeholder.visibility = if (listOfFollowers.isEmpty()
                && (offset == 0 || followersAdapter.getItems().isEmpty()))
            View.VISIBLE else View.GONE

        // Offset 0 replaces the list. A later page appends instead, so the paging count is the
        // running total: 20 held plus 10 new gives 30.
        if (offset == 0) {
            pagingAdapter.setOffsetPagination(listOfFollowers.size, offsetPagination)
            followersAdapter.setItems(listOfFollowers)
        } else {
            pagingAdapter.setOffsetPagination(followersAdapter.getItems().size + listOfFollowers.size, offsetPagination)
            followersAdapter.appendItems(listOfFollowers)
        }
    }

    /**
     * The paging count stays at the number of items already shown. An IO error with an empty list
     * shows the no-internet view and returns without a toast. With items on screen it shows a
     * toast instead. EVERYTHING_ELSE shows the internal-error text, and any other type shows the
     * error's own message.
     */
    override fun onError(errorObject: ErrorObject, offsetPagination: OffsetPagination) {
        pagingAdapter.setOffsetPagination(followersAdapter.itemCount, offsetPagination)
        place_friends_followers_placeholder.visibility = View.GONE

        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                if (followersAdapter.itemCount == 0) {
                    place_friends_followers_ll_no_internet.visibility = View.VISIBLE
                    return
                }

                showToast(R.string.text_no_internet)
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> showToast(R.string.text_internal_error)
            else -> showToast(errorObject.message)
        }
    }

    override fun onUnfollowFailed(userId: Int, errorObject: ErrorObject, hasBeenFollowed: Boolean,
                                    resourceType: ResourceType) {
        // The third argument is the opposite of hasBeenFollowed here. In onFollowFailed it
        // equals hasBeenFollowed.
        if (hasBeenFollowed) {
            followersAdapter.setFollowStateMutual(userId, hasBeenFollowed, false)
        } else {
            followersAdapter.setFollowStateMutual(userId, hasBeenFollowed, true)
        }
    }

    override fun onFollowFailed(userId: Int, errorObject: ErrorObject, hasBeenFollowed: Boolean,
                                    resourceType: ResourceType) {
        if (hasBeenFollowed) {
            followersAdapter.setFollowStateMutual(userId, hasBeenFollowed, true)
        } else {
            followersAdapter.setFollowStateMutual(userId, hasBeenFollowed, false)
        }
    }

    override fun showLoading() {
        place_friends_followers_progress.visibility = View.VISIBLE
    }

    /**
     * Called after every request, whether it succeeds or fails. It stops the load-more indicator,
     * ends a pull-to-refresh, and hides the progress view.
     */
    override fun onCancel2() {
        pagingAdapter.setHasMore(false)

        if (place_friends_followers_refresh.isRefreshing)
            place_friends_followers_refresh.isRefreshing = false

        place_friends_followers_progress.visibility = View.GONE
    }

    /**
     * A confirmed follow or unfollow sets that user's row to the new state.
     */
    override fun onFollowed(userId: Int, resourceType: ResourceType) {
        followersAdapter.setFollowState(userId, true)
    }

    override fun onUnfollowed(userId: Int, resourceType: ResourceType) {
        followersAdapter.setFollowState(userId, false)
    }

    /**
     * Passes the request to the interactor created in onCreate, which has this activity as its
     * follows callback.
     */
    override fun onRequest(request: RequestInfo) {
        frequentInteractor.submitRequest(request)
    }

    private fun setupToolbar() {
        setSupportActionBar(place_friends_followers_toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        place_friends_followers_toolbar.apply {
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener { finish() }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels friend-follower requests that are still running.
        presenter.dispose()
    }
}
