// Stand-in for Anko 0.9 (anko-common) Async: Context.runOnUiThread runs the block on the main thread (now if
// already there, else posted to the main Looper).
@file:JvmName("AsyncKt")
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper

fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.getMainLooper() == Looper.myLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}
