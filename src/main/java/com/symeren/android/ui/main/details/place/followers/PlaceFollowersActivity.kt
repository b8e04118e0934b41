/*
 * A screen lists the followers of a place and loads them page by page. onCreate reads the place
 * id, builds the presenter and ActionInteractor, wraps FollowersAdapter in a LoadMoreAdapter and
 * asks for the first page. Presenter results come back through onFollowersLoaded, onError and
 * onCancel2. The page loaded at adapter position 0 replaces the list and gets a Title row on top,
 * and later pages requested by the load-more listener are appended. Follow and unfollow results
 * from the interactor update the matching row, and requests from rows go to the interactor through
 * onRequest.
 */
package com.symeren.android.ui.main.details.place.followers

import android.os.Bundle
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
import com.symeren.android.model.follow.FollowUser
import com.symeren.android.model.follow.Title
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.request.RequestInfo
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.IndexCallback
import com.symeren.android.ui.decoration.ViewTypeDividerDecoration
import com.symeren.android.ui.main.details.followers_adapter.FollowerDelegate
import com.symeren.android.ui.main.details.followers_adapter.FollowersAdapter
import com.symeren.android.ui.main.details.followers_adapter.HeaderDelegate
import com.symeren.android.ui.main.details.place.followers.friends.PlaceFriendFollowersActivity
import com.symeren.android.ui.main.profile.public_profile.PublicProfileActivity
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.util.showToast
import kotlinx.android.synthetic.main.activity_place_followers.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class PlaceFollowersActivity : BaseActivity(),
    ActionInteractor.FollowsCallback, ActionInteractor.RequestListener,
    FollowersContract.FollowersCallback {

    /**
     * This stays 0 if the starting intent carries no "id" extra.
     */
    private var placeId: Int = 0
    private lateinit var presenter: FollowersContract.FollowersListener
    private lateinit var followersAdapter: FollowersAdapter
    private lateinit var pagingAdapter: LoadMoreAdapter
    private lateinit var frequentInteractor: ActionInteractor

    /**
     * Tapping the header opens the friends-only list for the same place under the "id" key, the
     * same key onCreate reads.
     */
    private val friendsClickListener = object : HeaderDelegate.HeaderClickListener {
        override fun onMyFriendsClick() {
            startActivity<PlaceFriendFollowersActivity>("id" to placeId)
        }

    }
    private val userClickListener = object : FollowerDelegate.FollowClickListener {
        override fun onFollowClick(userId: Int) {
            startActivity<PublicProfileActivity>("userId" to userId)
        }

    }
    /**
     * The has-more flag is set before the request goes out, and onFollowersLoaded and onCancel2
     * clear it again.
     */
    private val loadMoreListener: IndexCallback = object : IndexCallback {
        override fun onIndexSelected(index: Int) {
            pagingAdapter.setHasMore(true)
            presenter.loadFollowers(placeId, index, false)
        }
    }

    /**
     * The toolbar title is hidden, and the back icon closes the activity.
     */
    private fun setupToolbar() {
        this.setSupportActionBar(place_followers_toolbar)
        getSupportActionBar()?.setDisplayShowTitleEnabled(false)
        place_followers_toolbar
            .setNavigationIcon(R.drawable.ic_back)
        place_followers_toolbar
            .setNavigationOnClickListener { finish() }
    }

    /**
     * The progress view shown here is hidden again only in onCancel2.
     */
    override fun showLoading() {
        place_followers_progress.visibility = View.VISIBLE
    }

    override fun onFollowFailed(
        userId: Int,
        errorObject: ErrorObject,
        following: Boolean,
        followResourceType: ResourceType
    ) {
        // The third argument equals following here. onUnfollowFailed passes the opposite value.
        if (following) {
            followersAdapter.setFollowStateMutual(userId, following, true)
        } else {
            followersAdapter.setFollowStateMutual(userId, following, false)
        }
    }

    override fun onFollowed(userId: Int, followResourceType: ResourceType) {
        // A successful follow sets the row's follow state to true, and onUnfollowed sets it to
        // false.
        followersAdapter.setFollowState(userId, true)
    }

    override fun onError(errorObject: ErrorObject, offsetPagination: OffsetPagination) {

        // Paging state is updated even when the load fails, using the current FollowUser row count
        // (the Title row is left out).
        pagingAdapter.setOffsetPagination(followersAdapter.getItems().filterIsInstance<FollowUser>().size, offsetPagination)

        // An IO error shows the full-screen no-internet view only when the adapter is empty;
        // otherwise a toast keeps the rows already shown. Because the Title row counts in
        // itemCount, an empty check passes only before the first page loads. EVERYTHING_ELSE shows
        // a generic text, and all other types show the error's own message.
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> if (followersAdapter.itemCount == 0) {
                val llNoInternet = place_followers_ll_no_internet
                llNoInternet.visibility = View.VISIBLE
            } else {
                showToast(R.string.text_no_internet)
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> showToast(R.string.text_internal_error
            )
            else -> showToast(errorObject.message)
        }

    }

    /**
     * The activity is passed to FollowersAdapter in onCreate, so requests coming from rows reach
     * the interactor through this method.
     */
    override fun onRequest(request: RequestInfo) {
        frequentInteractor.submitRequest(request)
    }


    override fun onFollowersLoaded(
        listOfFollowers: MutableList<Any>,
        offsetPagination: OffsetPagination,
        adapterPosition: Int
    ) {
        // The has-more flag is cleared as soon as any page arrives.
        pagingAdapter.setHasMore(false)
        if (adapterPosition == 0) {
            // The first page gets a title row on top of the followers
            pagingAdapter.setOffsetPagination(listOfFollowers.size, offsetPagination)
            // The Title is inserted after the count has been taken, so 20 followers give a count
            // of 20 across 21 rows.
            listOfFollowers.add(0, Title(getString(R.string.text_see_your_friends_place)))
            followersAdapter.setItems(listOfFollowers)
        } else {
            // Only FollowUser rows are counted so the Title row is left out. With 20 rows shown
            // and 20 new ones, the count passed on is 40.
            val factual =  followersAdapter.getItems().filterIsInstance<FollowUser>().size

            pagingAdapter.setOffsetPagination(
                factual+listOfFollowers.size,
                offsetPagination
            )
            followersAdapter.appendItems(listOfFollowers)

        }
    }


    /**
     * This ends a pull-to-refresh if one is running and hides the progress view, whatever the
     * load's outcome.
     */
    override fun onCancel2() {
        pagingAdapter.setHasMore(false)
        if (place_followers_refresh.isRefreshing) {
            place_followers_refresh.setRefreshing(false)
        }
        place_followers_progress.visibility = View.GONE
    }

    /**
     * This works like onFollowFailed, but the third argument passed is the opposite of following.
     */
    override fun onUnfollowFailed(
        userId: Int,
        errorObject: ErrorObject,
        following: Boolean,
        followResourceType: ResourceType
    ) {
        if (following) {
            followersAdapter.setFollowStateMutual(userId, following, false)
        } else {
            followersAdapter.setFollowStateMutual(userId, following, true)
        }
    }

    override fun onUnfollowed(userId: Int, followResourceType: ResourceType) {
        followersAdapter.setFollowState(userId, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_followers)
        setupToolbar()
        placeId = intent.getIntExtra("id", 0)
        // The presenter reports back to this activity through FollowersCallback.
        presenter = PlaceFollowersPresenter(FollowRepository(this), this)

        frequentInteractor =
                ActionInteractor(NotificationSettingsRepository(this))
        frequentInteractor.setFollowsCallback(this)


        // Pull-to-refresh and the retry button both hide the placeholder and reload from position
        // 0. Refresh passes false as the last argument, while retry and the first load pass true.
        place_followers_refresh
            .setOnRefreshListener {
                place_followers_ll_no_internet
                    .visibility =
                        View.GONE
                presenter.loadFollowers(placeId, 0, false)
            }
        placeholder_no_internet_btn_retry.onClick {
            place_followers_ll_no_internet
                .visibility =
                    View.GONE
            presenter.loadFollowers(placeId, 0, true)
        }

        // The adapter receives the header and row click listeners plus the activity itself as its
        // fourth argument.
        followersAdapter =
                FollowersAdapter(
                    this,
                    friendsClickListener,
                    userClickListener, this
                )
        val paddingProgress = dimen(R.dimen.paging_progress_padding)
        // The RecyclerView is given the LoadMoreAdapter wrapper, and the wrapper holds
        // followersAdapter. Both use the same dimension for the paging progress padding.
        pagingAdapter = LoadMoreAdapter(followersAdapter,
            paddingProgress, paddingProgress)
        pagingAdapter.setOffsetPaginationListener(loadMoreListener)
        // With change animations off, a call to notifyItemChanged redraws a row in place without
        // the default crossfade.
        place_followers_rv.apply {
            adapter = pagingAdapter
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(baseContext)
            (itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(
                false)
            val dividerStart = context.dimen(R.dimen.item_followers_iv_margin_start)
            val divider = ContextCompat.getDrawable(baseContext, R.drawable.divider)
            addItemDecoration(
                ViewTypeDividerDecoration(dividerStart, divider!!)
            )
        }
        presenter.loadFollowers(placeId, 0, true)
    }


    /**
     * Disposing the presenter keeps results from arriving after the activity's views are
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.dispose()
    }
}
