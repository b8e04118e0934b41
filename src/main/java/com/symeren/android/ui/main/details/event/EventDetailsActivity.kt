/*
 * Shows one event: a header with cover, title, likes, a ticket button and an optional invite card,
 * above a tabbed pager whose pages load the event by id. onCreate resolves the id, sending a user
 * with no token to the welcome screen, then builds the pager and wires the buttons. The info page
 * later calls updateUI, which stores the EventInfo read by the like, invite, share and bus
 * listeners. A like is shown on screen at once and then settled by the ActionInteractor callbacks,
 * which either keep the new state and post it on the event bus or roll it back. Declining an
 * invite goes through the presenter, whose callbacks post an InviteActionInfo for this event;
 * inviteListener reacts to such posts by hiding the card and reloading the info page.
 */
package com.symeren.android.ui.main.details.event

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.view.View
import com.symeren.android.R
import com.symeren.android.analytics.EventType
import com.symeren.android.app.log.Logger
import com.symeren.android.data.InviteRepository
import com.symeren.android.data.NotificationSettingsRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.interactor.ReportResultHandler
import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.invite.InviteActionInfo
import com.symeren.android.model.invite.InviteActionStatus
import com.symeren.android.model.invite.InviteCardData
import com.symeren.android.model.request.CachedResourceRequest
import com.symeren.android.model.request.RequestType
import com.symeren.android.observer.EventListeners
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.ToggleCallback
import com.symeren.android.ui.auth.welcome.WelcomeActivity
import com.symeren.android.ui.dialogs.ActionBottomSheetDialog
import com.symeren.android.ui.main.MainActivity
import com.symeren.android.ui.main.comments.CommentsActivity
import com.symeren.android.ui.main.details.DetailsView
import com.symeren.android.ui.main.details.event.info.adapter.item.EventInfo
import com.symeren.android.ui.main.details.inviters.InvitersActivity
import com.symeren.android.ui.main.profile.public_profile.PublicProfileActivity
import com.symeren.android.ui.main.tickets.TicketsCategoriesActivity
import com.symeren.android.ui.report.ReportActivity
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefacePath
import com.symeren.android.util.eventBus
import com.symeren.android.util.getAnalytics
import com.symeren.android.util.getStringPref
import com.symeren.android.util.setEnabledAnimated
import com.symeren.android.util.showToast
import kotlinx.android.synthetic.main.activity_event_details.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Hosts the event tabs (info, offers, news, photos) under a header filled from the EventInfo item
 * that the info tab hands over through updateUI. Started with the event id in the "id" extra.
 */
