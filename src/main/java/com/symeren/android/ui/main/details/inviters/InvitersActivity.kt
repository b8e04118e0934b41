/*
 * Shows a paged list of invite entries for a place or an event, chosen by the "resourceId" and
 * "ordinal" intent extras. onCreate builds the InvitersPresenterImpl and an InvitersAdapter
 * wrapped in a LoadMoreAdapter for paging, then starts the first fetch. The presenter answers
 * through the InvitersView methods, which fill or append the list, update paging state and send
 * failures through handleError. Accepting an invite goes through the presenter for places, or
 * opens TicketsCategoriesActivity for events. An event-bus listener, registered in onCreate and
 * removed in onDestroy, updates the adapter when an invite of the same resource type is accepted
 * or declined.
 */
package com.symeren.android.ui.main.details.inviters

import com.symeren.android.app.log.Logger
import android.arch.lifecycle.Lifecycle
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import com.symeren.android.R
import com.symeren.android.analytics.EventType
import com.symeren.android.data.InviteRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.data.api.response.HighlightedText
import com.symeren.android.observer.EventListeners
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.invite.InviteActionInfo
import com.symeren.android.model.invite.InviteActionStatus
import com.symeren.android.model.invite.InviteeInfo
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.IndexCallback
import com.symeren.android.ui.ToggleCallback
import com.symeren.android.ui.decoration.DividerDecoration
import com.symeren.android.ui.dialogs.RewardDialog
import com.symeren.android.ui.main.details.inviters.adapter.InviterAdapterDelegate
import com.symeren.android.ui.main.details.inviters.adapter.InvitersAdapter
import com.symeren.android.ui.main.profile.public_profile.PublicProfileActivity
import com.symeren.android.ui.main.tickets.TicketsCategoriesActivity
import com.symeren.android.ui.paging.LoadMoreAdapter
import com.symeren.android.ui.widget.CustomProgress
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefacePath
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.getAnalytics
import com.symeren.android.util.eventBus
import com.symeren.android.util.setEnabledAnimated
import com.symeren.android.util.showToast
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import com.symeren.android.ui.main.details.inviters.InvitersContract.InvitersPresenter
import com.symeren.android.ui.main.details.inviters.InvitersContract.InvitersView

class InvitersActivity : BaseActivity(), ToggleCallback, InvitersView {

    private lateinit var presenter: InvitersPresenter
    private lateinit var invitersAdapter: InvitersAdapter
    private lateinit var pagingAdapter: LoadMoreAdapter
    private var loadingDialog: ProcessProgressDialog? = null
    /**
     * Read from the "resourceId" extra, 0 if absent; passed to every load and to
     * TicketsCategoriesActivity.
     */
    private var resourceId = 0
    private lateinit var rewardDialog: RewardDialog
    private lateinit var boldFont: Typeface
    /**
     * Replaced in onCreate from the "ordinal" extra; both the load path and the accept path branch
     * on it, and any constant other than PLACE or EVENT only logs.
     */
    private var resourceType = ResourceType.PLACE
    /**
     * Used only as the analytics property when an invite is accepted.
     */
    private var placeName = ""

    /**
     * Handles taps from adapter rows. For PLACE the invite is accepted here through the presenter;
     * for EVENT the user is sent to TicketsCategoriesActivity with the resource and invite ids
     * instead, so no accept request starts from this screen.
     */
    private val inviterClickListener = object : InviterAdapterDelegate.InviterActionListener {
        override fun onUserClicked(userId: Int) {
            startActivity<PublicProfileActivity>(
                    "userId" to userId)
        }

        override fun onInviteClicked(inviteId: Int) {
            when (resourceType) {
                ResourceType.PLACE -> presenter.acceptInvite(inviteId)
                ResourceType.EVENT -> startActivity<TicketsCategoriesActivity>(
                        "id" to resourceId,
                        "inviteId" to inviteId)
                else -> Logger.log("Unused resource type $resourceType")
            }
        }
    }

    /**
     * Dispatches a page load by resourceType. reset=true makes the presenter show the inline
     * CustomProgress; pull-to-refresh and load-more pass false because they have their own
     * indicators, while the first load and retry use the default true.
     */
    private fun fetchInviters(offset: Int, reset: Boolean = true) {
        when (resourceType) {
            ResourceType.PLACE -> presenter.loadPlaceInviters(resourceId, offset, reset)
            ResourceType.EVENT -> presenter.loadEventInviters(resourceId, offset, reset)
            else -> Logger.log("Unused resource type $resourceType")
        }
    }

