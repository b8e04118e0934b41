package com.symeren.android.app.log

import android.util.Log
import com.crashlytics.android.Crashlytics

/**
 * The app's static logging facade: messages and throwables go to android.util.Log under one tag.
 * record() also hands the throwable to Crashlytics.
 */
object Logger {

    private const val TAG = "Logger"

    @JvmStatic
    fun log(message: String) {
        Log.d(TAG, message)
    }

    @JvmStatic
    fun log(t: Throwable?) {
        Log.d(TAG, t?.message, t)
    }

    @JvmStatic
    fun debug(message: String) {
        Log.d(TAG, message)
    }

    @JvmStatic
    fun info(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun error(message: String) {
        Log.e(TAG, message)
    }

    @JvmStatic
    fun error(t: Throwable?) {
        Log.e(TAG, t?.message, t)
    }

    @JvmStatic
    fun record(t: Throwable) {
        Log.e(TAG, t.message, t)
        Crashlytics.logException(t)
    }
}
