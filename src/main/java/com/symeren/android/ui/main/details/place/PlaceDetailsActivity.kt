/*
 * Shows one place in a screen made of a header (name, images, categories, rating, price, cashback,
 * invite card) above a tabbed pager of detail pages. The place id comes from an extra or a shared
 * link through resolvePlaceId and is handed to PlaceDetailsPagerAdapter, whose pages report back
 * through placeDetailsListener and whose header data arrives through updateUI. Invite accept and
 * decline go to the presenter, and the PlaceView callbacks post InviteActionInfo on the event bus.
 * This activity's own inviteListener also receives those events, hides the invite card and
 * refreshes the first page. Results from the reviews and report screens come back through
 * onActivityResult to two result handlers.
 */
package com.symeren.android.ui.main.details.place

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.RelativeLayout
import com.symeren.android.app.log.Logger
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.analytics.EventType
import com.symeren.android.data.InviteRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.data.api.response.HighlightedText
import com.symeren.android.observer.EventListeners
import com.symeren.android.interactor.ReportResultHandler
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.invite.InviteActionInfo
import com.symeren.android.model.invite.InviteActionStatus
import com.symeren.android.model.invite.InviteCardData
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.ToggleCallback
import com.symeren.android.ui.auth.welcome.WelcomeActivity
import com.symeren.android.ui.dialogs.ActionBottomSheetDialog
import com.symeren.android.ui.dialogs.RewardDialog
import com.symeren.android.ui.main.MainActivity
import com.symeren.android.ui.main.details.DetailsView
import com.symeren.android.ui.main.details.inviters.InvitersActivity
import com.symeren.android.ui.main.details.place.info.adapter.icons.PlaceHeaderInfo
import com.symeren.android.ui.main.profile.public_profile.PublicProfileActivity
import com.symeren.android.ui.main.review.ReviewResultHandler
import com.symeren.android.ui.main.review.ReviewsActivity
import com.symeren.android.ui.report.ReportActivity
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefacePath
import com.symeren.android.util.getAnalytics
import com.symeren.android.util.eventBus
import com.symeren.android.util.getStringPref
import com.symeren.android.util.setEnabledAnimated
import com.symeren.android.util.showToast
import kotlinx.android.synthetic.main.activity_place_details.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Acts as the presenter's PlaceContract.PlaceView and as a ToggleCallback that dims the screen.
 */
class PlaceDetailsActivity : BaseActivity(), ToggleCallback, PlaceContract.PlaceView {
    private lateinit var presenter: PlaceContract.PlacePresenter
    private lateinit var rewardDialog: RewardDialog
    private lateinit var boldFont: Typeface
    private var loadingDialog: ProcessProgressDialog? = null
    /**
     * Guards PLACE_VIEW so it is sent once per activity instance; nothing clears it.
     */
    private var placeViewTracked = false

    /**
     * -1 means no usable id; resolvePlaceId returns it for a missing token, intent, extra or query
     * parameter.
     */
    private var placeId: Int = -1
    private var placeName = ""
    /**
     * Nullable although onCreate always assigns it; callers go through ?. and it is reconfigured
     * on each tap of the more button.
     */
    private var moreOptionsDialog: ActionBottomSheetDialog? = null
    private lateinit var reviewsInteractor: ReviewResultHandler
    private lateinit var abuseInteractor: ReportResultHandler

    private lateinit var pagerAdapter: PlaceDetailsPagerAdapter

