/*
 * Shows the ticket QR codes for one id taken from the intent as a horizontal, page-snapping list,
 * loaded through the presenter, which reports back through the view callbacks. While the screen is
 * started it listens on the socket notification channel, so it can mark tickets used and reload
 * after a dropped connection, and it has a connectivity broadcast receiver registered. A vertical
 * drag on the list fades the background and page dots with the distance. On release the screen is
 * either dismissed or the list snaps back. Whatever onStart sets up, onStop undoes, and onDestroy
 * cancels pending presenter work.
 */
package com.symeren.android.ui.main.wallet.qr_details

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.PagerSnapHelper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.symeren.android.R
import com.symeren.android.data.MainRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.model.channel.Channel
import com.symeren.android.model.wallet.ticket.Ticket
import com.symeren.android.socket.ChannelSocketClient
import com.symeren.android.socket.ConnectionState
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.decoration.SideSpacingDecoration
import com.symeren.android.ui.widget.CustomProgress
import com.symeren.android.ui.widget.RecyclerViewSmartIndicator
import com.symeren.android.ui.widget.gesture.VelocityHelper
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.receiver.NetworkReceiver
import com.symeren.android.ui.main.wallet.qr_details.adapter.TicketQrAdapter
import com.symeren.android.ui.main.wallet.qr_details.adapter.TicketQrDelegate
import com.symeren.android.util.getSocket
import com.symeren.android.util.showSnackbar
import com.symeren.android.util.symerenApplication
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import kotlin.math.abs

class QrDetailsActivity : BaseActivity(), QrDetailsContract.QrDetailsView {

    private lateinit var presenter: QrDetailsContract.QrDetailsPresenter
    /**
     * Created in onCreate, so onDestroy relies on onCreate having run before it calls reset on
     * this.
     */
    private lateinit var rvTouchListener: RvTouchListener
    /**
     * Falls back to 0 when the intent has no "id" extra, and that value is still passed to
     * loadTickets.
     */
    private var qrId: Int = 0
    /**
     * Last page reported to the indicator, so the scroll listener can skip updates when the page
     * has not changed.
     */
    private var currentPage: Int = 0
    private var adapter: TicketQrAdapter? = null
    /**
     * Shared by the connection listener's two callbacks: set on the first failure so the snackbar
     * appears only once, and cleared after the reload.
     */
    private var offline = false
    private val networkReceiver = NetworkReceiver()
    private val channelListener = object : ChannelSocketClient.ChannelMessageCallback {
        override fun onTicketNotification(channel: Channel, id: Int) {
            // Stays null if the adapter is not yet created, and that null is still formatted into
            // the subtitle; the ticket id also serves as the notification id.
            val msg = adapter?.markTicketUsed(id)
            val text = getString(R.string.text_checkin_subtitle, msg)
            symerenApplication.notificationHelper.showNotification(
                    id,
                    getString(R.string.text_checkin_title),
                    text)
        }
    }
    private val connectionListener = object : ChannelSocketClient.ConnectionStateListener {
        private var snackbar: Snackbar? = null
        override fun onConnectionFailed() {
            // Repeated failures while offline show no further snackbars.
            if (offline) return
            snackbar = this@QrDetailsActivity.showSnackbar(R.string.text_cannot_connect_to_symeren,
                    Snackbar.LENGTH_INDEFINITE)
            offline = true
        }

        override fun onStateChanged(state: ConnectionState) {
            // Any state change dismisses the indefinite snackbar, but the reload runs only after a
            // recorded failure. It passes false, so the reload happens without the progress
            // spinner.
            snackbar?.dismiss()
            if (offline) {
                presenter.loadTickets(qrId, false)
                offline = false
            }
        }
    }
    private val closeCallback = object : TicketQrDelegate.QrDetailsCallback {
        override fun onCloseClicked() {
            finish()
        }
    }

