/*
 * Gathers Kotlin extension helpers for Android screens: short toasts, styled snackbars, access to
 * application-held services, one private preferences file, hiding the keyboard, a network check
 * and opening the dialer. Fragment variants delegate to the host activity, so they must be called
 * while the fragment is attached, since a null activity fails the non-null receiver check. JvmName
 * exposes all of them to Java as static methods of ToastUtils.
 */
@file:JvmName("ToastUtils")
package com.symeren.android.util

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import com.symeren.android.R
import com.symeren.android.analytics.AnalyticsManager
import com.symeren.android.observer.EventListeners
import com.symeren.android.socket.ChannelSocketClient
import org.jetbrains.anko.connectivityManager

/**
 * Container for all utilities used in app
 */

/**
 * Toasts
 */

fun Context.showToast(messageId: Int) = Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show()

fun Context.showToast(message: String?) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

fun Fragment.showToast(messageId: Int) = activity.showToast(messageId)

fun Fragment.showToast(message: String?) = activity.showToast(message)

/**
 * Snackbars
 */

fun Activity.showSnackbar(messageId: Int, length: Int = Snackbar.LENGTH_LONG, view: View = findViewById(android.R.id.content)): Snackbar = createSnackbar(this, view, messageId, length)

/**
 * The default view is looked up at call time from the activity's content root, so the snackbar
 * anchors to the whole screen unless a view is passed.
 */
fun Activity.showSnackbar(message: String, length: Int = Snackbar.LENGTH_LONG, view: View = findViewById(android.R.id.content)): Snackbar = createSnackbar(this, view, message, length)

fun Fragment.showSnackbar(messageId: Int, length: Int = Snackbar.LENGTH_LONG): Snackbar = activity.showSnackbar(messageId, length)

fun Fragment.showSnackbar(message: String, length: Int = Snackbar.LENGTH_LONG): Snackbar {
    return activity.showSnackbar(message, length)
}

/**
 * Two-argument forms for callers that pass the context or fragment first.
 */
@JvmName("showToastIn")
fun showToast(context: Context, messageId: Int) = context.showToast(messageId)

/**
 * The extension showToast on Context already compiles to a static method with the same JVM
 * parameters, so both two-argument forms are renamed to showToastIn for Java while Kotlin still
 * calls them showToast.
 */
@JvmName("showToastIn")
fun showToast(context: Context, message: String?) = context.showToast(message)

/**
 * No rename is needed here because the extension form also takes a length, so the JVM signatures
 * already differ.
 */
fun showSnackbar(fragment: Fragment, messageId: Int) = fragment.showSnackbar(messageId)

fun showSnackbar(fragment: Fragment, message: String) = fragment.showSnackbar(message)

/**
 * Builds, styles and shows the snackbar in one step, with a pink background and white text. The
 * message view is found by the design library's snackbar_text id, and the cast throws if it is
 * missing. The snackbar is returned so the caller can add an action or dismiss it.
 */
private fun createSnackbar(context: Context, view: View, messageId: Int, length: Int): Snackbar {
    val textColor = ContextCompat.getColor(context, android.R.color.white)
    val snackbar = Snackbar.make(view, messageId, length)
    snackbar.view.setBackgroundColor(ContextCompat.getColor(context, R.color.color_pink))
    val textView = snackbar.view.findViewById(R.id.snackbar_text) as TextView
    textView.setTextColor(textColor)
    snackbar.show()
    return snackbar
}

/**
 * Same as the resource-id form, with the message given as text.
 */
private fun createSnackbar(context: Context, view: View, message: String, length: Int): Snackbar {
    val textColor = ContextCompat.getColor(context, android.R.color.white)
    val snackbar = Snackbar.make(view, message, length)
    snackbar.view.setBackgroundColor(ContextCompat.getColor(context, R.color.color_pink))
    val textView = snackbar.view.findViewById(R.id.snackbar_text) as TextView
    textView.setTextColor(textColor)
    snackbar.show()
    return snackbar
}

/**
 * Simple getters for external utils objects
 */

fun Activity.eventBus(): EventListeners = symerenApplication.eventListeners

fun Fragment.eventBus(): EventListeners = activity.eventBus()

fun Activity.getSocket(): ChannelSocketClient = symerenApplication.socketClient

fun Activity.getAnalytics(): AnalyticsManager = symerenApplication.analyticsManager

fun Fragment.getAnalytics(): AnalyticsManager = activity.getAnalytics()

/**
 * Simple extensions for internal application preferences
 */

private fun getPreferences(context: Context): SharedPreferences {
    // Every preference helper reads and writes this one private file, named by a string resource.
    val prefFileName = context.getString(R.string.preference_file)
    val mode = Context.MODE_PRIVATE
    return context.getSharedPreferences(prefFileName, mode)
}

fun Context.getStringPref(keyId: Int): String? {
    val key = getString(keyId)
    return getPreferences(this).getString(key, null)
}

/**
 * Takes the raw key string rather than a resource id, unlike the other getters; an absent key
 * yields -1, which cannot be told apart from a stored -1.
 */
fun Context.getIntPref(key: String): Int = getPreferences(this).getInt(key, -1)

fun Context.getBooleanPref(keyId: Int, default: Boolean = false): Boolean {
    val key = getString(keyId)
    return getPreferences(this).getBoolean(key, default)
}

/**
 * Only String, Int, Boolean and Long are accepted; any other type, for example a Float, throws
 * IllegalArgumentException before anything is written.
 */
fun Context.putPref(keyId: Int, value: Any) {
    val key = getString(keyId)
    val editor = getPreferences(this).edit()
    val prefEditor = when (value) {
        is String -> editor.putString(key, value)
        is Int -> editor.putInt(key, value)
        is Boolean -> editor.putBoolean(key, value)
        is Long -> editor.putLong(key, value)
        else -> throw IllegalArgumentException("Not supported value set into preferences")
    }
    // apply updates the in-memory values at once and writes to disk in the background without
    // reporting failure.
    prefEditor.apply()
}

fun Context.removePref(key: String) {
    getPreferences(this).edit().remove(key).apply()
}

/**
 * Simple UI utils
 */

fun Context.hideKeyboard(editText: View?){
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(editText?.windowToken, 0)
}

/**
 * Utilities used in app for managing internet connections availability
 * and other useful stuff
 */

fun Context.isNetworkAvailable(): Boolean {
    val cm = connectivityManager
    val activeNetwork = cm.getActiveNetworkInfo()
    // Counts as available only when an active network exists, is connected and is not roaming; a
    // connected roaming network returns false.
    return activeNetwork != null && activeNetwork.isConnected && !activeNetwork.isRoaming()
}

fun Fragment.isNetworkAvailable(): Boolean = activity.isNetworkAvailable()

fun Context.dialNumber(phoneNumber: String): Boolean {
    try {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber")))
        return true
    } catch (ignored: Exception) {
        ignored.printStackTrace()
        return false
    }
}

fun Fragment.dialNumber(phoneNumber: String): Boolean = activity.dialNumber(phoneNumber)
