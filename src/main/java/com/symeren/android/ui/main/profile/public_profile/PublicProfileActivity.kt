/*
 * Shows another user's public profile: a summary header, their activity list with load-more
 * paging, follow counters, and a menu for reporting, blocking or unblocking. The user is named in
 * the launch intent by "userId" or, without an id, by "userName". Each load goes through the
 * presenter, which calls back into the view methods here. The adapter is wrapped in a
 * LoadMoreAdapter and that wrapper is what the RecyclerView shows. Event-bus listeners keep
 * follower and following counts in step with changes made elsewhere, and are registered in
 * onCreate and removed in onDestroy.
 */
package com.symeren.android.ui.main.profile.public_profile

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView

import com.symeren.android.R
import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.data.ProfileRepository
import com.symeren.android.data.api.error.ErrorHandler.ErrorType
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.observer.EventListeners.ChangeListener
import com.symeren.android.observer.EventListeners.UserListener
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.activities.ActivityModel
import com.symeren.android.model.base2.BaseModel
import com.symeren.android.model.base.impl.BaseModelImpl
import com.symeren.android.model.base.impl.PublicProfile
import com.symeren.android.model.base.impl.PublicProfileSummary
import com.symeren.android.model.comment.ChangeType
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.request.RequestInfo
import com.symeren.android.model.user.ChangeRecord
import com.symeren.android.model.user.UserChange
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.IndexCallback
import com.symeren.android.ui.ToggleCallback
import com.symeren.android.ui.auth.welcome.WelcomeActivity
import com.symeren.android.ui.decoration.DividerDecoration
import com.symeren.android.ui.main.MainActivity
import com.symeren.android.ui.main.profile.adapter.ProfileActivityListener
import com.symeren.android.ui.main.profile.adapter.public_profile.ProfileHeaderDelegate.ProfileHeaderActionCallback
import com.symeren.android.ui.main.profile.adapter.public_profile.PublicProfileAdapter
import com.symeren.android.ui.main.profile.followers_following.FollowActivity
import com.symeren.android.ui.main.profile.followers_following.FollowType
import com.symeren.android.ui.main.profile.following_places.FollowingPlacesActivity
import com.symeren.android.ui.main.profile.public_profile.PublicProfileContract.PublicProfileRetryable
import com.symeren.android.ui.main.profile.public_profile.PublicProfileContract.PublicProfileView
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.ui.report.ReportActivity
import com.symeren.android.ui.widget.CustomProgress
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.util.eventBus
import com.symeren.android.util.getStringPref
import com.symeren.android.util.setEnabledAnimated
import com.symeren.android.util.showToast

import org.jetbrains.anko.alert
import org.jetbrains.anko.browse
import org.jetbrains.anko.dimen
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Serves as the presenter's view, the follow interactor's callback, the retry target and the
 * dim-overlay toggle target. Many of its callbacks only touch the adapter or the views, so they
 * assume onCreate has already built them.
 */