    /**
     * Chooses how to show a load error. An IO error with an empty adapter shows the full-screen
     * no-internet placeholder. An IO error with tickets already shown gives a snackbar instead, so
     * the tickets stay visible. EVERYTHING_ELSE shows the generic internal error, and any other
     * type shows the error's own message.
     */
    override fun isVersionWarningShown(errorObject: ErrorObject) {
        val msg: String = when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> {
                // False when the adapter is null, because null == 0 is false, so that case gets
                // the snackbar rather than the placeholder.
                val null_no_internet = adapter?.itemCount == 0
                if (null_no_internet) {
                    val no_internet_view = findViewById<View>(R.id.qr_details_placeholder_no_internet)
                    no_internet_view.visibility = View.VISIBLE
                    return
                }
                getString(R.string.text_no_internet)
            }
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> getString(R.string.text_internal_error)
            else -> {
                this@QrDetailsActivity.showSnackbar(errorObject.message)
                return
            }
        }
        this@QrDetailsActivity.showSnackbar(msg)
    }

    private fun registerNetworkReceiver() {
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(networkReceiver, filter)
    }

    private fun unregisterNetworkReceiver() {
        unregisterReceiver(networkReceiver)
    }

    override fun showLoading() {
        findViewById<CustomProgress>(R.id.qr_details_progress).visibility = View.VISIBLE
    }

    override fun showTickets(list: List<Ticket>) {
        adapter?.setTickets(list)
        val indicator = findViewById<RecyclerViewSmartIndicator>(R.id.qr_details_page_indicator)
        // Resizes the page dots to the new ticket count, or to 0 when there is no adapter.
        indicator.setItemCount(adapter?.itemCount ?: 0)
    }

    /**
     * The presenter calls this when a load ends, whether it succeeded or failed, so the spinner is
     * always hidden afterwards.
     */
    override fun onCancel2() {
        findViewById<CustomProgress>(R.id.qr_details_progress).visibility = View.GONE
    }

    override fun finish() {
        super.finish()
        // Applies to every way of closing, whether the close button or the drag dismissal, so the
        // screen always fades out instead of using the default transition.
        overridePendingTransition(0, R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_details)

        qrId = intent.getIntExtra("id", 0)
        presenter = QrDetailsPresenter(MainRepository(this), this)

        adapter = TicketQrAdapter(closeCallback)
        val rv = findViewById<RecyclerView>(R.id.qr_details_rv)
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(
                baseContext,
                LinearLayoutManager.HORIZONTAL,
                false
        )
        // Snaps each horizontal fling to a single ticket, so the fully visible item is the current
        // page.
        PagerSnapHelper().attachToRecyclerView(rv)
        val sideMargin = rv.context.dimen(R.dimen.qr_details_rv_padding)
        // Spacing between items is a third of the side padding, so a 48px padding gives 16px.
        val spacing = sideMargin / 3
        val sideSpacingDecoration = SideSpacingDecoration(spacing)
        rv.addItemDecoration(sideSpacingDecoration)

        findViewById<RecyclerView>(R.id.qr_details_rv).addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                        val position = layoutManager.findLastCompletelyVisibleItemPosition()
                        // No item is fully visible partway through a swipe (-1), so the indicator
                        // stays put until a page settles.
                        if (position == -1) return
                        if (currentPage == position) return
                        currentPage = position
                        findViewById<RecyclerViewSmartIndicator>(R.id.qr_details_page_indicator)
                                .setCurrentPosition(position)
                    }
                })

        val background = findViewById<View>(R.id.qr_details_view_bg)
        val indicator = findViewById<RecyclerViewSmartIndicator>(R.id.qr_details_page_indicator)
        rvTouchListener = RvTouchListener(background, indicator)
        // Handles vertical drags on the list itself so the screen can be swiped away.
        findViewById<RecyclerView>(R.id.qr_details_rv).addOnItemTouchListener(rvTouchListener)

        val whiteColor = ContextCompat.getColor(this@QrDetailsActivity, R.color.color_white)
        findViewById<TypefaceTextView>(R.id.placeholder_no_internet_tv).apply {
            this@apply.textColor = whiteColor
            setTint(whiteColor)
        }
        findViewById<TypefaceButton>(R.id.placeholder_no_internet_btn_retry).apply {
            this@apply.textColor = whiteColor
            // Retry hides the placeholder before reloading, and the reload goes through the
            // default-argument overload.
            this@apply.onClick {
                this@QrDetailsActivity.findViewById<View>(R.id.qr_details_placeholder_no_internet).visibility = View.GONE
                presenter.loadTickets(qrId)
            }
        }

        presenter.loadTickets(qrId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears in-flight subscriptions so no result reaches this view after it is destroyed.
        presenter.dispose()
        rvTouchListener.reset()
    }

    override fun onStart() {
        super.onStart()
        // Must stay paired with onStop: registerReceiver and unregisterReceiver have to balance,
        // because unregistering a receiver that is not registered throws.
        getSocket().subscribe(Channel.NotificationChannel, channelListener,
                connectionListener)
        registerNetworkReceiver()
    }

    override fun onStop() {
        super.onStop()
        getSocket().unsubscribe(Channel.NotificationChannel, channelListener,
                connectionListener)
        unregisterNetworkReceiver()
    }

    /**
     * Turns vertical drags into a swipe-to-dismiss: translation and alpha follow the finger, and
     * on release the distance or velocity decides between finishing and snapping back. The
     * background and page dot views fade along with the list.
     */
    inner class RvTouchListener(private val bgView: View, private val dotView: View) : RecyclerView.SimpleOnItemTouchListener() {
        private val velocityHelper = VelocityHelper()
        private val gestureDetector: GestureDetector = GestureDetector(this@QrDetailsActivity, velocityHelper)
        private var dragOffset = 0f
        /**
         * Drag distance, in pixels, at which alpha reaches 0.
         */
        private val maxDistance: Float = 1000f
        private val animDuration = 100L
        private val maxFlingVelocity = ViewConfiguration.get(this@QrDetailsActivity).scaledMaximumFlingVelocity
        /**
         * Vertical release speed in pixels per second that dismisses however short the drag is;
         * 400 pixels of drag dismisses whatever the speed.
         */
        private val flingVelocityLimit = 3000f
        private val dismissThreshold = 400f

        fun reset() {
            velocityHelper.reset()
        }

        private fun animateAlpha(duration: Long, alpha: Float) {
            bgView.animate().alpha(alpha).setDuration(duration).start()
            dotView.animate().alpha(alpha).setDuration(duration).start()
        }

        private fun scrollToCurrent(view: RecyclerView) {
            val layoutManager = view.layoutManager as LinearLayoutManager
            // Recentres on the fully visible ticket, so the snap-back does not stop between pages.
            view.smoothScrollToPosition(layoutManager.findLastCompletelyVisibleItemPosition())
        }

        private fun animateTranslation(view: RecyclerView, alpha: Float, duration: Long,
                                       translationY: Float, onEnd: () -> Unit, onStart: () -> Unit) {
            view.animate()
                    .translationY(translationY)
                    .alpha(alpha)
                    .setDuration(duration)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            onEnd.invoke()
                        }

                        override fun onAnimationStart(animation: Animator?) {
                            onStart.invoke()
                        }
                    })
                    .start()
        }

        /**
         * The list hands events to onTouchEvent only while this returns true, and here that
         * depends on the gesture detector, whose listener is velocityHelper. On release, tracking
         * is stopped and the helper is reset.
         */
        override fun onInterceptTouchEvent(view: RecyclerView, e: MotionEvent): Boolean {
            if (e.action == MotionEvent.ACTION_UP) {
                velocityHelper.setTracking(false)
                reset()
            }
            return gestureDetector.onTouchEvent(e)
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            val tracker = velocityHelper.getVelocityTracker()
            when (e.action) {
                MotionEvent.ACTION_UP -> {
                    tracker?.addMovement(e)
                    // 1000 gives velocity in pixels per second, capped at the platform's maximum
                    // fling velocity.
                    tracker?.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                    val verticalVelocity = abs(tracker?.yVelocity ?: 0f)
                    // Dismiss when dragged far enough or flung fast enough, otherwise snap back
                    val fling = abs(dragOffset) > dismissThreshold
                            || verticalVelocity >= flingVelocityLimit
                    if (fling) {
                        // The list leaves in the direction of the drag, by the background height,
                        // so a downward drag of 500 moves it +height before finish runs.
                        val offset = if (dragOffset > 0) bgView.height else -bgView
                                .height
                        animateTranslation(rv, 0f, animDuration, offset.toFloat(),
                                { finish() }, {})
                        animateAlpha(animDuration, 0f)
                    } else {
                        animateTranslation(rv, 1f, animDuration, 0f,
                                { scrollToCurrent(rv) }, { scrollToCurrent(rv) })
                        animateAlpha(animDuration, 1f)
                    }
                    reset()
                }
                MotionEvent.ACTION_MOVE -> {
                    tracker?.addMovement(e)
                    // Offset since the gesture's start, in screen coordinates, so it is unaffected
                    // by the list's own translation; positive means downward.
                    dragOffset = -velocityHelper.getStartRawY() + e.rawY
                    // Fade out in proportion to the drag distance
                    val alpha = when {
                        abs(dragOffset) >= maxDistance -> 0f
                        // A 250px drag gives (1000 - 250) / 1000 = 0.75, and a drag of 1000px or
                        // more gives 0.
                        abs(dragOffset) == 0f -> 1f
                        else -> (maxDistance - abs(dragOffset)) / maxDistance
                    }
                    // Zero-duration animations make the list and the faded views track the finger
                    // immediately.
                    animateTranslation(rv, alpha, 0, dragOffset, {}, {})
                    animateAlpha(0, alpha)
                }
                MotionEvent.ACTION_CANCEL -> {
                    reset()
                }
            }

        }
    }

}