class EventDetailsActivity : BaseActivity(), EventDetailsContract.EventDetailsCallback,
        ActionInteractor.LikesCallback, ToggleCallback {

    private lateinit var presenter: EventDetailsContract.EventDetailsPresenter
    private lateinit var pagerAdapter: EventDetailsPagerAdapter
    private lateinit var interactor: ActionInteractor
    private lateinit var abuseInteractor: ReportResultHandler
    private lateinit var boldFont: Typeface
    private var loadingDialog: ProcessProgressDialog? = null
    private var moreOptionsDialog: ActionBottomSheetDialog? = null
    /**
     * Set once EVENT_VIEW is tracked, and reset when onNewIntent switches to another event.
     */
    private var eventViewTracked = false

    /**
     * Stays -1 until resolved, and is also -1 when there is no token or no "id" extra.
     */
    private var eventId: Int = -1
    /**
     * Null until the info page first calls updateUI; until then the like callbacks and
     * eventListener skip their work and the share link is empty.
     */
    private var eventInfo: EventInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_details)

        boldFont = Typeface.createFromAsset(assets, TypefacePath.ROBOTO_BOLD.path)
        loadingDialog = ProcessProgressDialog(this)
        presenter = EventDetailsPresenter(InviteRepository(this), this)
        interactor = ActionInteractor(NotificationSettingsRepository(this))
        interactor.setLikesCallback(this)

        // Receives the ReportActivity result through onActivityResult and shows a toast once the
        // report was sent.
        abuseInteractor = ReportResultHandler(object : ReportResultHandler.ReportCallback {
            override fun onReportSubmitted(id: Int, type: String) {
                showToast(R.string.text_report_was_sent)
            }
        })
        // One sheet instance is reused for every tap on the more button, and setContent refreshes
        // its values each time.
        moreOptionsDialog = ActionBottomSheetDialog()
        moreOptionsDialog?.setActionCallback(dialogListener)

        // Registered here and unregistered in onDestroy, so both listeners live exactly as long as
        // the activity.
        eventBus().register(inviteListener, eventListener)

        eventId = resolveEventId(intent)
        // The adapter gets the id only once; later ids reach the pages only through
        // refreshFragments.
        pagerAdapter = EventDetailsPagerAdapter(baseContext, fragmentManager, eventId, eventDetailsListener)

        // Keeps up to three pages on either side of the current one alive, so switching tabs does
        // not rebuild them.
        event_details_vp_fragments.offscreenPageLimit = 3
        event_details_vp_fragments.adapter = pagerAdapter
        event_details_tl_titles.setupWithViewPager(event_details_vp_fragments)
        setupTabs()

        // While the no-internet placeholder is shown nothing is loaded yet, so every page is
        // rebuilt. Otherwise only the visible page reloads.
        event_details_swipe_refresh.setOnRefreshListener {
            if (event_details_placeholder_no_internet.visibility != View.VISIBLE) {
                pagerAdapter.notifyPageSelected(event_details_vp_fragments.currentItem)
            } else {
                event_details_placeholder_no_internet.visibility = View.GONE
                pagerAdapter.refreshFragments(eventId)
            }
        }

        // Pull-to-refresh only while the header is fully expanded.
        event_details_appbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            event_details_swipe_refresh.isEnabled = verticalOffset == 0
        })

        // The arrow goes through onBackPressed, so the task-root check applies to it as well.
        event_details_iv_back.onClick { onBackPressed() }
        event_details_iv_more.onClick {
            val dialog = moreOptionsDialog
            // The sheet is filled just before it is shown, so it shares the current info's link;
            // before the first updateUI that link is empty.
            dialog?.setContent(eventId, ResourceType.EVENT.name.toLowerCase(), eventInfo?.shareUrl ?: "")
            dialog?.show(supportFragmentManager, dialog.tag)
        }
        // Retry shows the small progress indicator, which updateUI or setLoading hides again.
        findViewById<TypefaceButton>(R.id.placeholder_no_internet_btn_retry).onClick {
            showProgress()
            event_details_placeholder_no_internet.visibility = View.GONE
            pagerAdapter.refreshFragments(eventId)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.dispose()
        eventBus().unregister(inviteListener, eventListener)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // resolveEventId checks the token again, so this can also send the user to the welcome
        // screen.
        val eventId = resolveEventId(intent)
        // The same event arriving again keeps the loaded pages.
        if (this.eventId == eventId) return
        this.eventId = eventId
        // A new event is tracked again on its next load.
        eventViewTracked = false
        pagerAdapter.refreshFragments(eventId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        abuseInteractor.onActivityResult(requestCode, resultCode, data)
    }

    override fun onStop() {
        // showLoading does nothing below STARTED, so the dialog is not left on screen.
        onCancel2()
        super.onStop()
    }

    override fun onBackPressed() {
        // A screen opened from a link or a notification is the task root: the main screen is
        // started first so that leaving does not close the app.
        if (isTaskRoot) {
            // With CLEAR_TOP, a main screen already in the task is reused and anything above it is
            // closed.
            val intent = intentFor<MainActivity>()
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
        super.onBackPressed()
    }

    /**
     * Called by the info tab with the event's header item on every load.
     */
    fun updateUI(eventInfo: EventInfo) {
        // Stored first, so trackEvent below already reads the new title.
        this.eventInfo = eventInfo
        trackEvent(EventType.EVENT_VIEW)
        hideProgress()

        event_details_iv_cover.setImageURI(eventInfo.coverUrl)
        event_details_tv_name.text = eventInfo.title
        event_details_tv_type.text = eventInfo.eventType
        bindLikes(eventInfo)
        // The text beside the comments button is filled from formatTicketPrice.
        event_details_tv_comments.text = eventInfo.formatTicketPrice(this)

        event_details_btn_tickets.isEnabled = eventInfo.isTicketAvailable()
        event_details_btn_tickets.text = eventInfo.getTicketButtonText(this)

        // Listeners are replaced on each update, so they read the latest info.
        event_details_btn_tickets.onClick {
            trackEvent(EventType.EVENT_GET_TICKETS_CLICK)
            startActivity<TicketsCategoriesActivity>("id" to eventInfo.eventId)
        }
        event_details_ll_comments.onClick {
            // Comments are opened with the event id and the EVENT ordinal.
            startActivity<CommentsActivity>("id" to eventInfo.eventId, "ordinal" to ResourceType.EVENT.ordinal)
        }
        event_details_ll_like.onClick {
            // Optimistic: icon and count change at once; the request carries the confirmed state
            // (liked) and the requested one.
            val selected = !event_details_ll_like.isSelected
            event_details_ll_like.isSelected = selected
            // For example, with ticketCount at 10 and the like not selected, a tap selects it,
            // raises the count to 11 and redraws the text; a second tap brings it back to 10.
            eventInfo.ticketCount += if (selected) 1 else -1
            event_details_tv_likes.text = eventInfo.formatCount(this)
            event_details_tv_likes.setCompoundDrawablesRelativeWithIntrinsicBounds(eventInfo.getLikeIcon(selected), 0, 0, 0)
            // eventInfo.liked is not changed here; onLiked or onDisliked set it when the server
            // answers, and on failure bindLikes redraws from it.
            interactor.submitRequest(CachedResourceRequest(eventInfo.eventId, eventInfo.liked, selected,
                    System.currentTimeMillis(), if (selected) RequestType.LIKE else RequestType.DISLIKE, ResourceType.EVENT))
        }

        // Runs on every update, so the card is hidden when the info no longer carries an invite.
        configureInvite(eventInfo.invite)

        // When the header is hidden, as after setLoading(true), setLoading(false) shows the
        // header, tabs and pager again.
        if (event_details_rl_header.visibility != View.VISIBLE) {
            setLoading(false)
        }
    }

    private fun bindLikes(eventInfo: EventInfo) {
        // Draws from the confirmed liked flag, so calling this after a failed request undoes the
        // optimistic icon.
        event_details_ll_like.isSelected = eventInfo.liked
        event_details_tv_likes.text = eventInfo.formatCount(this)
        event_details_tv_likes.setCompoundDrawablesRelativeWithIntrinsicBounds(eventInfo.getLikeIcon(eventInfo.liked), 0, 0, 0)
    }

    private fun configureInvite(inviteInfo: InviteCardData?) {
        // Null hides the card; inviteListener passes null once an invite action for this event is
        // done.
        if (inviteInfo == null) {
            event_details_ll_invite.visibility = View.GONE
            return
        }
        event_details_ll_invite.visibility = View.VISIBLE

        // rewardCount holds the inviter's client id.
        event_details_iv_invite_avatar.visibility =
                if (inviteInfo.rewardCount == null) View.GONE else View.VISIBLE
        event_details_iv_invite_avatar.setImageURI("https://app.example/${inviteInfo.avatarUrl}")
        event_details_tv_invite_title.text = inviteInfo.highlightTitle(this)
        // The reward line appears only when the invite has a description, and is built with the
        // bold font loaded in onCreate.
        if (inviteInfo.description.isNullOrEmpty()) {
            event_details_tv_invite_reward.visibility = View.GONE
        } else {
            event_details_tv_invite_reward.visibility = View.VISIBLE
            event_details_tv_invite_reward.text = inviteInfo.buildDescription(this, boldFont)
        }

        event_details_btn_invite_accept.text = inviteInfo.getActionText(this)
        event_details_btn_invite_decline.text = inviteInfo.getDeclineText(this)

        event_details_btn_invite_accept.onClick {
            // With no invite id the list of inviters opens; one invite is accepted by buying a
            // ticket with it.
            val inviteId = inviteInfo.inviteCount
            if (inviteId == null) {
                // eventInfo here is the activity field, read at click time, and falls back to an
                // empty name.
                startActivity<InvitersActivity>(
                        "resourceId" to eventId,
                        "ordinal" to ResourceType.EVENT.ordinal,
                        "placeName" to (eventInfo?.title ?: ""))
            } else {
                startActivity<TicketsCategoriesActivity>("id" to eventId, "inviteId" to inviteId)
            }
        }

        event_details_btn_invite_decline.onClick {
            val inviteId = inviteInfo.inviteCount
            // Without an invite id the presenter is given the event id, otherwise the single
            // invite's id.
            if (inviteId == null) {
                presenter.onTabSelected(eventId)
            } else {
                presenter.onPageChanged(inviteId)
            }
        }

        // The avatar gets a click listener only when rewardCount is set; otherwise it was hidden
        // above.
        val avatarId = inviteInfo.rewardCount
        if (avatarId != null) {
            event_details_iv_invite_avatar.onClick {
                startActivity<PublicProfileActivity>("userId" to avatarId)
            }
        }
    }

    /**
     * Every event invite was declined.
     */
    override fun onLoaded() {
        // Both decline callbacks post an InviteActionInfo for this event, which inviteListener
        // matches by resource type and id.
        trackEvent(EventType.EVENT_INVITATION_DECLINE)
        eventBus().post(InviteActionInfo(eventId, ResourceType.EVENT, InviteActionStatus.DECLINE_ALL))
    }

    /**
     * The one invite on the card was declined.
     */
    override fun onFinished() {
        trackEvent(EventType.EVENT_INVITATION_DECLINE)
        eventBus().post(InviteActionInfo(eventId, ResourceType.EVENT, InviteActionStatus.DECLINE))
    }

    override fun isVersionWarningShown(error: ErrorObject) {
        // EVERYTHING_ELSE and IO get fixed messages; any other type shows the error's own message.
        when (error.errorType) {
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> showToast(R.string.text_internal_error)
            ErrorHandler.ErrorType.IO -> showToast(R.string.text_no_internet)
            else -> showToast(error.message)
        }
    }

    override fun showLoading() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
            loadingDialog?.showCancelable(false)
    }

    override fun onCancel2() {
        loadingDialog?.hide()
    }

    /**
     * Dims the screen while a dialog of a tab (the wallet-added dialog) is shown.
     */
    override fun onToggled(on: Boolean) {
        event_details_view_dim.setEnabledAnimated(on)
    }

    override fun onLiked(id: Int, resourceType: ResourceType) {
        // Confirms the optimistic like and passes the new state to other screens through the bus;
        // the count was already raised on tap.
        eventInfo?.let {
            it.liked = true
            eventBus().post(it.toEvent())
        }
    }

    override fun onDisliked(id: Int, resourceType: ResourceType) {
        eventInfo?.let {
            it.liked = false
            eventBus().post(it.toEvent())
        }
    }

    override fun onLikeFailed(id: Int, error: ErrorObject, isTaken: Boolean, resourceType: ResourceType) {
        // Already liked on the server: the new state stands. Otherwise the count and icon roll back.
        eventInfo?.let {
            if (isTaken) {
                it.liked = true
                return
            }
            // Undoes the +1 made on tap; bindLikes then redraws from the unchanged liked flag.
            it.ticketCount -= 1
            bindLikes(it)
        }
    }

    override fun onDislikeFailed(id: Int, error: ErrorObject, isTaken: Boolean, resourceType: ResourceType) {
        eventInfo?.let {
            if (isTaken) {
                it.liked = false
                return
            }
            // The same as onLikeFailed in reverse: the -1 from the tap is given back.
            it.ticketCount += 1
            bindLikes(it)
        }
    }

    /**
     * Any invite action on this event (accepted through a ticket, declined here or elsewhere)
     * hides the card and reloads the info page.
     */
    private val inviteListener = object : EventListeners.InviteActionCallback {
        override fun onEvent(data: InviteActionInfo) {
            // Posts for other events or resource types are ignored.
            if (data.resourceType == ResourceType.EVENT && data.resourceId == eventId) {
                configureInvite(null)
                // Reloads the info page by its ordinal in EventDetailsDataType, whichever tab is
                // showing.
                pagerAdapter.notifyPageSelected(EventDetailsDataType.INFO.ordinal)
            }
        }
    }

    /**
     * Keeps the header in step with the same event changed on another screen.
     */
    private val eventListener = object : EventListeners.FeedEventObserver {
        override fun onEvent(data: FeedEvent) {
            // Posts that arrive before the first updateUI, or that carry another id, are ignored.
            val info = eventInfo ?: return
            if (data.id != info.eventId) return
            // updateFrom merges the posted event into the stored info; then the title, likes,
            // price text and ticket button are redrawn, while the cover and the invite card are
            // left as they are.
            info.updateFrom(data)
            event_details_tv_name.text = info.title
            bindLikes(info)
            event_details_tv_comments.text = info.formatTicketPrice(this@EventDetailsActivity)
            event_details_btn_tickets.isEnabled = info.isTicketAvailable()
            event_details_btn_tickets.text = info.getTicketButtonText(this@EventDetailsActivity)
        }
    }

    private val dialogListener = object : ActionBottomSheetDialog.ActionDialogCallback {
        override fun onReport(id: Int, type: String) {
            // The report result comes back through onActivityResult into abuseInteractor.
            startActivityForResult<ReportActivity>(ReportActivity.REQUEST_CODE, "id" to id, "type" to type)
        }

        override fun onShare(url: String) {
            share(url)
        }
    }

    /**
     * onRetry means the info failed to load, so the no-internet placeholder replaces the content.
     */
    private val eventDetailsListener = object : DetailsView {
        // onRefresh ends the pull-to-refresh spinner and shows the content; onClose only ends the
        // spinner.
        override fun onRefresh() {
            event_details_swipe_refresh.isRefreshing = false
            setLoading(false)
        }

        override fun onRetry() {
            setLoading(true)
        }

        override fun onClose() {
            event_details_swipe_refresh.isRefreshing = false
        }
    }

    private fun setupTabs() {
        // Gives each tab its custom layout; run before setupWithViewPager, this would find no tabs
        // to style.
        for (tabIndex in 0 until event_details_tl_titles.tabCount) {
            event_details_tl_titles.getTabAt(tabIndex)?.setCustomView(R.layout.tab_item_details)
        }
    }

    /**
     * true swaps the header, tabs and pager for the no-internet placeholder and makes the more
     * button unclickable; false does the reverse. Either way, the progress indicator is hidden.
     */
    private fun setLoading(loading: Boolean) {
        hideProgress()
        event_details_iv_more.isClickable = !loading
        event_details_placeholder_no_internet.visibility = if (loading) View.VISIBLE else View.GONE
        event_details_rl_header.visibility = if (loading) View.GONE else View.VISIBLE
        event_details_tl_titles.visibility = if (loading) View.GONE else View.VISIBLE
        event_details_vp_fragments.visibility = if (loading) View.GONE else View.VISIBLE
    }

    private fun showProgress() {
        event_details_progress.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        event_details_progress.visibility = View.GONE
    }

    private fun trackEvent(eventType: EventType) {
        // Empty before the first updateUI.
        val name = eventInfo?.title ?: ""
        when (eventType) {
            EventType.EVENT_VIEW -> {
                // Once per screen, however often the info reloads.
                if (eventViewTracked) return
                eventViewTracked = true
                getAnalytics().track(eventType, mapOf(getString(R.string.text_analytics_event_name) to name))
            }
            EventType.EVENT_GET_TICKETS_CLICK -> {
                getAnalytics().track(eventType, mapOf(getString(R.string.text_analytics_event_name) to name))
            }
            EventType.EVENT_INVITATION_DECLINE -> {
                getAnalytics().track(eventType, mapOf(
                        getString(R.string.text_analytics_event_name) to name,
                        getString(R.string.text_analytics_source) to getString(R.string.text_analytics_details)))
            }
            else -> Logger.log("Unknown event type $eventType")
        }
    }

    /**
     * With no stored token the welcome screen replaces the task and -1 is returned.
     */
    private fun resolveEventId(eventIntent: Intent?): Int {
        // Every call checks the token, so both onCreate and onNewIntent can send the user to the
        // welcome screen.
        val token = getStringPref(R.string.token_key)
        if (token.isNullOrEmpty()) {
            val intent = intentFor<WelcomeActivity>()
            // Together these flags start the welcome screen in a fresh task and clear the current
            // one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            return -1
        }
        // A null intent or a missing extra also gives -1.
        return eventIntent?.getIntExtra("id", -1) ?: -1
    }
}
