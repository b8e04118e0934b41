/*
 * Lists the followers or followings of one user, chosen by the intent's "id" and "ordinal" extras,
 * in a RecyclerView fed by FollowPresenter through the FollowersView callbacks. Follow and
 * unfollow requests from rows arrive in onRequest and go to ActionInteractor, which reports back
 * through the FollowsCallback methods. Successes are posted as UserChange events on the event bus,
 * and followChangeListener turns those events, including ones from other screens, into adapter
 * updates. Failures are reverted directly in the adapter.
 */
package com.symeren.android.ui.main.profile.followers_following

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
import com.symeren.android.observer.EventListeners
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.comment.ChangeType
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.request.RequestInfo
import com.symeren.android.model.user.UserChange
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.decoration.ViewTypeDividerDecoration
import com.symeren.android.ui.main.details.followers_adapter.FollowerDelegate
import com.symeren.android.ui.main.details.followers_adapter.FollowersAdapter
import com.symeren.android.ui.main.profile.public_profile.PublicProfileActivity
import com.symeren.android.util.eventBus
import com.symeren.android.util.showToast
import kotlinx.android.synthetic.main.activity_follow.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class FollowActivity : BaseActivity(), ActionInteractor.FollowsCallback, ActionInteractor.RequestListener, FollowersContract.FollowersView {

    private lateinit var followersAdapter: FollowersAdapter
    private lateinit var presenter: FollowersContract.FollowersActions
    private lateinit var frequentActionsInteractor: ActionInteractor

    /**
     * Stays 0 when the intent has no "id" extra, and that 0 is still sent to the presenter.
     */
    private var userId: Int = 0
    private var followType: FollowType = FollowType.FOLLOWER

    /**
     * Only ADDED and REMOVED change the adapter; any other change type is ignored.
     */
    private val followChangeListener = object : EventListeners.ChangeListener {
        override fun onEvent(data: UserChange) {

            when (data.changeType) {
                ChangeType.ADDED -> {
                    followersAdapter.setFollowState(data.targetId, true)
                }
                ChangeType.REMOVED -> {
                    followersAdapter.setFollowState(data.targetId, false)
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_follow)
        eventBus().register(followChangeListener)

        userId = intent.getIntExtra("id", 0)
        val ordinal = intent.getIntExtra("ordinal", FollowType.FOLLOWER.ordinal)
        // The extra must be a valid FollowType ordinal, because an out-of-range value makes
        // values()[ordinal] throw. A missing extra falls back to FOLLOWER.
        followType = FollowType.values()[ordinal]
        setupToolbar(followType)

        // A pull-to-refresh reload passes false, so the progress view stays hidden while the swipe
        // indicator is showing; onCancel2 later clears both.
        follow_refresh.setOnRefreshListener {
            follow_ll_no_internet.visibility = View.GONE
            reloadFollowers(false)
        }
        // The placeholder only appears when the list is empty, so the retry reloads with the full
        // progress view.
        placeholder_no_internet_btn_retry.onClick {
            follow_ll_no_internet.visibility = View.GONE
            reloadFollowers()
        }

        val followRepository = FollowRepository(this)
        presenter = FollowPresenter(followRepository, this)
        val notificationSettingsRepository = NotificationSettingsRepository(this)
        frequentActionsInteractor = ActionInteractor(notificationSettingsRepository)
        frequentActionsInteractor.setFollowsCallback(this)

        followersAdapter = FollowersAdapter(this, null, itemClickListener,
                this)
        follow_rv.adapter = followersAdapter
        follow_rv.layoutManager = LinearLayoutManager(baseContext)
        follow_rv.setHasFixedSize(true)
        // Turning off change animations keeps a row from cross-fading when only its follow state
        // is rebound. The cast relies on the RecyclerView's default animator being a
        // SimpleItemAnimator.
        with((follow_rv.itemAnimator as SimpleItemAnimator)) {
            supportsChangeAnimations = false
        }

        val dividerMarginStart = follow_rv.context.dimen(R.dimen.item_followers_iv_margin_start)
        val drawableDivider = ContextCompat.getDrawable(baseContext, R.drawable.divider)
        // The divider is inset by the item_followers_iv_margin_start dimension, and the !! fails
        // at once if the drawable resource cannot be loaded.
        follow_rv.addItemDecoration(ViewTypeDividerDecoration(
                dividerMarginStart,
                drawableDivider!!
        ))

        reloadFollowers()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.dispose()
        eventBus().unregister(followChangeListener)
    }

    private fun setupToolbar(followType: FollowType) {
        setSupportActionBar(follow_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        follow_toolbar.setNavigationIcon(R.drawable.ic_back)
        follow_toolbar.setNavigationOnClickListener { finish() }
        follow_toolbar_tv_title.text = when (followType) {
            FollowType.FOLLOWER -> getString(R.string.text_followers)
            FollowType.FOLLOWING -> getString(R.string.text_following)
        }
    }

    /**
     * Both branches end with the presenter replacing the whole list through showFollowerList and
     * clearing indicators through onCancel2. isProgressVisible defaults to true for the first load
     * and for retries.
     */
    private fun reloadFollowers(isProgressVisible: Boolean = true) {
        when (followType) {
            FollowType.FOLLOWER -> {
                presenter.setFollowing(userId, isProgressVisible)
            }
            FollowType.FOLLOWING -> {
                presenter.setFollowed(userId, isProgressVisible)
            }
        }
    }

    /**
     * As a property initializer it is created with the activity, before onCreate hands it to the
     * adapter, even though it is declared further down.
     */
    private val itemClickListener = object : FollowerDelegate.FollowClickListener {
        override fun onFollowClick(userId: Int) {
            startActivity<PublicProfileActivity>("userId" to userId)
        }
    }

    override fun showLoading() {
        follow_progress.visibility = View.VISIBLE
    }

    override fun showFollowerList(listOfFollowers: List<Any>) {
        followersAdapter.setItems(listOfFollowers.toMutableList())
    }

    /**
     * Called from the presenter's doFinally after every load, whether it succeeded, failed or was
     * disposed, so the swipe indicator and the progress view both end hidden.
     */
    override fun onCancel2() {
        if (follow_refresh.isRefreshing)
            follow_refresh.isRefreshing = false
        follow_progress.visibility = View.GONE
    }

    /**
     * An IO error on an empty list shows the full-screen no-internet placeholder with its retry
     * button. When rows are already shown, only a toast appears, so the existing list stays
     * visible. EVERYTHING_ELSE gets a generic internal-error text, and any other type shows the
     * message carried by the ErrorObject.
     */
    override fun isVersionWarningShown(errorObject: ErrorObject) {
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                if (followersAdapter.itemCount == 0) {
                    follow_ll_no_internet.visibility = View.VISIBLE
                } else
                    showToast(R.string.text_no_internet)
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> {
                showToast(R.string.text_internal_error)
            }

            else -> showToast(errorObject.message)
        }
    }

    override fun onRequest(request: RequestInfo) {
        frequentActionsInteractor.submitRequest(request)
    }

    /**
     * The adapter is not touched here. The ADDED event reaches followChangeListener, which is
     * registered on the same bus and marks the row as followed.
     */
    override fun onFollowed(userId: Int, resourceType: ResourceType) {
        eventBus().post(UserChange(userId, ChangeType.ADDED))
    }

    override fun onFollowFailed(userId: Int, errorObject: ErrorObject, isSuccessful: Boolean, resourceType: ResourceType) {
        if (isSuccessful) {
            // Both branches pass isSuccessful as the second and third argument: true gives
            // (userId, true, true) and false gives (userId, false, false).
            followersAdapter.setFollowStateMutual(userId, isSuccessful, true)
        } else {
            followersAdapter.setFollowStateMutual(userId, isSuccessful, false)
        }
    }

    override fun onUnfollowed(userId: Int, resourceType: ResourceType) {
        eventBus().post(UserChange(userId, ChangeType.REMOVED))
    }

    /**
     * Inverse of onFollowFailed: a failed unfollow restores the status to true.
     */
    override fun onUnfollowFailed(userId: Int, errorObject: ErrorObject, isSuccessful: Boolean, resourceType: ResourceType) {
        if (isSuccessful) {
            // With isSuccessful true the call is (userId, true, false); the third argument is
            // always the opposite of isSuccessful, the reverse of onFollowFailed.
            followersAdapter.setFollowStateMutual(userId, isSuccessful, false)
        } else {
            followersAdapter.setFollowStateMutual(userId, isSuccessful, true)
        }

    }

}