    /**
     * Holds the header's shareUrl, not a visible subtitle; it stays empty until updateUI runs and
     * is what the more-options dialog shares.
     */
    private var placeSubtitle = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_details)

        // Registered here and unregistered in onDestroy, so invite events still arrive while the
        // activity is stopped.
        registerInviteListener()

        rewardDialog = RewardDialog()
        boldFont = Typeface.createFromAsset(assets, TypefacePath.ROBOTO_BOLD.path)
        loadingDialog = ProcessProgressDialog(this)
        presenter = InvitationPresenter(InviteRepository(this), this)

        // Only a review that was actually added refreshes the page currently on screen; other
        // pages keep their data.
        val reviewsListener = object : ReviewResultHandler.ReviewAddListener {
            override fun onReviewAdded(added: Boolean) {
                if (!added) return
                pagerAdapter.refreshFragment(place_details_vp_fragments.currentItem)
            }
        }

        // The report result only produces a toast; no page is reloaded.
        abuseInteractor = ReportResultHandler(object : ReportResultHandler.ReportCallback {
            override fun onReportSubmitted(id: Int, resourceType: String) {
                showToast(R.string.text_report_was_sent)
            }
        })
        moreOptionsDialog = ActionBottomSheetDialog()
        moreOptionsDialog?.setActionCallback(dialogListener)
        reviewsInteractor = ReviewResultHandler(reviewsListener)

        // Must run before the adapter is built because the adapter takes the id. When no token is
        // stored this also starts WelcomeActivity, yet setup continues with -1.
        placeId = resolvePlaceId(intent)
        pagerAdapter = PlaceDetailsPagerAdapter(baseContext, fragmentManager, placeId, placeDetailsListener)

        // Keeps up to four pages on each side of the current one alive, so switching tabs does not
        // recreate their fragments.
        place_details_vp_fragments.offscreenPageLimit = 4
        place_details_vp_fragments.adapter = pagerAdapter

        place_details_tl_titles.setupWithViewPager(place_details_vp_fragments)

        // Runs after setupWithViewPager because that call creates the tabs that receive the custom
        // layout.
        setupTabs()

        // With the no-internet placeholder visible, a pull hides it and reloads the whole place;
        // otherwise only the visible page is refreshed.
        place_details_swipe_refresh.setOnRefreshListener {
            if (place_details_placeholder_no_internet.visibility != View.VISIBLE) {
                pagerAdapter.refreshFragment(place_details_vp_fragments.currentItem)
            } else {
                place_details_placeholder_no_internet.visibility = View.GONE
                pagerAdapter.loadPlace(placeId)
            }

        }

        // A vertical offset of 0 means the app bar is fully expanded; pull-to-refresh is enabled
        // only then, so the pull gesture does not trigger a refresh while the header is collapsed.
        place_details_appbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            val expanded = verticalOffset == 0
            place_details_swipe_refresh.isEnabled = expanded
        })

        // Same task-root handling as onBackPressed, so leaving through the back icon also lands in
        // MainActivity.
        place_details_iv_back.onClick {
            if (isTaskRoot) {
                val intent = intentFor<MainActivity>()
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            finish()
        }
        // Content is set on every tap so the dialog uses the current placeId and share URL; the
        // type is the lowercased ResourceType name, e.g. PLACE becomes "place".
        place_details_iv_more.onClick {
            val dialog = moreOptionsDialog
            dialog?.setContent(placeId, ResourceType.PLACE.name.toLowerCase(), placeSubtitle)
            dialog?.show(supportFragmentManager, dialog.tag)
        }
        // Retry shows the progress view and reloads the place; the progress view is hidden again
        // by updateUI or setLoading.
        findViewById<TypefaceButton>(R.id.placeholder_no_internet_btn_retry).onClick {
            this.showProgress()
            place_details_placeholder_no_internet.visibility = View.GONE
            pagerAdapter.loadPlace(placeId)
        }
    }

    /**
     * presenter.dispose runs before the listener is removed; both are released only here.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.dispose()
        unregisterInviteListener()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val placeId = resolvePlaceId(intent)
        // A repeated intent for the same place keeps the current pages instead of reloading them.
        if (this.placeId == placeId) return
        this.placeId = placeId
        pagerAdapter.loadPlace(placeId)
    }

    /**
     * Both handlers see every result, including the ReviewsActivity request code 43 and
     * ReportActivity.REQUEST_CODE.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        abuseInteractor.onActivityResult(requestCode, resultCode, data)
        reviewsInteractor.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Dismisses the progress dialog when the screen leaves the foreground; showLoading refuses to
     * show it below STARTED.
     */
    override fun onStop() {
        hideLoading()
        super.onStop()
    }

    /**
     * The reward dialog is a fragment dialog, so it is only shown while at least STARTED, which
     * avoids showing it after the state is saved. The event is posted either way and reaches
     * inviteListener, which hides the card and refreshes page 0.
     */
    override fun showPlaceResult(invitationsLeft: Int, acceptInviteResponse: HighlightedText) {
        trackEvent(EventType.PLACE_ACCEPT_RECOMMENDATION, placeName)
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            rewardDialog.setText(acceptInviteResponse.buildStyledText(this, boldFont))
            rewardDialog.show(fragmentManager, rewardDialog.tag)
        }
        eventBus().post(InviteActionInfo(placeId, ResourceType.PLACE, InviteActionStatus.ACCEPT, invitationsLeft))
    }

    override fun showLoading() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
            loadingDialog?.showCancelable(false)
    }

    override fun hideLoading() {
        loadingDialog?.hide()
    }

    /**
     * Maps an error to a toast: EVERYTHING_ELSE shows the internal-error text, IO shows the
     * no-internet text, and any other type shows the server message.
     */
    override fun isVersionWarningShown(errorObject: ErrorObject) {
        when (errorObject.errorType) {
            ErrorHandler.ErrorType.EVERYTHING_ELSE ->
                showToast(R.string.text_internal_error)
            ErrorHandler.ErrorType.IO ->
                showToast(R.string.text_no_internet)
            else -> showToast(errorObject.message)
        }
    }

    /**
     * Action errors use the same toast mapping as isVersionWarningShown.
     */
    override fun showActionError(errorObject: ErrorObject) {
        isVersionWarningShown(errorObject)
    }

    /**
     * An invite action for this place hides the invite card and refreshes the first page.
     */
    private val inviteListener = object : EventListeners.InviteActionCallback {
        override fun onEvent(data: InviteActionInfo) {
            if (data.resourceType == ResourceType.PLACE &&
                    data.resourceId == placeId) {
                configureInvite(null)
                pagerAdapter.refreshFragment(0)
            }
        }
    }

    private fun registerInviteListener() {
        eventBus().register(inviteListener)
    }

    private fun unregisterInviteListener() {
        eventBus().unregister(inviteListener)
    }

    /**
     * Gives every tab the tab_item_details layout; getTabAt returns null for a missing index,
     * hence the ?. call.
     */
    private fun setupTabs() {
        val tabsCount = place_details_tl_titles.getTabCount()

        for (tabIndex in 0 until tabsCount) {
            val tab = place_details_tl_titles.getTabAt(tabIndex)
            tab?.setCustomView(R.layout.tab_item_details)
        }
    }

    /**
     * Fills the header from PlaceHeaderInfo and may run more than once per place, for example
     * after a refresh; listeners set here are replaced on each call and capture the latest header.
     */
    fun updateUI(placeInfoHeader: PlaceHeaderInfo) {
        placeName = placeInfoHeader.placeName
        // placeName is stored first so that later invite tracking and InvitersActivity use this
        // name.
        trackEvent(EventType.PLACE_VIEW, placeInfoHeader.placeName)

        this.hideProgress()

        place_details_collapsing_toolbar.title = placeInfoHeader.placeName

        place_details_iv_header_background.setImageURI(placeInfoHeader.backgroundUrl)
        place_details_iv_header_logo.setImageURI(placeInfoHeader.logoUrl)

        place_details_tv_header_name.text = placeInfoHeader.placeName

        // joinToString uses ", " by default, so categories "Cafe" and "Bar" become "Cafe, Bar".
        place_details_tv_header_categories.text =
                placeInfoHeader.placeCategories.joinToString {
                    placeCategory -> placeCategory.name
                }

        place_details_tv_header_rating_value.text = "${placeInfoHeader.rating}"
        place_details_tv_header_price.text = placeInfoHeader.buildPriceText(baseContext)
        place_details_tv_header_cashback.text = placeInfoHeader.buildCashbackText(baseContext)

        // The more-options dialog reads this on its next opening.
        placeSubtitle = placeInfoHeader.shareUrl

        // A null inviteInfo hides the whole invite card.
        configureInvite(placeInfoHeader.inviteInfo)

        place_details_tv_header_cashback.visibility =
                if (placeInfoHeader.hasCashback()) View.VISIBLE
                else View.GONE

        // Request code 43 brings the ReviewsActivity result back through onActivityResult to
        // reviewsInteractor, which refreshes the current page when a review was added.
        place_details_ll_rating.onClick {
            trackEvent(EventType.PLACE_RATINGS, placeInfoHeader.placeName)
            startActivityForResult<ReviewsActivity>(
                    43,
                    "placeId" to placeInfoHeader.id,
                    "isReviewed" to placeInfoHeader.isReviewed())
        }

        // Reveal the header and the pages only while they are still hidden
        if (place_details_rl_header.visibility == View.GONE || place_details_rl_header.alpha == 0.0f) {
            place_details_rl_header.setEnabledAnimated(true, 600)
            place_details_tl_titles.setEnabledAnimated(true, 600)
            place_details_vp_fragments.setEnabledAnimated(true, 600)
            // The divider call also passes a lambda that sets the collapsing toolbar's content
            // scrim colour to the header colour.
            place_details_tl_divider.setEnabledAnimated(true, 600, {place_details_collapsing_toolbar.setContentScrimColor(ContextCompat.getColor(this, R.color.color_place_details_header))})
        }
    }

    /**
     * Report opens ReportActivity for a result that abuseInteractor turns into a toast; share
     * hands the URL to Anko's text share chooser.
     */
    private val dialogListener = object : ActionBottomSheetDialog.ActionDialogCallback {
        override fun onReport(id: Int, type: String) {
            startActivityForResult<ReportActivity>(ReportActivity.REQUEST_CODE, "id" to id, "type" to type)

        }

        override fun onShare(url: String) {
            share(url)
        }
    }

    /**
     * When this is the only activity in its task, as when opened from a link, MainActivity is
     * started first so that leaving does not exit the app.
     */
    override fun onBackPressed() {
        if (isTaskRoot) {
            val intent = intentFor<MainActivity>()
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
        super.onBackPressed()
    }

    /**
     * Fades the dim overlay in or out.
     */
    override fun onToggled(on: Boolean) {
        place_details_view_dim.setEnabledAnimated(on)
    }

    /**
     * Callbacks from the pager's pages. A completed refresh stops the spinner and shows the
     * content; a retry request shows the no-internet placeholder; a close only stops the spinner.
     */
    private val placeDetailsListener = object : DetailsView {
        override fun onRefresh() {
            place_details_swipe_refresh.isRefreshing = false
            setLoading(false)
        }

        override fun onRetry() {
            setLoading(true)
        }

        override fun onClose() {
            place_details_swipe_refresh.isRefreshing = false
        }
    }

    /**
     * All tracked events carry the place name. Accept and decline also carry the details source,
     * and any other type is logged instead of tracked.
     */
    private fun trackEvent(eventType: EventType, name: String) {
        when(eventType) {
            EventType.PLACE_VIEW -> {
                if (placeViewTracked) return
                placeViewTracked = true

                getAnalytics().track(eventType, mapOf(getString(R.string.text_analytics_place_name) to name))

            }
            EventType.PLACE_RATINGS -> {
                getAnalytics().track(eventType, mapOf(getString(R.string.text_analytics_place_name) to name))
            }
            EventType.PLACE_ACCEPT_RECOMMENDATION,
            EventType.PLACE_DECLINE_RECOMMENDATION -> {
                getAnalytics().track(
                        eventType,
                        mapOf(getString(R.string.text_analytics_place_name) to name,
                                getString(R.string.text_analytics_source) to getString(R.string.text_analytics_details))
                )
            }
            else -> Logger.log("Unknown event type $eventType")
        }
    }

    /**
     * Resolves the id from a stored token, an explicit extra or a shared link. A VIEW intent whose
     * data host equals the shared-link host and whose query contains resource_id=15 gives 15,
     * while resource_id=abc gives -1.
     */
    private fun resolvePlaceId(placeIntent: Intent?): Int {

        // Without a token, WelcomeActivity is started with CLEAR_TASK and NEW_TASK, which clears
        // this task, and no id is resolved.
        val token = getStringPref(R.string.token_key)
        if (token.isNullOrEmpty()) {
            val intent = intentFor<WelcomeActivity>()
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            return -1
        }
        if (placeIntent == null)
            return -1

        val action = placeIntent.action
        val data = placeIntent.data

        // Intents that carry no data, or whose link host is not the
        // shared-link host, fall back to the "placeId" extra, with -1 when it is absent.
        if (Intent.ACTION_VIEW != action &&
                data == null) {
            return placeIntent.getIntExtra("placeId", -1)
        } else if (data == null || data.host != getString(R.string.text_link_host_shared)) {
            return placeIntent.getIntExtra("placeId", -1)
        }

        // A shared link carries the place id in its query
        val placeId = data.getQueryParameter("resource_id")

        // A missing or non-numeric parameter gives -1, as a missing extra does.
        return placeId?.toIntOrNull() ?: -1
    }

    /**
     * Builds the invite card, or hides its four views when there is no invite. The accept and
     * decline listeners are replaced on every call.
     */
    private fun configureInvite(inviteInfo: InviteCardData?) {
        if (inviteInfo == null) {
            place_details_ll_invites_info.visibility = View.GONE
            place_details_ll_invites_actions.visibility = View.GONE
            place_details_tv_invites_reward.visibility = View.GONE
            place_details_place_info_divider.visibility = View.GONE
            return
        }

        // The avatar is shown only when rewardCount is set; the same value is later passed to
        // PublicProfileActivity as the user id.
        place_details_iv_invite_avatar.visibility =
            if (inviteInfo.rewardCount == null) View.GONE
            else View.VISIBLE

        place_details_iv_invite_avatar.setImageURI("https://app.example/${inviteInfo.avatarUrl}")

        place_details_tv_invite_title.text = inviteInfo.highlightTitle(this)
        // The reward line is made visible here only when there is a description, and is hidden
        // otherwise.
        if (inviteInfo.description.isNullOrEmpty().not()) {
            place_details_tv_invites_reward.visibility = View.VISIBLE
            place_details_tv_invites_reward.text = inviteInfo.buildDescription(this, boldFont)
        } else {
            place_details_tv_invites_reward.visibility = View.GONE
        }

        // The cast requires the actions row's parent to be a RelativeLayout; any other parent
        // throws ClassCastException.
        val actionsParams = place_details_ll_invites_actions.layoutParams as RelativeLayout.LayoutParams

        // The actions row gets the bottom padding dimension only when the reward line is gone;
        // with the reward line shown, its margin is 0.
        actionsParams.bottomMargin =
                if (place_details_tv_invites_reward.visibility == View.GONE) {
                    dimen(R.dimen.place_details_header_info_container_padding_bottom)
                } else {
                    0
                }
        place_details_ll_invites_actions.layoutParams = actionsParams

        place_details_btn_invites_accept.text = inviteInfo.getActionText(this)
        place_details_btn_invites_decline.text = inviteInfo.getDeclineText(this)

        place_details_btn_invites_accept.onClick {
            // Without an inviteCount, accept opens the inviters list for this place, passing the
            // PLACE ordinal and the place name; with one, the count goes to the presenter.
            if (inviteInfo.inviteCount == null) {
                startActivity<InvitersActivity>(
                        "resourceId" to placeId,
                        "ordinal" to ResourceType.PLACE.ordinal,
                        "placeName" to placeName)
            } else {
                presenter.acceptRecommendation(inviteInfo.inviteCount!!)
            }

        }

        // Without an inviteCount, decline rejects all recommendations for the place by id; with
        // one, only that count is declined.
        place_details_btn_invites_decline.onClick {
            if (inviteInfo.inviteCount == null) {
                presenter.declineAllRecommendations(placeId)
            } else {
                presenter.declineRecommendation(inviteInfo.inviteCount!!)
            }
        }

        // The click listener is set only when there is an id to open; otherwise the avatar keeps
        // any listener from an earlier call while staying hidden.
        if (inviteInfo.rewardCount != null) {
            val avatarId = inviteInfo.rewardCount

            place_details_iv_invite_avatar.onClick {
                startActivity<PublicProfileActivity>("userId" to avatarId)
            }
        }
    }

    /**
     * Posts DECLINE_ALL, which inviteListener turns into hiding the card and refreshing page 0.
     */
    override fun declineRecommendation() {
        trackEvent(EventType.PLACE_DECLINE_RECOMMENDATION, placeName)
        eventBus().post(InviteActionInfo(placeId, ResourceType.PLACE, InviteActionStatus.DECLINE_ALL))
    }

    /**
     * Does the same tracking and posting as declineRecommendation.
     */
    override fun onCancel2() {
        trackEvent(EventType.PLACE_DECLINE_RECOMMENDATION, placeName)
        eventBus().post(InviteActionInfo(placeId, ResourceType.PLACE, InviteActionStatus.DECLINE_ALL))
    }

    /**
     * true shows the no-internet placeholder, hides the header, tabs, divider and pager, and
     * blocks the more button; false restores them all. Both cases hide the progress view.
     */
    private fun setLoading(loading: Boolean) {
        this.hideProgress()

        place_details_iv_more.isClickable = !loading

        place_details_placeholder_no_internet.visibility = if (loading) View.VISIBLE else View.GONE
        place_details_rl_header.visibility = if (loading) View.GONE else View.VISIBLE
        place_details_vp_fragments.visibility = if (loading) View.GONE else View.VISIBLE
        place_details_tl_titles.visibility = if (loading) View.GONE else View.VISIBLE
        place_details_tl_divider.visibility = if (loading) View.GONE else View.VISIBLE

    }

    /**
     * Only the full-screen progress view; the blocking dialog is handled by showLoading and
     * hideLoading.
     */
    fun showProgress() {
        place_details_progress.visibility = View.VISIBLE
    }

    fun hideProgress() {
        place_details_progress.visibility = View.GONE
    }
}