class PublicProfileActivity : BaseActivity(),
    ActionInteractor.FollowsCallback, ActionInteractor.RequestListener,
    ToggleCallback, PublicProfileRetryable, PublicProfileView {

    /**
     * Created in onCreate and disposed in onDestroy; every call through it is null-safe.
     */
    private var presenter: PublicProfileContract.PublicProfilePresenter? = null
    /**
     * Must be set in onCreate before onRequest can forward anything to it.
     */
    private lateinit var frequentInteractor: ActionInteractor
    private var adapter: PublicProfileAdapter? = null

    /**
     * Wraps adapter to add the load-more footer, and stores the offset to use for the next page
     * request.
     */
    private var pagination: LoadMoreAdapter? = null

    private var moreDialog: BlockAbuseDialog? = null
    /**
     * Passed to the more-menu dialog so it can offer block or unblock. It is set from the loaded
     * profile and from the block, unblock and report callbacks.
     */
    private var isBlocked = false

    private var loadingDialog: ProcessProgressDialog? = null

    private lateinit var publicInteractor: ReportResultHandler

    private var publicProfile: PublicProfile? = null

    /**
     * One list reused by both show methods: it is cleared and refilled, then the same instance is
     * handed to adapter.setItems each time.
     */
    private val activities = ArrayList<BaseModel>()

    /**
     * -1 means no id is known yet, so loadProfile searches by userName instead.
     */
    private var userId: Int = -1
    private var userName: String = ""

    private val userListener = object : UserListener {
        override fun onEvent(data: ChangeRecord) {
            // Returns early only when a profile is loaded and isHidden is false; with no profile
            // loaded, or a hidden one, the follower count is updated.
            if (publicProfile?.isHidden == false) return
            adapter?.onFollowerCountChanged(data.changeType)
        }
    }

    private val relationListener = object : ChangeListener {
        override fun onEvent(data: UserChange) {
            // Ignores changes aimed at any user other than the one shown here.
            if (userId != data.targetId) return
            adapter?.onFollowingCountChanged(data.changeType)
        }
    }

    private val moreMenuListener = object : BlockAbuseDialog.Callback {
        override fun onReport(id: Int, type: String) {
            startActivityForResult<ReportActivity>(ReportActivity.REQUEST_CODE, "id" to id, "type" to type)
        }

        override fun onBlockChanged(id: Int, block: Boolean) {
            // true calls onRemoveItem at once; false asks for confirmation first and calls
            // onPageSelected only if OK is tapped.
            if (block)
                presenter?.onRemoveItem(id)
            else {
                alert(R.string.text_block_confirmation) {
                    okButton {
                        presenter?.onPageSelected(id)
                    }
                    cancelButton { }
                }.show()
            }
        }

        override fun onVisibilityChanged(visible: Boolean) {
            // Dims the profile while the menu is showing and undims it when the menu goes away.
            val view = findViewById<View>(R.id.public_profile_dim_view)
            view.setEnabledAnimated(visible)
        }
    }

    private val followListener = object : ProfileHeaderActionCallback {
        override fun onFollowersClick(userId: Int) {
            startActivity<FollowActivity>("id" to userId, "ordinal" to FollowType.FOLLOWER.ordinal)
        }

        override fun onPlacesClick(userId: Int, isMe: Boolean) {
            startActivity<FollowingPlacesActivity>("id" to userId, "isMe" to isMe)
        }

        override fun onSendMessageClick(facebookId: String) {
            // browse returns false when the Facebook URL cannot be opened, and a toast then says
            // so.
            if (!browse(getString(R.string.facebook_url) + facebookId)) {
                showToast(this@PublicProfileActivity, getString(R.string.text_cant_open_browser))
            }
        }

        override fun onFollowingClick(userId: Int) {
            startActivity<FollowActivity>("id" to userId, "ordinal" to FollowType.FOLLOWING.ordinal)
        }
    }

    private val pagingListener = object : IndexCallback {
        override fun onIndexSelected(index: Int) {
            // Marks that more items are coming before the presenter loads the next page at index;
            // showPosts, hideLoading and showFollowError2 clear the flag again.
            pagination?.setHasMore(true)
            presenter?.onItemClicked(userId, index)
        }
    }

    private val activityClickListener = object : ProfileActivityListener {
        override fun onActivityClick(activity: ActivityModel) {
            activity.openScreen(this@PublicProfileActivity)
        }
    }

    private fun readIntentExtras(intent: Intent?) {
        // With no saved token the welcome screen is started in a fresh task, and userId and
        // userName keep their previous values.
        val token = getStringPref(R.string.token_key)
        if (token.isNullOrEmpty()) {
            startActivity(intentFor<WelcomeActivity>().apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            })

            return
        }

        // A null intent also leaves the previous userId and userName in place.
        if (intent == null) return

        // A missing "userId" extra resets the id to -1, so the next load searches by name.
        userId = intent.getIntExtra("userId", -1)
        userName = intent.getStringExtra("userName") ?: ""
    }

    private fun showProfileHeader(publicProfile: PublicProfile) {
        activities.clear()
        // The summary always sits at index 0, and showPosts excludes it when counting activity
        // items.
        val summary = PublicProfileSummary(publicProfile)
        activities.add(summary)
        // Only a bare BaseModelImpl follows the summary here, so no activities are listed.
        activities.add(BaseModelImpl())

        adapter?.setItems(activities)
    }

    private fun showProfileWithActivities(publicProfile: PublicProfile, activities: List<BaseModel>) {
        this.activities.clear()
        val summary = PublicProfileSummary(publicProfile)
        this.activities.add(summary)
        this.activities.addAll(activities)

        adapter?.setItems(this.activities)
    }

    /**
     * Connection errors and unclassified errors get fixed messages; any other type shows the
     * server's message text.
     */
    private fun showError(error: ErrorObject) {
        when (error.errorType) {
            ErrorType.IO -> showToast(this, R.string.text_no_internet)
            ErrorType.EVERYTHING_ELSE -> showToast(this, R.string.text_internal_error)
            else -> showToast(this, error.message)
        }
    }

    private fun setupEventBus() {
        eventBus().register(userListener, relationListener)
    }

    private fun unregisterBus() {
        eventBus().unregister(userListener, relationListener)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.public_profile_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationIcon(R.drawable.ic_back_white)
        toolbar.setNavigationOnClickListener {
            // When this is the only activity in its task, MainActivity is started before
            // finishing, so back navigation leads to the main screen.
            if (isTaskRoot) {
                startActivity(intentFor<MainActivity>().apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                })
            }
            finish()
        }
    }

    override fun showLoading() {
        val defaultProgress = findViewById<CustomProgress>(R.id.public_profile_progress)
        defaultProgress.visibility = VISIBLE
    }

    override fun onFollowFailed(userId: Int, errorObject: ErrorObject, currentState: Boolean, type: ResourceType) {
        // Sets both follow flags to the state the user had before the failed request; for example,
        // currentState false gives (false, false).
        if (currentState) {
            adapter?.setFollowState(userId, true, true)
        } else {
            adapter?.setFollowState(userId, false, false)
        }
    }

    override fun onFollowed(userId: Int, type: ResourceType) {
        // Tells bus listeners, including relationListener on other open profiles, that a follow
        // was added.
        eventBus().post(UserChange(userId, ChangeType.ADDED))
    }

    override fun showFollowError(errorObject: ErrorObject) {
        val ivMore = findViewById<ImageView>(R.id.public_profile_iv_more)
        // The more button stays hidden after a load error until a later showProfile shows it
        // again.
        ivMore.visibility = GONE

        when (errorObject.errorType) {
            ErrorType.IO -> {
                // Shows the full-screen offline placeholder only when the adapter has no rows at
                // all; otherwise a toast is enough and the content already loaded stays on screen.
                if (adapter != null && adapter!!.itemCount == 0) {
                    val noInternet = findViewById<View>(R.id.public_profile_placeholder_no_internet)
                    noInternet.visibility = VISIBLE
                } else {
                    showToast(this, R.string.text_no_internet)
                }
            }

            ErrorType.EVERYTHING_ELSE -> showToast(this, R.string.text_internal_error)

            else -> showToast(this, errorObject.message)
        }
    }

    override fun showProfile(publicProfile: PublicProfile, listOfActivities: List<BaseModel>, offsetPagination: OffsetPagination) {
        val ivMore = findViewById<ImageView>(R.id.public_profile_iv_more)
        // Hidden profiles get no more button, so they cannot be reported or blocked from here.
        ivMore.visibility = if (publicProfile.isHidden) GONE else VISIBLE

        this.publicProfile = publicProfile
        userId = publicProfile.userId
        // The block state comes from the profile's verified field.
        isBlocked = publicProfile.verified

        // The next page offset becomes the number of activities received; for example, 20 for a
        // first page of 20, even for premium profiles, which list none of them.
        pagination?.setOffsetPagination(listOfActivities.size, offsetPagination)

        // Premium profiles show only the header, while all others show the header followed by the
        // received activities.
        if (publicProfile.isPremium) {
            showProfileHeader(publicProfile)
        } else {
            showProfileWithActivities(publicProfile, listOfActivities)
        }
    }

    override fun onRequest(request: RequestInfo) {
        frequentInteractor.submitRequest(request)
    }

    override fun showPosts(listOfActivities: List<BaseModel>, offsetPagination: OffsetPagination) {
        pagination?.setHasMore(false)
        // Counts rows already in the adapter other than the summary, plus the new page. For
        // example, a summary and 20 activities with 20 new ones give 40. With no adapter the
        // offset is 0.
        val offset = adapter?.items?.count { it !is PublicProfileSummary }?.plus(listOfActivities.size)
            ?: 0
        pagination?.setOffsetPagination(offset, offsetPagination)

        adapter?.addItems(listOfActivities)
    }

    override fun onToggled(isShowing: Boolean) {
        findViewById<View>(R.id.main_view_dim).setEnabledAnimated(isShowing)
    }

    override fun hideLoading() {
        pagination?.setHasMore(false)

        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.public_profile_refresh)
        // Stops the pull-to-refresh spinner only if it is running, then always hides the central
        // progress view.
        if (refreshLayout.isRefreshing)
            findViewById<SwipeRefreshLayout>(R.id.public_profile_refresh).isRefreshing = false

        findViewById<CustomProgress>(R.id.public_profile_progress).visibility = GONE
    }

    /**
     * Mirrors onFollowFailed with the last setFollowState flag inverted.
     */
    override fun onUnfollowFailed(userId: Int, errorObject: ErrorObject, currentState: Boolean, type: ResourceType) {
        if (currentState) {
            adapter?.setFollowState(userId, true, false)
        } else {
            adapter?.setFollowState(userId, false, true)
        }
    }

    override fun onUnfollowed(userId: Int, type: ResourceType) {
        // The unfollow counterpart of onFollowed, posting REMOVED so other screens can lower their
        // counts.
        eventBus().post(UserChange(userId, ChangeType.REMOVED))
    }

    override fun showFollowError2(errorObject: ErrorObject) {
        // A failed page load stops the load-more footer before the error is shown.
        pagination?.setHasMore(false)
        showError(errorObject)
    }

    override fun loadProfile(withPlaceholder: Boolean) {
        findViewById<View>(R.id.public_profile_placeholder_no_internet)?.visibility = GONE

        // With no id, this searches by name; once showProfile has set userId, later loads call
        // onFollowToggled with that id.
        userId.takeIf { it == -1 }?.run {
            presenter?.onSearch(userName, withPlaceholder)
        } ?: presenter?.onFollowToggled(userId, withPlaceholder)
    }

    override fun onRetry() {
        val dialog = alert(R.string.text_report_was_sent) {
            okButton {
                finish()
            }
        }

        // The dialog cannot be dismissed without OK, so leaving the screen always goes through
        // finish.
        dialog.isCancelable = false
        dialog.show()
    }

    override fun showReportError(errorObject: ErrorObject) {
        // Once a report error is shown, the menu offers blocking again.
        isBlocked = false

        showError(errorObject)
    }

    override fun onBlockUserSuccess() {
        // Like onRetry, this ends the screen through a dialog that can only be closed with OK.
        isBlocked = true

        val dialog = alert(R.string.text_block_success) {
            okButton {
                finish()
            }
        }

        dialog.isCancelable = false
        dialog.show()
    }

    override fun showBlockError(errorObject: ErrorObject) {
        // After a block error the flag stays true, so the menu goes on offering unblock.
        isBlocked = true

        showError(errorObject)
    }

    override fun onUnblockUserSuccess() {
        isBlocked = false

        // Unlike the block success dialog, this one leaves the screen open and its OK button does
        // nothing beyond closing it.
        alert(R.string.text_unblock_success) {
            okButton {

            }
        }.show()
    }

    override fun showProgressDialog() {
        // Shown as non-cancelable, so only hideProgressDialog removes it.
        loadingDialog?.showCancelable(false)
    }

    override fun hideProgressDialog() {
        loadingDialog?.hide()
    }

    /**
     * Cancelling only clears the loading indicators and the load-more flag.
     */
    override fun onCancel2() = hideLoading()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_public_profile)
        setupToolbar()
        // Reads the extras before the first loadProfile below, which needs userId or userName.
        readIntentExtras(intent)

        setupEventBus()

        loadingDialog = ProcessProgressDialog(this)

        val repository = ProfileRepository(this)
        presenter = PublicProfilePresenter(repository, this)

        val notificationSettingsRepository = NotificationSettingsRepository(this)
        frequentInteractor = ActionInteractor(notificationSettingsRepository).apply {
            setFollowsCallback(this@PublicProfileActivity)
        }

        publicInteractor = ReportResultHandler(this)

        adapter = PublicProfileAdapter(this, followListener, this, activityClickListener)

        // Built after adapter so it can wrap it; the same padding dimension is used for both
        // padding arguments.
        pagination = LoadMoreAdapter(
            adapter!!,
            dimen(R.dimen.paging_progress_padding),
            dimen(R.dimen.paging_progress_padding)
        )

        pagination?.setOffsetPaginationListener(pagingListener)

        moreDialog = BlockAbuseDialog().apply {
            setCallback(moreMenuListener)
        }

        findViewById<ImageView>(R.id.public_profile_iv_more).onClick {
            // A second tap while the dialog is still attached is ignored, so the fragment is never
            // added twice.
            if (moreDialog?.isAdded == true) return@onClick

            // The target type is the lowercase name of ResourceType.CLIENT, that is "client".
            moreDialog?.setBlockTarget(userId, ResourceType.CLIENT.name.lowercase(), isBlocked)

            moreDialog?.show(supportFragmentManager, moreDialog?.tag)
        }

        findViewById<RecyclerView>(R.id.public_profile_rv).apply {
            // Inside apply this is the RecyclerView's adapter, set to the paging wrapper rather
            // than to the inner adapter.
            adapter = pagination
            layoutManager = LinearLayoutManager(this@PublicProfileActivity)
            setHasFixedSize(true)

            val start = context.dimen(R.dimen.item_activity_iv_margin_start)
            val divider = ContextCompat.getDrawable(this@PublicProfileActivity, R.drawable.divider)

            // Lines the dividers up with the item images by insetting them by the image's start
            // margin.
            addItemDecoration(DividerDecoration(start, divider!!))

            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        // Refresh uses the view contract's default placeholder setting.
        findViewById<SwipeRefreshLayout>(R.id.public_profile_refresh).setOnRefreshListener {
            // Stops the swipe spinner and the load-more footer before the reload starts.
            hideLoading()
            loadProfile()
        }

        findViewById<TypefaceButton>(R.id.placeholder_no_internet_btn_retry).onClick {
            // Hides the offline placeholder before retrying with the full-screen placeholder
            // enabled.
            findViewById<View>(R.id.public_profile_placeholder_no_internet).visibility = GONE
            loadProfile(true)
        }

        loadProfile(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the presenter and removes the two bus listeners registered in onCreate.
        presenter?.dispose()
        unregisterBus()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Reuses this screen for a different user: the new extras are read and the profile is
        // reloaded without the placeholder.
        readIntentExtras(intent)
        loadProfile(false)
    }

    override fun onBackPressed() {
        if (isTaskRoot) {
            startActivity(intentFor<MainActivity>().apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            })
        }

        super.onBackPressed()
    }

    override fun onStop() {
        super.onStop()
        // Hides the progress dialog when the screen stops, so it does not stay visible.
        hideProgressDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every activity result on, including the one from the ReportActivity started by
        // the more menu.
        publicInteractor.onActivityResult(requestCode, resultCode, data)
    }
}
