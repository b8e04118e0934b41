package com.symeren.android.socket

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.arch.lifecycle.ProcessLifecycleOwner
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import com.symeren.android.AppRun
import com.symeren.android.R
import com.symeren.android.ui.SplashActivity
import com.symeren.android.ui.main.wallet.qr_details.QrDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean

/** The check-in socket follows the app to the foreground and back, resync when the network comes back. */
@RunWith(RobolectricTestRunner::class)
class SocketTest {

    private val server by lazy { AppRun.server(this) }
    private val started = mutableListOf<ActivityController<out Activity>>()

    /**
     * What a new process does with the manifest's ProcessLifecycleOwnerInitializer (Robolectric installs no content
     * providers), with no activity started yet. LifecycleDispatcher and ProcessLifecycleOwner are one per JVM, so
     * what earlier tests left in them is cleared first.
     */
    private fun newProcess() {
        fun field(cls: Class<*>, name: String) = cls.getDeclaredField(name).apply { isAccessible = true }
        (field(Class.forName("android.arch.lifecycle.LifecycleDispatcher"), "sInitialized").get(null) as AtomicBoolean).set(false)
        val owner = ProcessLifecycleOwner.get()
        field(owner.javaClass, "mStartedCounter").setInt(owner, 0)
        field(owner.javaClass, "mResumedCounter").setInt(owner, 0)
        field(owner.javaClass, "mPauseSent").setBoolean(owner, true)
        field(owner.javaClass, "mStopSent").setBoolean(owner, true)
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
    }

    /** Like AppRun.launch (signed in), keeping each screen's controller so the test can send the app to the background. */
    private fun launch(): Activity {
        server
        AppRun.signIn()
        newProcess()
        var current: ActivityController<out Activity> = Robolectric.buildActivity(SplashActivity::class.java).setup()
        while (true) {
            started += current
            AppRun.settle()
            val next = shadowOf(current.get()).nextStartedActivity ?: return current.get()
            current = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup()
        }
    }

    /** The QR screen of ticket category 1 (the user's two valid tickets), as Wallet > Tickets > Show QR opens it. */
    private fun openQr(from: Activity): Activity {
        val qr = Robolectric.buildActivity(QrDetailsActivity::class.java, Intent(from, QrDetailsActivity::class.java).putExtra("id", 1)).setup()
        started += qr
        val rv = qr.get().findViewById<RecyclerView>(R.id.qr_details_rv)
        assertTrue(AppRun.waitFor { server.isSubscribed(1) && rv.childCount > 0 })
        return qr.get()
    }

    private fun shown(): List<Notification> =
        shadowOf(AppRun.app.getSystemService(NotificationManager::class.java)).allNotifications

    private fun networkConnected() {
        val connectivity = AppRun.app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        AppRun.app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun socketFollowsTheForegroundAndCheckInMarksTheTicketUsed() {
        val main = launch()
        assertTrue(AppRun.waitFor { server.isConnected(1) })
        val qr = openQr(main)

        assertTrue(server.checkIn(1))
        assertTrue(AppRun.waitFor { shown().isNotEmpty() })
        val notification = shown().single()
        assertEquals(qr.getString(R.string.text_checkin_title), notification.extras.getString(Notification.EXTRA_TITLE))
        val rv = qr.findViewById<RecyclerView>(R.id.qr_details_rv)
        assertTrue(AppRun.waitFor {
            (0 until rv.childCount).any { rv.getChildAt(it).findViewById<View>(R.id.item_qr_iv_placeholder).visibility == View.VISIBLE }
        })

        // Background: every screen stopped; the process turns "stopped" 700 ms later.
        started.reversed().forEach { it.pause().stop() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(AppRun.waitFor { !server.isConnected(1) })

        // Back to the QR screen: connected again, with its check-in channel.
        started.last().restart().resume()
        assertTrue(AppRun.waitFor { server.isSubscribed(1) })
    }

    @Test
    fun networkBackReconnectsTheSocketAtOnce() {
        val qr = openQr(launch())
        networkConnected() // what registering hears first (the sticky broadcast): only recorded

        server.dropSockets()
        val offline = qr.getString(R.string.text_cannot_connect_to_symeren)
        assertTrue(AppRun.waitFor { AppRun.texts(qr).contains(offline) })
        assertTrue(!server.isConnected(1))

        networkConnected()
        // Sooner than the socket's own retry (5 s after a failure).
        assertTrue(AppRun.waitFor(2500) { server.isSubscribed(1) })
    }
}
