/*
 * Shows the ticket categories of one event in a horizontal, snapping list and buys tickets through
 * TicketsPresenter. initViews reads the resource and invite ids from the intent and builds the
 * presenter and adapter. onCreate then asks the presenter to load categories, and the presenter
 * answers through showLoading, showTicketList or showRefreshError, then onCancel2. A decrement in
 * the adapter starts a purchase, and its result reaches showTickets, which logs analytics, posts
 * the ticket pack on the event bus and, once, an invite acceptance. Scrolling the list scrolls the
 * background image in proportion to it.
 */
package com.symeren.android.ui.main.tickets

import android.arch.lifecycle.Lifecycle
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.AnimationUtils
import com.symeren.android.R
import com.symeren.android.analytics.EventType
import com.symeren.android.data.PurchaseRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.data.api.response.TicketRewardText
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.invite.InviteActionInfo
import com.symeren.android.model.invite.InviteActionStatus
import com.symeren.android.model.wallet.ticket.DefaultTicket
import com.symeren.android.model.wallet.ticket.EventDetails
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.ToggleCallback
import com.symeren.android.ui.decoration.SideSpacingDecoration
import com.symeren.android.ui.dialogs.QrCodeDialog
import com.symeren.android.ui.dialogs.TicketBoughtDialog
import com.symeren.android.ui.main.details.invites.PeopleToInviteActivity
import com.symeren.android.ui.main.tickets.adapter.TicketCategoryAdapter
import com.symeren.android.ui.main.tickets.adapter.TicketCategoryDelegate
import com.symeren.android.ui.main.wallet.qr_details.QrDetailsActivity
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.ui.widget.typeface.TypefacePath
import com.symeren.android.util.eventBus
import com.symeren.android.util.getAnalytics
import com.symeren.android.util.showToast
import com.symeren.android.util.setEnabledAnimated
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.activity_tickets_categories.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class TicketsCategoriesActivity : BaseActivity(), QrCodeDialog.Callback, TicketBoughtDialog.Callback, ToggleCallback,
		TicketsContract.TicketsView {

	/**
	 * Comes from the "id" extra and is reused for loading, retrying, invite events and the invite
	 * screen.
	 */
	private var resourceId = 0

	/**
	 * This is never reassigned, so it stays 0, and comparing inviteId with it checks whether an
	 * invite id is still pending.
	 */
	private var initialInviteId = 0

	/**
	 * Holds the "inviteId" extra, which is 0 when absent, and is reset to 0 after the first
	 * successful purchase so that only one purchase carries the invite.
	 */
	private var inviteId: Int? = 0

	private lateinit var presenter: TicketsContract.TicketsPresenter

	private var loadingDialog: ProcessProgressDialog? = null

	private lateinit var ticketsCategoriesAdapter: TicketCategoryAdapter

	private lateinit var ticketBoughtDialog: TicketBoughtDialog

	private lateinit var boldFont: Typeface

	private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

	private val adapterListener = object : TicketCategoryDelegate.CountChangeCallback {
		override fun onIncrement(eventId: Int, ticketCategoryId: Int) {}

		// A decrement buys one ticket of that category and passes the invite id only while it is
		// nonzero, otherwise null.
		override fun onDecrement(eventId: Int, ticketCategoryId: Int) {
			presenter.onTicketAction(eventId, ticketCategoryId, if (inviteId != initialInviteId) inviteId else null)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_tickets_categories)
		setupToolbar()
		initViews()

		val placeholderTvColor = ContextCompat.getColor(this, R.color.color_white)
		placeholder_no_internet_tv.setTextColor(placeholderTvColor)
		placeholder_no_internet_tv.setTint(placeholderTvColor)
		placeholder_no_internet_btn_retry.setTextColor(placeholderTvColor)
		// Retry hides the placeholder and reloads the same resource.
		placeholder_no_internet_btn_retry.onClick {
			tickets_placeholder_no_internet.visibility = View.GONE
			presenter.selectTab(resourceId)
		}

		tickets_rv.adapter = ticketsCategoriesAdapter
		tickets_rv.layoutManager = LinearLayoutManager(baseContext, LinearLayoutManager.HORIZONTAL, false)

		tickets_rv.setHasFixedSize(true)
		LinearSnapHelper().attachToRecyclerView(tickets_rv)
		// The spacing on each side is a third of tickets_vp_padding.
		tickets_rv.addItemDecoration(SideSpacingDecoration(tickets_rv.context.dimen(R.dimen.tickets_vp_padding) / 3))
		presenter.selectTab(resourceId)

		tickets_rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
				super.onScrolled(recyclerView, dx, dy)

				// With a 3000 px background, a 1000 px list and 3 items, the ratio is
				// (3000-1000)/(1000*2) = 1.0, so a list offset of 500 scrolls the background to
				// 500.
				val scaledX = (recyclerView.computeHorizontalScrollOffset() * computeScrollRatio()).toInt()
				tickets_horizontal_scroll_view.scrollTo(scaledX, 0)
			}
		})
	}

	private fun computeScrollRatio(): Float {
		// This divides the background overflow by the list's scroll range, which is taken as one
		// list width per extra item, so the last item lines up with the right edge of the
		// background.
		return (tickets_background.width - tickets_rv.width).toFloat() / (tickets_rv.width * (tickets_rv.adapter!!.itemCount - 1))
	}

	private fun setupToolbar() {
		setSupportActionBar(tickets_toolbar)
		supportActionBar?.setDisplayShowTitleEnabled(false)
		tickets_toolbar.setNavigationIcon(R.drawable.ic_back)
		tickets_toolbar.setNavigationOnClickListener { finish() }
	}

	private fun initViews() {
		val enterAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in)
		val exitAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out)
		enterAnim.duration = 100
		exitAnim.duration = 100

		boldFont = Typeface.createFromAsset(assets, TypefacePath.ROBOTO_BOLD.path)
		// Both extras default to 0 when missing.
		resourceId = intent.getIntExtra("id", 0)
		inviteId = intent.getIntExtra("inviteId", 0)
		ticketBoughtDialog = TicketBoughtDialog()
		loadingDialog = ProcessProgressDialog(this)

		// The presenter keeps this activity as its view until dispose.
		presenter = TicketsPresenter(PurchaseRepository(this), this)
		ticketsCategoriesAdapter = TicketCategoryAdapter(this, boldFont, enterAnim, exitAnim, timeFormat, adapterListener)
	}

	override fun showTickets(buyTicketResponse: TicketRewardText) {
		logPurchaseSuccess(buyTicketResponse)
		// The pack is posted before the lifecycle check, so subscribers get it even while the
		// activity is stopped.
		eventBus().post(buyTicketResponse.ticketPack)

		// The dialog or alert is shown only while the activity is at least STARTED. An empty text
		// gets a plain alert, and any other text gets the highlighted dialog.
		if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {

			if (buyTicketResponse.text.isNullOrEmpty()) {
				alert(getString(R.string.text_added_to_wallet)).show()
			} else {

				//show dialog
				ticketBoughtDialog.setTicket(
					buyTicketResponse.buildHighlightedText(this, boldFont),
					buyTicketResponse.ticketPack.event.name,
					buyTicketResponse.ticketPack.category.id
				)
				ticketBoughtDialog.show(fragmentManager, ticketBoughtDialog.tag)
			}
		}

		// The acceptance event carries the invite id in count.
		if (inviteId != initialInviteId) {
			eventBus().post(
					InviteActionInfo(
							resourceId = resourceId,
							resourceType = ResourceType.EVENT,
							inviteActionStatus = InviteActionStatus.ACCEPT,
							count = inviteId
					)
			)
			inviteId = 0
			// The intent extra is reset as well, because initViews re-reads the intent when the
			// activity is recreated, and this keeps the acceptance from being posted again.
			intent.putExtra("inviteId", initialInviteId)
		}
	}

	private fun logPurchaseSuccess(buyTicketResponse: TicketRewardText) {
		val event = buyTicketResponse.ticketPack.event
		val category = buyTicketResponse.ticketPack.category
		// "Referral" is true when inviteId is null or nonzero. It is read before showTickets
		// resets the id, so the purchase that used the invite reports true.
		getAnalytics().track(
			EventType.EVENT_TICKET_PURCHASE_SUCCESS,
			mapOf(
				"Event name" to event.name,
				"Ticket category" to category.categoryName,
				"Tickets count" to category.sold.toString(),
				"Price" to category.price.toString(),
				"Payment option" to DefaultTicket::class.java.simpleName,
				"Referral" to (inviteId == null || inviteId != 0).toString()
			)
		)
	}

	override fun showRefreshError(errorObject: ErrorObject) {
		// Category load failures are routed to showError.
		showError(errorObject)
	}

	override fun isVersionWarningShown(errorObject: ErrorObject) {
		// Purchase failures also go to showError.
		showError(errorObject)
	}

	override fun onToggled(isEnabled: Boolean) {
		tickets_view_dim.setEnabledAnimated(isEnabled)
	}

	private fun showError(errorObject: ErrorObject) {
		val messageId: Int
		// An IO error with an empty list shows the full-screen placeholder, while an IO error over
		// loaded items shows a toast. EVERYTHING_ELSE shows a generic toast, and any other type
		// shows the error's own message.
		when (errorObject.errorType) {
			ErrorHandler.ErrorType.IO -> if (ticketsCategoriesAdapter.itemCount == 0) {
				tickets_placeholder_no_internet.visibility = View.VISIBLE
				return
			} else {
				messageId = R.string.text_no_internet
			}
			ErrorHandler.ErrorType.EVERYTHING_ELSE -> messageId = R.string.text_internal_error
			else -> {
				showToast(errorObject.message)
				return
			}
		}
		showToast(messageId)
	}

	override fun showTicketList(listOfTickets: List<EventDetails>) {
		// The first event's bgUrl, if any, sets the shared background.
		listOfTickets.firstOrNull()?.let { tickets_background.setImageURI("https://cdn.example/" + it.bgUrl) }
		// The adapter gets the whole list, including sold-out events.
		ticketsCategoriesAdapter.setItems(listOfTickets)
		// When no event has remaining above 0, which includes an empty list, a non-cancellable
		// alert is shown whose OK closes the screen.
		if (hasNoAvailableTickets(listOfTickets) && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
			alert(R.string.text_no_tickets_available, R.string.text_sorry) {
				cancellable(false)
				okButton { finish() }
			}.show()
		}
	}

	/**
	 * This returns true for an empty list.
	 */
	private fun hasNoAvailableTickets(list: List<EventDetails>) = 0 == list.count { el -> el.remaining > 0 }

	override fun showLoading() {
		tickets_progress.visibility = View.VISIBLE
	}

	override fun showPurchaseProgress() {
		// The purchase dialog cannot be dismissed by the user. It goes away through
		// hidePurchaseProgress.
		loadingDialog?.showCancelable(false)
	}

	override fun hidePurchaseProgress() {
		loadingDialog?.hide()
	}

	override fun onDestroy() {
		super.onDestroy()
		// Clearing subscriptions stops presenter callbacks from reaching a destroyed activity.
		presenter.dispose()
	}

	override fun onStop() {
		// The purchase dialog is hidden before stopping so it is not left showing over a stopped
		// activity.
		hidePurchaseProgress()
		super.onStop()
	}

	//Interactions
	override fun onShowQr(id: Int) {
		startActivity<QrDetailsActivity>("id" to id)
		// A fade-in is used as the enter transition.
		overridePendingTransition(R.anim.fade_in, 0)
	}

	override fun onInviteFriends(resourceName: String) {
		// The resource type is passed as its ordinal.
		startActivity<PeopleToInviteActivity>(
				"resourceId" to resourceId,
				"ordinal" to ResourceType.EVENT.ordinal,
				"resourceName" to resourceName
		)
	}

	override fun onCancel2() {
		// The presenter calls this when a category load ends, whether it succeeds, fails or is
		// disposed.
		tickets_progress.visibility = View.GONE
	}

	override fun onClose() {
		// Both dialog callbacks close the screen.
		finish()
	}

	override fun onConfirm() {
		finish()
	}
}
