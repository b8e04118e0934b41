/*
 * Shows a paged list of people in a RecyclerView, with pull-to-refresh, a no-internet placeholder
 * with a retry button, and follow and unfollow actions per row. onActivityCreated builds the
 * presenter, the follow interactor and the list adapter wrapped in a LoadMoreAdapter, then
 * requests the first page. The presenter answers through showLoading, showPeople, showError and
 * onCancel2. Follow taps come in as requests through onRequest, and the interactor's results are
 * posted as UserChange events on the event bus. The fragment's own bus listener receives those
 * events and updates follower counts in the adapter.
 */
package com.symeren.android.ui.main.explore.people

import android.app.Fragment
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.symeren.android.app.log.Logger
import com.symeren.android.R
import com.symeren.android.data.ExploreRepository
import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.observer.EventListeners
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.comment.ChangeType
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.follow.FollowUser
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.request.RequestInfo
import com.symeren.android.model.user.UserChange
import com.symeren.android.ui.IndexCallback
import com.symeren.android.ui.decoration.DividerDecoration
import com.symeren.android.ui.main.TabItem
import com.symeren.android.ui.main.explore.people.adapter.ExplorePeopleAdapter
import com.symeren.android.ui.main.explore.people.adapter.ExplorePeopleAdapterDelegate
import com.symeren.android.ui.main.profile.public_profile.PublicProfileActivity
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.util.eventBus
import com.symeren.android.util.inflate
import com.symeren.android.util.scrollToTop
import com.symeren.android.util.showToast
import kotlinx.android.synthetic.main.fragment_explore_people.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class ExplorePeopleFragment : Fragment(), ActionInteractor.FollowsCallback, ActionInteractor.RequestListener, TabItem,
    PeopleContract.PeopleView {
    /**
     * All four are created in onActivityCreated and stay null before that, so the safe calls below
     * do nothing if they run earlier.
     */
    private var presenter: PeopleContract.PeoplePresenter? = null
    private var adapter: ExplorePeopleAdapter? = null
    private var paginator: LoadMoreAdapter? = null
    private var interactor: ActionInteractor? = null

    /**
     * Reads the value that newInstance stores under the "title" key; getIconRes reads the
     * "drawable" key the same way.
     */
    override fun getTitle(): String = arguments.getString("title")

    override fun getIconRes(): Int = arguments.getInt("drawable")

    /**
     * Receives UserChange events from the bus, including the ones this fragment posts in
     * onFollowed and onUnfollowed, and adjusts the target user's follower count in the list.
     */
    private val userChangeListener = object : EventListeners.ChangeListener {
        override fun onEvent(data: UserChange) {
            adapter?.updateFollowersCount(data.targetId, data.changeType)
        }
    }

    /**
     * Called by the paginator when more rows are needed. The footer flag is switched on here and
     * switched off again in showPeople or showError. Passing false skips the full refresh spinner.
     */
    private val pagingListener = object : IndexCallback {
        override fun onIndexSelected(index: Int) {
            paginator?.setHasMore(true)
            presenter?.loadPeople(index, false)
        }
    }

    /**
     * Opens the public profile screen and passes the clicked id as the "userId" extra.
     */
    private val profileClickListener = object : ExplorePeopleAdapterDelegate.Callback {
        override fun onUserClicked(userId: Int) {
            startActivity<PublicProfileActivity>("userId" to userId)
        }
    }

    companion object {
        fun newInstance(title: String, @DrawableRes iconRes: Int) = ExplorePeopleFragment().apply {
            arguments = Bundle().apply {
                putString("title", title)
                putInt("drawable", iconRes)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        return container.inflate(R.layout.fragment_explore_people)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registered here and unregistered in onDestroy, so the listener is active for the whole
        // time the presenter exists.
        subscribeToBus()
        val repository = ExploreRepository(activity)
        presenter = ExplorePeoplePresenter(repository, this)
        interactor = ActionInteractor(NotificationSettingsRepository(activity))
        interactor?.setFollowsCallback(this)
        // Passing this as the request listener routes follow button taps back through onRequest.
        adapter = ExplorePeopleAdapter(activity, profileClickListener, this)
        adapter?.let {
            // The RecyclerView is given the paginator, which wraps the adapter, so adapter changes
            // reach the list through it.
            paginator = LoadMoreAdapter(
                it,
                activity.dimen(R.dimen.paging_progress_padding),
                activity.dimen(R.dimen.paging_progress_padding))
            paginator?.setOffsetPaginationListener(pagingListener)
            val rv = explore_people_rv
            rv.adapter = paginator
            rv.setHasFixedSize(true)
            rv.layoutManager = LinearLayoutManager(activity)
            rv.addItemDecoration(
                DividerDecoration(
                    rv.context.dimen(R.dimen.item_explore_people_iv_avatar_margin_start),
                    ContextCompat.getDrawable(activity, R.drawable.divider)!!))
            (rv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        // Retry hides the placeholder and reloads the first page with the spinner shown.
        placeholder_no_internet_btn_retry.onClick {
            explore_people_placeholder_no_internet.visibility = View.GONE
            presenter?.loadPeople(0, true)
        }
        // Pull-to-refresh passes false because the refresh layout already shows its own indicator.
        explore_people_refresh.setOnRefreshListener {
            explore_people_placeholder_no_internet.visibility = View.GONE
            presenter?.loadPeople(0, false)
        }
        presenter?.loadPeople(0, true)
    }

    /**
     * Offset 0 replaces the list; any other offset appends. Example: 20 rows are shown and 20 more
     * arrive for a later offset, so the paginator is told 40, taken from the adapter's item count
     * rather than the page size.
     */
    override fun showPeople(listOfFollowers: List<FollowUser>, offsetPagination: OffsetPagination, curOffset: Int) {
        paginator?.setHasMore(false)
        if (curOffset == 0) {
            adapter?.setData(listOfFollowers)
            paginator?.setOffsetPagination(listOfFollowers.size, offsetPagination)
        } else {
            adapter?.appendData(listOfFollowers)
            paginator?.setOffsetPagination(adapter?.itemCount ?: 0, offsetPagination)
        }
    }

    /**
     * Resets the paginator with the current row count and the offset the presenter computed, so
     * paging can be tried again.
     */
    override fun showError(errorObject: ErrorObject, offsetPagination: OffsetPagination) {
        paginator?.setHasMore(false)
        paginator?.setOffsetPagination(adapter?.itemCount ?: 0, offsetPagination)
        handleError(errorObject)
    }

    /**
     * For IO errors with an empty list, only the placeholder is shown. For IO errors with rows
     * present, a no-internet toast appears. EVERYTHING_ELSE gives a generic toast, and any other
     * type shows the error's own message. If the adapter is null, the item count compares unequal
     * to 0, so the toast branch runs.
     */
    private fun handleError(error: ErrorObject) {
        @StringRes val messageId: Int
        when (error.errorType) {
            ErrorHandler.ErrorType.IO -> {
                if (adapter?.itemCount == 0) {
                    explore_people_placeholder_no_internet
                        ?.visibility =
                        View.VISIBLE
                    return
                } else {
                    explore_people_placeholder_no_internet
                        ?.visibility =
                        View.GONE
                    messageId = R.string.text_no_internet
                }
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> messageId = R.string.text_internal_error
            else -> {
                showToast(error.message)
                return
            }
        }
        showToast(messageId)
    }

    override fun showLoading() {
        explore_people_refresh?.setRefreshing(true)
    }

    /**
     * Stops the refresh spinner. The presenter's doFinally calls this, and so does onStop.
     */
    override fun onCancel2() {
        if (explore_people_refresh?.isRefreshing == true) {
            explore_people_refresh?.setRefreshing(false)
        }
    }

    /**
     * Hands the request to the interactor, which reports back through onFollowed, onUnfollowed or
     * the failure callbacks.
     */
    override fun onRequest(request: RequestInfo) {
        interactor?.submitRequest(request)
    }

    /**
     * Broadcasts the follow so that every registered listener, this fragment included, can update
     * its follower count.
     */
    override fun onFollowed(id: Int, type: ResourceType) {
        eventBus().post(UserChange(id, ChangeType.ADDED))
    }

    override fun onUnfollowed(id: Int, type: ResourceType) {
        eventBus().post(UserChange(id, ChangeType.REMOVED))
    }

    /**
     * The third argument always equals isFromFollow here; onUnfollowFailed passes its negation.
     */
    override fun onFollowFailed(
        id: Int, errorObject: ErrorObject, isFromFollow: Boolean, type: ResourceType) {
        if (isFromFollow)
            adapter?.updateFollowState(id, isFromFollow, true)
        else adapter?.updateFollowState(id, isFromFollow, false)
    }

    override fun onUnfollowFailed(
        id: Int, errorObject: ErrorObject, isFromFollow: Boolean, type: ResourceType) {
        if (isFromFollow)
            adapter?.updateFollowState(id, isFromFollow, false)
        else adapter?.updateFollowState(id, isFromFollow, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Only scrolls the list back to the top. When the view does not exist, the synthetic lookup
     * returns null and the call just logs.
     */
    fun applyListPadding() {
        val rv = explore_people_rv

        if (rv != null)
            rv.scrollToTop(15)
        else Logger.log("Explore offers RV is null")
    }

    private fun subscribeToBus() {
        eventBus().register(userChangeListener)
    }

    private fun unsubscribeFromBus() {
        eventBus().unregister(userChangeListener)
    }

    /**
     * Cancels pending loads and unregisters from the bus, matching the subscription made in
     * onActivityCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.dispose()
        unsubscribeFromBus()
    }

    /**
     * Clears the spinner before stopping, in case a load is still running.
     */
    override fun onStop() {
        onCancel2()
        super.onStop()
    }
}
