package com.symeren.android

import android.app.Activity
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleRegistry
import android.arch.lifecycle.ProcessLifecycleOwner
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.soloader.SoLoader
import com.symeren.android.stubs.server.StandInServer
import com.symeren.android.ui.SplashActivity
import com.symeren.android.util.putPref
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app as the tests and the launcher run it: the stand-in server on the api_base_url setting,
 * SplashActivity as the start, and every activity that a screen starts followed in turn.
 */
object AppRun {

    private var server: StandInServer? = null
    private var serverOwner: Any? = null

    val app: SymerenApplication
        get() {
            SoLoader.setInTestMode()
            return RuntimeEnvironment.getApplication() as SymerenApplication
        }

    /** One fresh server (data.json) per owner, e.g. per test class. */
    fun server(owner: Any = Unit): StandInServer {
        if (serverOwner != owner || server == null) {
            endEarlierApps()
            server?.shutdown()
            server = StandInServer().startAt(app.getString(R.string.api_base_url))
            serverOwner = owner
        }
        return server!!
    }

    /**
     * ProcessLifecycleOwner is one per JVM and keeps the foreground listener of every test's application, so an
     * earlier test's app would open its check-in socket (to each later server) whenever the process starts again.
     * As in a new process, only this test's application listens; the earlier ones close their sockets.
     */
    private fun endEarlierApps() {
        val registry = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        val observers = LifecycleRegistry::class.java.getDeclaredField("mObserverMap").apply { isAccessible = true }
            .get(registry) as Iterable<Map.Entry<LifecycleObserver, *>>
        for (observer in observers.map { it.key }.filter { it.javaClass.enclosingClass == SymerenApplication::class.java }) {
            val owner = observer.javaClass.getDeclaredField("this\$0").apply { isAccessible = true }.get(observer)
            if (owner === app) continue
            registry.removeObserver(observer)
            (owner as SymerenApplication).socketClient.disconnect()
        }
    }

    /** Stores the token of an account of the server's data, as a sign-in would, and the tutorial as seen. */
    fun signIn(email: String = "user@example.com") {
        app.putPref(R.string.token_key, server!!.tokenFor(email))
        app.putPref(R.string.is_tutorial_shown_key, true)
    }

    /** Starts SplashActivity and follows the activities started from it; returns the screen it lands on. */
    fun launch(): Activity = follow(Robolectric.buildActivity(SplashActivity::class.java).setup().get())

    /** Told of each step that follow() takes. */
    var onFollow: (Activity, Class<out Activity>) -> Unit = { _, _ -> }

    /** Follows each activity started from this one (after the main looper settles); returns the last. */
    fun follow(from: Activity): Activity {
        var current = from
        for (step in 0..20) {
            settle()
            val next = shadowOf(current).nextStartedActivity ?: return current
            val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            onFollow(current, cls)
            current = Robolectric.buildActivity(cls, next).setup().get()
        }
        throw IllegalStateException("${current.javaClass.simpleName} keeps starting activities")
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads), at most ~15 s. */
    fun waitFor(timeoutMs: Long = 15000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        return condition()
    }

    /** Runs the main looper until the app is quiet: no call reaches or leaves the server for half a second (at most ~15 s). */
    fun settle() {
        var calls = -1
        var quietSince = 0L
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val now = StandInServer.CALLS.get()
            if (now != calls) {
                calls = now
                quietSince = System.currentTimeMillis()
            } else if (System.currentTimeMillis() - quietSince >= 500) break
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The texts of the shown text views (buttons included), in layout order. */
    fun texts(root: View): List<String> {
        if (!root.isShown) return emptyList()
        val own = if (root is TextView && root.text.isNotBlank()) listOf(root.text.toString()) else emptyList()
        if (root !is ViewGroup) return own
        return own + (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)
}
