/*
 * Profile tab showing a user header followed by a paged list of activity items. onActivityCreated
 * builds the presenter and wraps ProfileAdapter in LoadMoreAdapter, then reloads through
 * setFollowing(null, null). Results return through the ProfileDataView methods, which refill,
 * append to or prepend to the adapter. Event-bus listeners update header counts; they are
 * registered in onActivityCreated and removed in onDestroy. Further pages are requested through
 * setUnfollowing, either with a cursor from LoadMoreAdapter or, on resume, with the first
 * activity's timestamp.
 */
package com.symeren.android.ui.main.profile

import android.app.Fragment
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.symeren.android.app.log.Logger
import com.symeren.android.R
import com.symeren.android.data.ProfileRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.observer.EventListeners
import com.symeren.android.model.activities.ActivityModel
import com.symeren.android.model.base2.BaseModel
import com.symeren.android.model.base2.UserProfile
import com.symeren.android.model.pagination.CursorPagination
import com.symeren.android.model.user.ChangeRecord
import com.symeren.android.model.user.User
import com.symeren.android.model.user.UserChange
import com.symeren.android.ui.IdCallback
import com.symeren.android.ui.ToggleCallback
import com.symeren.android.ui.decoration.DividerDecoration
import com.symeren.android.ui.main.TabItem
import com.symeren.android.ui.main.profile.adapter.ProfileActivityListener
import com.symeren.android.ui.main.profile.adapter.ProfileAdapter
import com.symeren.android.ui.main.profile.adapter.ProfileHeaderAdapter
import com.symeren.android.ui.main.profile.followers_following.FollowActivity
import com.symeren.android.ui.main.profile.followers_following.FollowType
import com.symeren.android.ui.main.profile.following_places.FollowingPlacesActivity
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.util.eventBus
import com.symeren.android.util.scrollToTop
import com.symeren.android.util.showSnackbar
import kotlinx.android.synthetic.main.fragment_profile.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class ProfileFragment : Fragment(), TabItem, ProfileContract.ProfileDataView {

    /**
     * Stays null until onActivityCreated. Every use is a safe call, so earlier calls, such as from
     * setUserVisibleHint, do nothing.
     */
    private var presenter: ProfileContract.ProfileFollowActions? = null
    /**
     * Set from the host activity with a safe cast, so it is null when the host is not a
     * ToggleCallback.
     */
    private var listener: ToggleCallback? = null

    private var adapter: ProfileAdapter? = null
    private var pagination: LoadMoreAdapter? = null
    private var user: User? = null
    /**
     * Backing list reused on each full load: it is cleared, refilled with the header entry then
     * the activities, and given to the adapter.
     */
    private val activities = ArrayList<BaseModel>()

    /**
     * Forwards each ChangeRecord's changeType to the adapter's total count. It does nothing while
     * the adapter is null.
     */
    private val userDataListener = object : EventListeners.UserListener {
        override fun onEvent(data: ChangeRecord) {
            adapter?.updateTotalCount(data.changeType)
        }
    }

    private val userStatsListener = object : EventListeners.ChangeListener {
        override fun onEvent(data: UserChange) {
            adapter?.updateCheckInCount(data.changeType)
        }
    }

    private val activityClickListener = object : ProfileActivityListener {
        override fun onActivityClick(activity: ActivityModel) {
            activity.openScreen(this@ProfileFragment.activity)
        }
    }

    /**
     * Installed on LoadMoreAdapter as its cursor-pagination listener. The Long it receives becomes
     * the first argument of setUnfollowing.
     */
    private val paginationListener = object : IdCallback {
        override fun onIdSelected(value: Long?) {
            // Marks more as available before the request. showFollowersPage and showErrorDetails
            // clear it again when the page ends.
            pagination?.setHasMore(true)
            presenter?.setUnfollowing(value, null)
        }
    }

    private val followListener = object : ProfileHeaderAdapter.ProfileHeaderActionCallback {
        override fun onPlacesClick(id: Int) {
            // Always passes isMe as true.
            startActivity<FollowingPlacesActivity>("id" to id, "isMe" to true)
        }

        override fun onFollowersClick(id: Int) {
            // FollowType is sent as its ordinal, so reordering that enum changes what the receiver
            // reads.
            startActivity<FollowActivity>("id" to id, "ordinal" to FollowType.FOLLOWER.ordinal)
        }

        override fun onFollowingClick(id: Int) {
            startActivity<FollowActivity>("id" to id, "ordinal" to FollowType.FOLLOWING.ordinal)
        }
    }

    override fun getTitle(): String {
        // Reads arguments, which only newInstance sets. A fragment created any other way has none
        // to read.
        return arguments.getString(KEY_TITLE)
    }

    override fun getIconRes(): Int {
        return arguments.getInt(KEY_DRAWABLE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        listener = activity as? ToggleCallback
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        presenter = ProfilePresenter(ProfileRepository(activity), this)
        registerListeners()

        adapter = ProfileAdapter(activity, followListener, activityClickListener)
        adapter?.let {
            // The same padding dimension is passed for both padding arguments.
            pagination = LoadMoreAdapter(it, activity.dimen(R.dimen.paging_progress_padding), activity.dimen(R.dimen.paging_progress_padding))
            pagination?.setCursorPaginationListener(paginationListener)
        }

        profile_rv.apply {
            // The RecyclerView gets the LoadMoreAdapter wrapper, not ProfileAdapter directly.
            adapter = pagination
            layoutManager = LinearLayoutManager(activity)
            setHasFixedSize(true)

            val offset = dimen(R.dimen.item_activity_iv_margin_start)
            // The !! throws if the divider drawable cannot be loaded.
            addItemDecoration(DividerDecoration(offset, ContextCompat.getDrawable(activity, R.drawable.divider)!!))
        }

        profile_refresh.setOnRefreshListener { hidePlaceholderAndReload() }

        placeholder_no_internet_btn_retry.onClick {
            // Retry turns the spinner on by hand, since no swipe started it; the result or error
            // callbacks turn it off.
            profile_refresh.isRefreshing = true
            hidePlaceholderAndReload()
        }

        hidePlaceholderAndReload()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Reloads every time the tab becomes visible. Before onActivityCreated this is a no-op
            // because presenter is null.
            hidePlaceholderAndReload()
        }
    }

    override fun onResume() {
        super.onResume()
        // loadMoreIfVisible returns at once for a tab that is not visible.
        loadMoreIfVisible()
    }

    override fun onDestroyView() {
        // The presenter is disposed with the view, so no late result reaches the fragment's
        // views. onActivityCreated creates a new one when the view is rebuilt.
        presenter?.dispose()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter was already disposed in onDestroyView. Listeners are removed here.
        unregisterListeners()
    }

    fun getUser(): User? = user

    /**
     * Stores the user and passes count on to the adapter without reloading the list.
     */
    fun updateUser(user: User, count: Int) {
        this.user = user
        adapter?.updateUser(user, count)
    }

    override fun showProfile(user: User, listOfActivities: List<BaseModel>, p: CursorPagination) {
        // Stops the pull-to-refresh spinner, as showError also does.
        profile_refresh.isRefreshing = false
        // The new cursor is stored before the item list is replaced.
        pagination?.setCursorPagination(p)

        this.user = user
        updateActivities(user, listOfActivities)
    }

    override fun showFollowersPage(listOfActivities: List<BaseModel>, p: CursorPagination) {
        // Clears the flag paginationListener set, stores the new cursor, then appends the page
        // after the existing items.
        pagination?.setHasMore(false)
        pagination?.setCursorPagination(p)
        adapter?.appendItems(listOfActivities)
    }

    override fun showFollowers(listOfActivities: List<BaseModel>) {
        // Inserts at the top, unlike showFollowersPage, which appends at the end.
        adapter?.prependItems(listOfActivities)
    }

    override fun showError(errorObject: ErrorObject) {
        profile_refresh.isRefreshing = false
        when (errorObject.errorType) {
            // The full-screen placeholder is used only for an empty list. With a null adapter,
            // null == 0 is false, so a snackbar is shown instead.
            ErrorHandler.ErrorType.IO -> if (adapter?.itemCount == 0) {
                profile_placeholder_no_internet.visibility = View.VISIBLE
            } else {
                showSnackbar(this, R.string.text_no_internet)
            }
            // EVERYTHING_ELSE gets a generic text; any other type shows the message carried by the
            // error.
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> showSnackbar(this, R.string.text_internal_error)
            else -> showSnackbar(this, errorObject.message)
        }
    }

    /**
     * Page-load failure: it stops paging and keeps the current content. Unlike showError, it never
     * shows the placeholder or touches the spinner.
     */
    override fun showErrorDetails(errorObject: ErrorObject, p: CursorPagination) {
        pagination?.setHasMore(false)
        pagination?.setCursorPagination(p)

        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> showSnackbar(this, R.string.text_no_internet)
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> showSnackbar(this, R.string.text_internal_error)
            else -> showSnackbar(this, errorObject.message)
        }
    }

    private fun updateActivities(user: User, list: List<BaseModel>) {
        with(activities) {
            clear()
            // The UserProfile header is always item 0. A profile with 3 activities gives 4 items,
            // so the list is never empty after showProfile.
            add(UserProfile(user))
            addAll(list)
            adapter?.setItems(this)
        }
    }

    private fun hidePlaceholderAndReload() {
        // Safe call, because this can run before the view exists.
        profile_placeholder_no_internet?.visibility = View.GONE
        // Both arguments null means a full reload, answered by showProfile or showError.
        presenter?.setFollowing(null, null)
    }

    fun scrollToTop() {
        // Before the view exists, profile_rv is null, so the call is logged instead.
        profile_rv?.scrollToTop() ?: Logger.log("Profile RV is null")
    }

    private fun loadMoreIfVisible() {
        if (!userVisibleHint) {
            return
        }

        val currentAdapter = adapter
        if (currentAdapter != null) {
            val items = currentAdapter.getItems()
            // Nothing is loaded yet, so a full reload is done instead of paging.
            if (items.isEmpty()) {
                hidePlaceholderAndReload()
                return
            }

            // Keeps only ActivityModel items, in list order, and uses the first one's timestamp.
            // For [UserProfile, A(t=500), A(t=400)] this calls setUnfollowing(null, 500). With no
            // activities, both arguments are null.
            val lastActivity = items.filterIsInstance<ActivityModel>()
            if (lastActivity.isEmpty()) {
                presenter?.setUnfollowing(null, null)
            } else {
                presenter?.setUnfollowing(null, lastActivity[0].timestamp)
            }
        }
    }

    private fun registerListeners() {
        // The listeners are val properties, so unregisterListeners removes the same instances
        // registered here.
        eventBus().register(userDataListener, userStatsListener)
    }

    private fun unregisterListeners() {
        eventBus().unregister(userDataListener, userStatsListener)
    }

    companion object {

        private val KEY_TITLE = "title"
        private val KEY_DRAWABLE = "drawable"

        /**
         * Use this factory so that getTitle and getIconRes find their arguments.
         */
        fun newInstance(title: String, drawable: Int): ProfileFragment {
            val fragment = ProfileFragment()
            fragment.arguments = Bundle().apply {
                putString(KEY_TITLE, title)
                putInt(KEY_DRAWABLE, drawable)
            }

            return fragment
        }
    }
}
