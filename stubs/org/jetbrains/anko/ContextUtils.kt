// Stand-in for Anko 0.9 (anko-common) ContextUtils: find, act/ctx of an android.app.Fragment, bundleOf,
// displayMetrics and configuration of a Context.
@file:JvmName("ContextUtilsKt")
package org.jetbrains.anko

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.util.DisplayMetrics
import android.view.View
import java.io.Serializable

@Suppress("UNCHECKED_CAST")
inline fun <reified T : View> View.find(id: Int): T = findViewById<View>(id) as T

val Fragment.act: Activity
    get() = activity

val Fragment.ctx: Context
    get() = activity

val Context.displayMetrics: DisplayMetrics
    get() = resources.displayMetrics

val Context.configuration: Configuration
    get() = resources.configuration

// A Bundle holding each pair under the type of its value
fun bundleOf(vararg params: Pair<String, Any?>): Bundle {
    val bundle = Bundle()
    for ((key, value) in params) {
        // Byte, Short and Char values, and arrays, have no branch of their own here, so they reach
        // putSerializable, whereas Anko's bundleOf stores each of them with its own Bundle put
        // method.
        when (value) {
            null -> bundle.putSerializable(key, null)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is String -> bundle.putString(key, value)
            is CharSequence -> bundle.putCharSequence(key, value)
            is Boolean -> bundle.putBoolean(key, value)
            is Float -> bundle.putFloat(key, value)
            is Double -> bundle.putDouble(key, value)
            is Bundle -> bundle.putBundle(key, value)
            is Parcelable -> bundle.putParcelable(key, value)
            is Serializable -> bundle.putSerializable(key, value)
            else -> throw IllegalArgumentException("Bundle value $key has wrong type ${value.javaClass.name}")
        }
    }
    return bundle
}
