/*
 * Shows an event's followers as a paged list, with a header row at the top that opens the
 * friends-only list. The presenter loads pages and answers through onFollowersLoaded, onError and
 * onCancel2. LoadMoreAdapter wraps FollowersAdapter and asks for further pages through
 * pagingListener. Row follow actions arrive as requests in onRequest, go to the ActionInteractor,
 * and come back through the follow callbacks, which update that row's state. The presenter and
 * both adapters are lateinit and must be set in onCreate before the first load; the presenter is
 * disposed in onDestroy.
 */
package com.symeren.android.ui.main.details.event.followers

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
import com.symeren.android.ui.main.details.event.followers.friends.EventFriendFollowersActivity
import com.symeren.android.ui.main.details.followers_adapter.FollowerDelegate
import com.symeren.android.ui.main.details.followers_adapter.FollowersAdapter
import com.symeren.android.ui.main.details.followers_adapter.HeaderDelegate
import com.symeren.android.ui.main.profile.public_profile.PublicProfileActivity
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.util.showToast
import kotlinx.android.synthetic.main.activity_event_followers.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class EventFollowersActivity : BaseActivity(), ActionInteractor.FollowsCallback, ActionInteractor.RequestListener,
        FollowersContract.FollowersCallback {
    private lateinit var presenter: FollowersContract.FollowersPresenter
    private lateinit var followersAdapter: FollowersAdapter
    /**
     * Receives the count of loaded FollowUser rows with each page's OffsetPagination, and calls
     * pagingListener with the index to load next.
     */
    private lateinit var pagingAdapter: LoadMoreAdapter
    /**
     * Gets row requests forwarded by onRequest and reports follow results back to this activity,
     * which it holds as its FollowsCallback.
     */
    private lateinit var frequentInteractor: ActionInteractor
    /**
     * Read from the "id" extra in onCreate, or 0 if the extra is absent; every load and the
     * friends screen use it.
     */
    private var eventId : Int = 0

    //listener for click on header item (Your friends)
    private val friendsListener = object : HeaderDelegate.HeaderClickListener {
        override fun onMyFriendsClick() {
            startActivity<EventFriendFollowersActivity>("id" to eventId)
        }
    }

    //listener for click on user item
    private val profileListener = object : FollowerDelegate.FollowClickListener {
        override fun onFollowClick(userId: Int) {
            startActivity<PublicProfileActivity>("userId" to userId)
        }
    }

    //listener for paging adapter
    private val pagingListener = object : IndexCallback {
        override fun onIndexSelected(index: Int) {
            // Set before requesting, so the footer shows progress. onFollowersLoaded and
            // onCancel2 clear it again.
            pagingAdapter.setHasMore(true)
            // The third argument is false here, as for pull-to-refresh; the first load and the
            // retry pass true.
            presenter.loadFollowers(eventId, index, false)
        }
    }


    private fun setupToolbar() {
        setSupportActionBar(event_followers_toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        event_followers_toolbar.setNavigationIcon(R.drawable.ic_back)
        event_followers_toolbar.setNavigationOnClickListener { finish() }
    }

    /**
     * Only onCancel2 hides this spinner again.
     */
    override fun showLoading() {
        event_followers_progress.visibility = View.VISIBLE
    }

    /**
     * The third argument always equals following, so following=true passes (true, true) and false
     * passes (false, false); onUnfollowFailed passes the opposite.
     */
    override fun onFollowFailed(userId: Int, errorObject: ErrorObject, following: Boolean, type: ResourceType) {
        if (following) {
            followersAdapter.setFollowStateMutual(userId, following, true)
        } else {
            followersAdapter.setFollowStateMutual(userId, following, false)
        }
    }

    override fun onFollowed(userId: Int, type: ResourceType) {
        followersAdapter.setFollowState(userId, true)
    }

    override fun onError(errorObject: ErrorObject, offsetPagination: OffsetPagination) {
        // Counts only FollowUser rows, so the Title header does not shift the count: a header plus
        // 20 followers gives 20.
        pagingAdapter.setOffsetPagination(followersAdapter.getItems().filterIsInstance<FollowUser>().size, offsetPagination)
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                // itemCount includes the header, so the full-screen placeholder appears only
                // before any page has loaded; after that a toast is shown.
                if (followersAdapter.itemCount == 0) {
                    event_followers_ll_no_internet.visibility = View.VISIBLE
                } else {
                    this@EventFollowersActivity.showToast(R.string.text_no_internet)
                }
            }
            // EVERYTHING_ELSE gets a generic message; any other non-IO type shows the error's own
            // message.
            ErrorHandler.ErrorType.EVERYTHING_ELSE ->
                this@EventFollowersActivity.showToast(R.string.text_internal_error)
            else ->
                this@EventFollowersActivity.showToast(errorObject.message)
        }
    }


    /**
     * The adapter hands its row actions to this method because the activity was given to it as its
     * RequestListener.
     */
    override fun onRequest(request: RequestInfo) {
        frequentInteractor.submitRequest(request)
    }

    /**
     * offset 0 replaces the whole list, and any other offset appends to it. Either way the paging
     * footer is cleared first.
     */
    override fun onFollowersLoaded(listOfFollowers: MutableList<Any>, offsetPagination: OffsetPagination, offset: Int) {
        pagingAdapter.setHasMore(false)
        if (offset == 0) {
            // The size is taken before the header is inserted, so 20 followers give a count of 20
            // while the adapter holds 21 items.
            pagingAdapter.setOffsetPagination(listOfFollowers.size, offsetPagination)
            val title = getString(R.string.text_see_your_friends_event)
            // Inserts into the list the presenter passed in, before the adapter receives it.
            listOfFollowers.add(0, Title(title)) //add type - header item
            followersAdapter.setItems(listOfFollowers) //set all items (list of followers + header "Title")
        } else {
            // Existing followers plus the new page, for example 20 + 20 = 40. Header rows are left
            // out by filterIsInstance.
            val totalCount = followersAdapter.getItems().filterIsInstance<FollowUser>().size + listOfFollowers.size
            pagingAdapter.setOffsetPagination(totalCount, offsetPagination)
            followersAdapter.appendItems(listOfFollowers) //just add more items -> listOfFollowers
        }
    }

    /**
     * Ends every loading indicator at once: the footer progress, the refresh spinner and the
     * center progress bar.
     */
    override fun onCancel2() {
        pagingAdapter.setHasMore(false)
        if (event_followers_refresh.isRefreshing) {
            event_followers_refresh.isRefreshing = false
        }
        event_followers_progress.visibility = View.GONE
    }

    /**
     * The third argument is the inverse of following, the mirror of onFollowFailed.
     */
    override fun onUnfollowFailed(userId: Int, errorObject: ErrorObject, following: Boolean, type: ResourceType) {
        if (following) {
            followersAdapter.setFollowStateMutual(userId, following, false)
        } else {
            followersAdapter.setFollowStateMutual(userId, following, true)
        }
    }

    override fun onUnfollowed(userId: Int, type: ResourceType) {
        followersAdapter.setFollowState(userId, false)
    }

    /**
     * Wiring comes first and the first load comes last, so every lateinit field is set before a
     * presenter callback can touch it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_followers)
        setupToolbar()

        eventId = intent.getIntExtra("id", 0)
        val followRepository = FollowRepository(this)
        presenter = EventFollowersPresenter(followRepository, this)
        val settingsRepository = NotificationSettingsRepository(this)
        frequentInteractor = ActionInteractor(settingsRepository)
        frequentInteractor.setFollowsCallback(this)

        // Pull-to-refresh reloads from offset 0, which replaces the list and re-adds the header.
        event_followers_refresh.setOnRefreshListener {
            event_followers_ll_no_internet.visibility = View.GONE
            presenter.loadFollowers(eventId, 0, false)
        }

        // Retry repeats the first load, including its true flag.
        placeholder_no_internet_btn_retry.onClick {
            event_followers_ll_no_internet.visibility = View.GONE
            presenter.loadFollowers(eventId, 0, true)
        }

        followersAdapter = FollowersAdapter(this, friendsListener, profileListener, this)
        val paddingThreshold = dimen(R.dimen.paging_progress_padding)
        // The same dimension is used for both padding arguments.
        pagingAdapter = LoadMoreAdapter(followersAdapter, paddingThreshold, paddingThreshold)
        pagingAdapter.setOffsetPaginationListener(pagingListener)

        // The RecyclerView is given the paging wrapper, not followersAdapter, so the load-more
        // footer is part of the list.
        event_followers_rv.adapter = pagingAdapter
        event_followers_rv.setHasFixedSize(true)
        event_followers_rv.layoutManager = LinearLayoutManager(baseContext)
        (event_followers_rv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        val margin = event_followers_rv.context.dimen(R.dimen.item_followers_iv_margin_start)
        // The divider is inset by the avatar margin; the !! throws if the drawable cannot be
        // loaded.
        val decoration = ViewTypeDividerDecoration(margin, ContextCompat.getDrawable(baseContext, R.drawable.divider)!!)
        event_followers_rv.addItemDecoration(decoration)

        presenter.loadFollowers(eventId, 0, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the presenter here ends its work when the screen is destroyed.
        presenter.dispose()
    }

}