    /**
     * LoadMoreAdapter calls this with the next offset, which is forwarded as the request offset,
     * so a nonzero value makes showInvites append rather than replace.
     */
    private val loadMoreListener = object : IndexCallback {
        override fun onIndexSelected(index: Int) {
            fetchInviters(index, false)
        }
    }

    /**
     * An IO error with an empty list shows the full no-internet placeholder and skips the toast;
     * with rows already shown it only toasts and keeps the list. EVERYTHING_ELSE gets a generic
     * message, and any other type shows the server message.
     */
    private fun handleError(errorObject: ErrorObject) {
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                if (invitersAdapter.itemCount == 0) {
                    findViewById<View>(R.id.inviters_placeholder_no_internet).visibility = View.VISIBLE
                    return
                }

                showToast(R.string.text_no_internet)
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> showToast(R.string.text_internal_error)
            else -> showToast(errorObject.message)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.inviters_toolbar))
        // The title is hidden and the back arrow only finishes the activity.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.inviters_toolbar).setNavigationIcon(R.drawable.ic_back)
        findViewById<Toolbar>(R.id.inviters_toolbar)
                .setNavigationOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        finish()
                    }
                })
    }

    private fun registerInviteListener() {
        this.eventBus()
                .register(inviteActionListener)
    }

    private fun unregisterInviteListener() {
        this.eventBus()
                .unregister(inviteActionListener)
    }

    /**
     * Reacts to InviteActionInfo events on the bus, such as the one showInviteResult posts. Only
     * resourceType is compared, not resourceId. ACCEPT passes the event's count to the adapter
     * only when it is non-null; both decline statuses pass -1.
     */
    private val inviteActionListener = object : EventListeners.InviteActionCallback {
        override fun onEvent(data: InviteActionInfo) {
            if (data.resourceType != resourceType) return

            when (data.inviteActionStatus) {
                InviteActionStatus.ACCEPT -> data.count?.let { invitersAdapter.acceptInvite(it) }
                InviteActionStatus.DECLINE, InviteActionStatus.DECLINE_ALL -> invitersAdapter.acceptInvite(-1)
            }
        }
    }

    /**
     * Inline spinner for list loads; onCancel2 hides it when each load ends.
     */
    override fun showLoading() {
        findViewById<CustomProgress>(R.id.inviters_progress).visibility = View.VISIBLE
    }

    /**
     * Called after a successful accept. Analytics is tracked and the bus event posted every time,
     * but the reward dialog is shown only while the activity is at least STARTED, because showing
     * a dialog fragment after its state is saved throws.
     */
    override fun showInviteResult(inviteId: Int, acceptInviteResponse: HighlightedText) {
        this.getAnalytics()
                .track(EventType.PLACE_ACCEPT_RECOMMENDATION,
                        mapOf(getString(R.string.text_analytics_place_name) to placeName))
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            rewardDialog.setText(acceptInviteResponse.buildStyledText(this, boldFont))
            rewardDialog.show(fragmentManager, rewardDialog.tag)
        }
        this.eventBus()
                .post(InviteActionInfo(resourceId,
                        resourceType,
                        InviteActionStatus.ACCEPT,
                        inviteId))
    }

    override fun showError(errorObject: ErrorObject) {
        handleError(errorObject)
    }

    /**
     * Failure of a page load: paging is stopped and the empty-list text hidden, and the pagination
     * the presenter built from the failed offset is stored before the error itself is handled.
     */
    override fun showErrorWithStatus(errorObject: ErrorObject, offsetPagination: OffsetPagination) {
        pagingAdapter.setHasMore(false)
        findViewById<TypefaceTextView>(R.id.inviters_tv_placeholder).visibility = View.GONE
        // With 20 rows and a failed load at offset 20 the presenter passes OffsetPagination(21),
        // so this becomes setOffsetPagination(20, OffsetPagination(21)); a failed first load
        // passes OffsetPagination(0).
        pagingAdapter.setOffsetPagination(invitersAdapter.itemCount, offsetPagination)
        findViewById<SwipeRefreshLayout>(R.id.inviters_refresh).isRefreshing = false
        handleError(errorObject)
    }

    /**
     * Offset 0 means a first page or refresh: it replaces the rows and stops the swipe spinner,
     * while any other offset appends. The empty text shows only when the first page has no rows,
     * so an empty later page leaves the list as it is.
     */
    override fun showInvites(listOfUsers: List<InviteeInfo>,
                             offsetPagination: OffsetPagination,
                             offset: Int) {
        pagingAdapter.setHasMore(false)
        findViewById<TypefaceTextView>(R.id.inviters_tv_placeholder).visibility = if (listOfUsers.isEmpty()
                && offset == 0) View.VISIBLE else View.GONE

        if (offset == 0) {
            findViewById<SwipeRefreshLayout>(R.id.inviters_refresh).isRefreshing = false
            invitersAdapter.setInvites(listOfUsers)
        } else invitersAdapter.appendInvites(listOfUsers)

        // Paging state uses the item count after the change, e.g. 20 rows plus 10 appended gives
        // 30.
        pagingAdapter.setOffsetPagination(invitersAdapter.itemCount, offsetPagination)
    }

    override fun onToggled(enabled: Boolean) {
        findViewById<View>(R.id.inviters_view_dim).setEnabledAnimated(enabled)
    }

    /**
     * Runs from the presenter's doFinally after every list load, whether it succeeds, fails or is
     * disposed, so the inline spinner does not stay on.
     */
    override fun onCancel2() {
        findViewById<CustomProgress>(R.id.inviters_progress).visibility = View.GONE
    }

    /**
     * Dialog for an invite accept; the presenter pairs it with hideProgress in doFinally.
     */
    override fun showProgress() {
        loadingDialog?.showCancelable(false)
    }

    override fun hideProgress() {
        loadingDialog?.hide()
    }

    /**
     * The presenter and both adapters are lateinit, so they must exist before fetchInviters(0) at
     * the end and before any listener fires.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inviters)

        setupToolbar()
        registerInviteListener()
        boldFont = Typeface.createFromAsset(assets, TypefacePath.ROBOTO_BOLD.path)
        loadingDialog = ProcessProgressDialog(this)
        placeName = intent.getStringExtra("placeName") ?: ""
        resourceId = intent.getIntExtra("resourceId", 0)
        // The ordinal indexes ResourceType.values(): a missing extra gives 0, the first constant,
        // and a value outside the enum's range throws.
        val resourceTypeOrdinal = intent.getIntExtra("ordinal", 0)
        resourceType = ResourceType.values()[resourceTypeOrdinal]
        rewardDialog = RewardDialog()
        val repository = InviteRepository(this)
        presenter = InvitersPresenterImpl(repository, this)
        invitersAdapter = InvitersAdapter(this, inviterClickListener)
        // The RecyclerView shows this wrapper, but item counts for paging are still taken from
        // invitersAdapter.
        pagingAdapter = LoadMoreAdapter(invitersAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>,
                dimen(R.dimen.paging_progress_padding),
                dimen(R.dimen.paging_progress_padding))
        pagingAdapter.setOffsetPaginationListener(loadMoreListener)
        findViewById<RecyclerView>(R.id.inviters_rv).apply {
            adapter = pagingAdapter

            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@InvitersActivity)
            addItemDecoration(DividerDecoration(
                    context.dimen(R.dimen.item_followers_iv_margin_start),
                    ContextCompat.getDrawable(baseContext, R.drawable.divider)!!))
        }

        // Retry hides the placeholder and reloads offset 0 with reset, showing the inline spinner.
        findViewById<TypefaceButton>(R.id.placeholder_no_internet_btn_retry).onClick {
            findViewById<View>(R.id.inviters_placeholder_no_internet).visibility = View.GONE
            fetchInviters(0)
        }

        // Refresh reloads offset 0 without reset, so the swipe spinner is the only indicator;
        // showInvites or showErrorWithStatus turns it off.
        findViewById<SwipeRefreshLayout>(R.id.inviters_refresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                fetchInviters(0, false)
            }
        })

        fetchInviters(0)
    }

    /**
     * Unregisters from the bus and clears the presenter's subscriptions so no pending request
     * calls back into a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterInviteListener()
        presenter.dispose()
    }

    /**
     * Hides the accept dialog when leaving the screen; the request itself keeps running until
     * onDestroy clears it.
     */
    override fun onStop() {
        hideProgress()
        super.onStop()
    }
}
